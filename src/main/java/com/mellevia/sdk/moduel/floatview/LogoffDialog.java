/*
 * Asks the user to confirm an account log-off. One onClick handles all four views by comparing
 * references. Close and cancel dismiss this dialog and show the parent again. The text view hides
 * this dialog and opens ZaixianKefuDialog with this as its parent. Confirm calls
 * LogoutRequestApi.logOff. On success it dismisses this dialog and the parent, then calls
 * FjdSdk.switchAccount. On failure it only shows a toast and leaves the dialog open.
 */
package com.mellevia.sdk.moduel.floatview;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.api.FjdSdk;
import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.moduel.logout.LogoutRequestApi;
import com.mellevia.sdk.utils.ClickUtil;
import com.mellevia.sdk.utils.ViewUtil;

public class LogoffDialog extends BaseDialog implements View.OnClickListener{

    public interface FindAccountCallback {
        public void findAccount(String account);
    }

    private Button btnConfirm,btnCancel;
    private ImageView imgBack;
    TextView tvKefu;
    BaseDialog parent;

    public LogoffDialog(Activity context, BaseDialog parent) {
        super(context);
        this.parent = parent;
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_loginoff";
    }

    @Override
    public void initView() {
        tvKefu = findView("fjd_dialog_login_kefu");
        tvKefu.setOnClickListener(this);
        imgBack = findView("fjd_dialog_login_close");
        imgBack.setOnClickListener(this);

        //注销确认页面
        btnConfirm = findView("fjd_dialog_logoff_confirm");
        btnCancel = findView("fjd_dialog_logoff_cancel");
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    private int getDrawableId(String name){
        return ViewUtil.getDrawableRs(activity, name);
    }


    /**
     * The views are matched by reference against the fields set in initView, so initView must have
     * run before any click arrives.
     */
    @Override
    public void onClick(View v) {
        if(v == imgBack||v==btnCancel){
            dismissDialog();
            // A null parent is allowed, and then closing only dismisses this dialog.
            if(parent!=null)parent.showDialog();
        }
        else if(v == tvKefu){
            if(!ClickUtil.isOnceClick()){
                return;
            }
            // This dialog is hidden, not dismissed, because ZaixianKefuDialog gets it as the
            // parent to show again.
            hideDialog();
            new ZaixianKefuDialog(activity, this).showDialog();
        }
        else if(v == btnConfirm){
            LogoutRequestApi.logOff(new IRequestListener<String>() {
                @Override
                public void failed(int errCode, String msg) {
                    Toast.makeText(activity, "注销请求失败", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void success(String response) {
                    // Both this dialog and its parent are dismissed before switchAccount, so
                    // neither stays on screen afterwards.
                    dismissDialog();
                    if(parent!=null)parent.dismissDialog();
                    Toast.makeText(activity, "注销请求成功", Toast.LENGTH_SHORT).show();
                    FjdSdk.switchAccount(activity);
                }
            });

        }
    }
}

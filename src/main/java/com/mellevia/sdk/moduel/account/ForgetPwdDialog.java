/*
 * First step of password recovery: it takes a phone number and asks sms/send for a code with type
 * "3". On success, it hides itself and opens FindPwdCodeDialog with that number and itself as
 * parent. When built with isChangePwd true, initView retitles the dialog; if the session account
 * has a bound mobile, it also fills in that number and sends the request at once. showParent leads
 * back to whatever opened this dialog and is used both by back and at the end of the chain.
 */
package com.mellevia.sdk.moduel.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.login.AccountEntry;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;
import com.mellevia.sdk.utils.ClickUtil;
import com.mellevia.sdk.widget.LoadingDialog;

import java.util.Map;

public class ForgetPwdDialog extends BaseDialog {

    EditText editPhone;

    boolean isChangePwd;
    TextView titleView;

    public ForgetPwdDialog(Activity activity, Runnable showParent,boolean isChangePwd) {
        super(activity);
        this.showParent = showParent;
        this.isChangePwd = isChangePwd;
    }

    /**
     * With this constructor isChangePwd keeps its default false, so initView never sends
     * automatically.
     */
    public ForgetPwdDialog(Activity activity, Runnable showParent) {
        super(activity);
        this.showParent = showParent;
    }

    /**
     * Package-private so that FindPwdCodeDialog can run it after the reset finishes.
     */
    Runnable showParent;


    private void commit(final String phone) {

        LoadingDialog.start(activity);

        Params params = new Params();
        params.setPassportUrl("sms/send");
        params.setKV("mobile",phone);
        params.setKV("type","3");
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void failed(int code, String errorMsg) {

                LoadingDialog.stop();
                Toast.makeText(activity,errorMsg,Toast.LENGTH_SHORT).show();

            }

            @Override
            public void success(Map<String, String> result) {

                LoadingDialog.stop();
                goToNext("",phone);

            }
        });

    }

    private void goToNext(String msg, String phone){
        // Hidden, not dismissed, so FindPwdCodeDialog's back button can show this dialog again
        // with the typed number still in place.
        hideDialog();
        FindPwdCodeDialog dialog = new FindPwdCodeDialog(activity, phone,this);
        dialog.showDialog();
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_forgetpwd";
    }

    @Override
    public void initView() {
        titleView = findView("ch_dialog_pwd_title");
        editPhone = findView("ch_dialog_bound_edit_phone");

        findView("ch_dialog_btn_kf").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every button here is guarded by ClickUtil.isOnceClick; a tap it rejects does
                // nothing.
                if(!ClickUtil.isOnceClick()){
                    return;
                }

                ProxyWebActivity.openKf(activity,true);
            }
        });

        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ClickUtil.isOnceClick()){
                    return;
                }

                dismissDialog();

                showParent.run();

            }
        });

        findView("ch_dialog_bound_btn_ok").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!ClickUtil.isOnceClick()){
                    return;
                }

                String phone = editPhone.getText().toString();
                if(TextUtils.isEmpty(phone)){
                    Toast.makeText(activity,"请输入手机号码",Toast.LENGTH_SHORT).show();
                    return;
                }

                commit(phone);

            }
        });


        if(isChangePwd){
            titleView.setText("修改登录密码");
            // In this mode the session must hold an account entry, because boundMobile is read
            // from it without a check.
            AccountEntry accountEntry = SdkSession.getInstance().getAccountEntry();


            String phone= accountEntry.boundMobile;
            // If no mobile is bound, the field stays empty and the user types a number as in the
            // normal flow.
            if (!TextUtils.isEmpty(phone)){
                editPhone.setText(phone);
                // Sent during initView, so the code request starts while the dialog is being
                // built, before any tap.
                commit(phone);
            }




        }
    }
}

/*
 * Shows a menu dialog that opens other dialogs: AccountSafeDialog, GiftDialog and
 * ZaixianKefuDialog. Each one receives this dialog as the parent it returns to, and this dialog is
 * hidden rather than dismissed. A firstTime marker is shown until the confirm entry is tapped
 * once, at which point SdkSession records index 3 as seen. Back dismisses this dialog and shows
 * showParent.
 */
package com.mellevia.sdk.moduel.floatview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.utils.ClickUtil;

public class KefuDialog extends BaseDialog {

    BaseDialog showParent;

    private Button firstTime;

    public KefuDialog(Activity context, BaseDialog showParent) {
        super(context);
        this.showParent = showParent;
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_kefu";
    }

    @Override
    public void initView() {
        firstTime = findView("fjd_kefu_firstTime");
        // The marker is visible only when SdkSession holds a non-empty qrcode and
        // getDotFirstShow(3) returns true. Either condition failing hides it.
        firstTime.setVisibility(!TextUtils.isEmpty(SdkSession.getInstance().getQrcode())&&
                SdkSession.getInstance().getDotFirstShow(3)?
                View.VISIBLE: View.GONE);

        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                showParent.showDialog();
            }
        });

        findView("kefu_account_layout").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new AccountSafeDialog(activity,KefuDialog.this).showDialog();
                hideDialog();
            }
        });

        // The gift entry may be absent from the layout, so its listener is set only when findView
        // returns a view.
        if(findView("kefu_gift_layout")!=null)findView("kefu_gift_layout").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!ClickUtil.isOnceClick()){
                    return;
                }

                hideDialog();
                new GiftDialog(activity, KefuDialog.this).showDialog();
            }
        });

        findView("kefu_notice_layout").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(activity,"敬请期待",Toast.LENGTH_SHORT).show();
            }
        });

        findView("ch_dialog_bound_btn_ok").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored only while the marker is visible. Hiding the marker right
                // after means later taps skip the store.
                if(firstTime.getVisibility()==View.VISIBLE){
                    SdkSession.getInstance().setDotFirstShow(3);
                    firstTime.setVisibility(View.GONE);
                }

                new ZaixianKefuDialog(activity, KefuDialog.this).showDialog();
                hideDialog();

            }
        });
    }
}

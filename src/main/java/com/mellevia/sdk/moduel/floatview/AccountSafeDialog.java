/*
 * Account-security screen reached from a parent dialog, offering bound-phone change, password
 * change and online customer service. Each row opens a child dialog and hides this one; the back
 * button dismisses it and shows the stored parent again. Which dialog the password row opens
 * depends on SdkSession.isBoundPhone.
 */
package com.mellevia.sdk.moduel.floatview;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.account.ForgetPwdDialog;

/***
 * 账号安全界面
 */
public class AccountSafeDialog extends BaseDialog {
    /**
     * Dialog shown again by the back button; it is used without a null check, so the constructor
     * needs a non-null parent.
     */
    BaseDialog showParent;

    public AccountSafeDialog(Activity activity, BaseDialog showParent) {
        super(activity);
        this.showParent = showParent;
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_accountsafe";
    }

    @Override
    public void initView() {
        //返回按钮
        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                showParent.showDialog();
            }
        });

        findView("kefu_account_layout").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //去更换绑定
                if (SdkSession.getInstance().isBoundPhone()) {
                    // Changing the bound phone needs a bound phone; otherwise only a toast appears
                    // and this screen stays visible.
                    new ChangeBoundDialog(activity, AccountSafeDialog.this).showDialog();
                    hideDialog();
                }else{
                    Toast.makeText(activity,"您还未绑定手机",Toast.LENGTH_SHORT).show();
                }
            }
        });

        findView("kefu_notice_layout").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //修改密码
                if (SdkSession.getInstance().isBoundPhone()) {
                    // With a bound phone the change goes through ForgetPwdDialog, whose Runnable
                    // shows this screen again; without one, PwdDialog gets this screen as its
                    // parent.
                    new ForgetPwdDialog(activity,new Runnable() {
                        @Override
                        public void run() {
                            showDialog();
                        }
                    },true).showDialog();
                } else {
                    new PwdDialog(activity,AccountSafeDialog.this).showDialog();
                }
                // Hidden in both branches, after the child dialog has been shown.
                hideDialog();
            }
        });
        findView("ch_dialog_bound_btn_ok").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //在线客服
                new ZaixianKefuDialog(activity,AccountSafeDialog.this).showDialog();
                hideDialog();
            }
        });
    }
}

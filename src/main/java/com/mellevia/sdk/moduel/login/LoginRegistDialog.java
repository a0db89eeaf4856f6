/*
 * Shows a user-name and password registration dialog that posts the credentials through
 * LoginRequestApi.loginRegister once the agreement checkbox is ticked. The back button dismisses
 * it and opens LoginAccountDialog with the same callback. The agreement links hide the dialog
 * while a web page is shown and show it again from the Runnable handed to ProxyWebActivity. On
 * success it may report a registration event, dismisses itself and passes the typed user name with
 * the session's user id and token to callbackSuccess. On failure it only shows a toast and stays
 * open so the user can retry.
 */
package com.mellevia.sdk.moduel.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.init.AgreenmentTipDialog;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;
import com.mellevia.sdk.utils.ClickUtil;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.LoadingDialog;
import com.qq.gdt.action.ActionUtils;

public class LoginRegistDialog extends BaseLoginDialog {

    RelativeLayout backLayout;
    EditText editAccount;
    EditText editPassword;
    Button okBtn;
    private CheckBox cbx;
    private TextView userProtal;
    private TextView privateProtal;

    public LoginRegistDialog(Activity activity, LoginCallBack callback) {
        super(activity, callback, ViewUtil.getLayoutRs(activity, "fjd_dialog_regist"));
    }

    @Override
    protected void initDialog() {
        backLayout = getView("ch_dialog_info_goback");
        editAccount = getView("fjd_dialog_regist_account");
        editPassword = getView("fjd_dialog_regist_pwd");
        okBtn = getView("ch_dialog_bound_btn_ok");

        // Dismisses before opening LoginAccountDialog so the two dialogs never stack, and reuses
        // the callback so the caller still gets one result.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtil.isOnceClick()) {
                    return;
                }
                dismiss();
                new LoginAccountDialog(activity, callback).show();
            }
        });

        // ClickUtil.isOnceClick drops a quick second tap, which keeps a double tap from sending
        // two registration requests.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtil.isOnceClick()) {
                    return;
                }
                doRegist();
            }
        });

        cbx = getView("ch_dialog_login_cbx");
        cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    if (!ClickUtil.isOnceClick()) {
                        return;
                    }
                    String user = editAccount.getText().toString().trim();
                    String pwd = editPassword.getText().toString().trim();
                    if (TextUtils.isEmpty(user)) {
                        return;
                    }
                    if (TextUtils.isEmpty(pwd)) {
                        return;
                    }
                }
            }
        });

        userProtal = getView("fjd_dialog_phonelogin_useragreement");
        userProtal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtil.isOnceClick()) {
                    return;
                }
                String docUrl = SdkSession.getInstance().getUserDoc();
                if (TextUtils.isEmpty(docUrl)) {
                    Toast.makeText(activity, "还未配置用户协议", Toast.LENGTH_SHORT).show();
                } else {
                    // Hiding instead of dismissing keeps the typed account, password and checkbox
                    // state while the agreement page is shown.
                    ProxyWebActivity.openWebView(activity, docUrl, new Runnable() {
                        @Override
                        public void run() {
                            dialog.show();
                        }
                    });
                    dialog.hide();
                }

            }
        });
        privateProtal = getView("fjd_dialog_phonelogin_private");
        privateProtal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtil.isOnceClick()) {
                    return;
                }
                String docUrl = SdkSession.getInstance().getPrivateDoc();
                if (TextUtils.isEmpty(docUrl)) {
                    Toast.makeText(activity, "还未配置隐私政策", Toast.LENGTH_SHORT).show();
                } else {
                    ProxyWebActivity.openWebView(activity, docUrl, new Runnable() {
                        @Override
                        public void run() {
                            dialog.show();
                        }
                    });
                    dialog.hide();
                }
            }
        });
    }

    /**
     * When the box is unchecked, AgreenmentTipDialog is shown and its Runnable ticks the box and
     * calls doRegist again, so field validation happens only after consent.
     */
    private void doRegist(){
        if (!cbx.isChecked()) {
            new AgreenmentTipDialog(activity, new Runnable() {
                @Override
                public void run() {
                    cbx.setChecked(true);
                    doRegist();
                }
            }).showDialog();
            return;
        }
        // Both fields are trimmed, so a password made only of spaces becomes empty and is rejected
        // by the check below.
        String user = editAccount.getText().toString().trim();
        String pwd = editPassword.getText().toString().trim();
        if (TextUtils.isEmpty(user)) {
            CWToast.show(activity, "请输入用户名");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            CWToast.show(activity, "密码");
            return;
        }
        doNormalRegister(user, pwd);
    }

    /**
     * Parameters are final because the anonymous listener uses userName when it reports success.
     */
    private void doNormalRegister(final String userName, final String passwd) {
        LoadingDialog.start(activity);
        LoginRequestApi.loginRegister(userName, passwd, new IRequestListener<String>() {
            @Override
            public void success(String result) {
                LoadingDialog.stop();
                doSuccess();
            }

            @Override
            public void failed(int code, String errorMsg) {
                LoadingDialog.stop();
                CWToast.show(activity,"进入游戏失败："+errorMsg);
            }


            // Bit 0x20 of the channel ID decides the ActionUtils registration event; for example,
            // ID 96 (0x60) has it and reports, while 64 (0x40) does not. The dialog is dismissed
            // before callbackSuccess runs.
            private void doSuccess(){
                int channelId = SdkSession.getInstance().getChannelInfo().getChannelID();
                if ((channelId & 0x20) == 32){
                    ActionUtils.onRegister("Mobile",true);
                }
                dismiss();
                callbackSuccess(userName,session.getCurrentUserId(),session.getToken());
            }
        });
    }


}

/*
 * Shows the first saved account and, two seconds later, logs it in automatically unless the user
 * taps the switch link first. The link and the delayed runnable each take a lock on the dialog and
 * check cancelAutoLogin and canChangeUser, so only one of them acts. Once the login has started,
 * the link only dismisses the dialog. Login uses the saved password when present, otherwise the
 * auto token. Success dismisses the dialog and reports the user id and token; failure shows a
 * toast and opens the phone login dialog.
 */
package com.mellevia.sdk.moduel.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.LoadingDialog;
import com.qq.gdt.action.ActionUtils;

public class AutoLoginDialog extends BaseLoginDialog {

    private TextView accountTxt;
    private TextView swithTxt;
    /**
     * Set by the switch link to stop the pending auto-login.
     */
    private boolean cancelAutoLogin = false;
    /**
     * Cleared once auto-login begins, after which the switch link no longer opens the phone login
     * dialog.
     */
    private boolean canChangeUser = true;
    private String lastLoginPasswd;

    /**
     * Kept so that repeated taps open at most one phone login dialog.
     */
    private LoginPhoneDialog loginDialog;
    public AutoLoginDialog(Activity activity, LoginCallBack callback) {
        super(activity, callback, ViewUtil.getLayoutRs(activity, "fjd_dialog_auto_login"));
    }

    private void doAutoLogin(final String userName, String autoToken, String passwd) {
        LoadingDialog.start(activity);
        IRequestListener<String> listener = new IRequestListener<String>() {
            @Override
            public void success(String resultData) {
                // Results that arrive while the activity is finishing return before the loading
                // dialog is stopped.
                if (activity.isFinishing()) {
                    return;
                }
                LoadingDialog.stop();
                // Only a result of exactly "1" can trigger the register report; any other result
                // still goes to doSuccess.
                if (!TextUtils.isEmpty(resultData) && "1".equals(resultData)) {
                    // channel flag bit 0x20 enables the register report
                    if ((SdkSession.getInstance().getChannelInfo().getChannelID() & 0x20) == 32) {
                        ActionUtils.onRegister("Mobile", true);
                    }
                }
                doSuccess();
            }

            //登录成功
            private void doSuccess() {
                AutoLoginDialog.this.dismiss();
                callbackSuccess(userName, session.getCurrentUserId(),session.getToken());
            }

            @Override
            public void failed(int code, String message) {
                if (activity.isFinishing()) {
                    return;
                }
                LoadingDialog.stop();
                AutoLoginDialog.this.dismiss();
                CWToast.show(activity, "进入游戏失败："+message);
                LoginPhoneDialog phoneDialog = new LoginPhoneDialog(activity, callback);
                phoneDialog.show();
            }
        };
        // An empty saved password selects token login; for example, a passwd of null or "" logs in
        // with autoToken.
        if (TextUtils.isEmpty(passwd)) {
            LoginRequestApi.loginAuto(userName, autoToken, listener);
        } else {
            LoginRequestApi.loginNormal(userName, passwd, listener);
        }
    }

    @Override
    protected void initDialog() {
        accountTxt = getView("ch_dialog_login_user");
        swithTxt = getView("ch_dialog_change_user");
        // Throws if the saved user list is empty; the first entry is both shown and used for
        // login.
        final LoginUserInfo info = session.getUserList().get(0);
        final String userName = info.userName;
        accountTxt.setText(userName);
        swithTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoLoginDialog.this.dismiss();
                synchronized(AutoLoginDialog.this) {
                    if (canChangeUser) {
                        cancelAutoLogin = true;
                        if (loginDialog == null) {
                            loginDialog = new LoginPhoneDialog(activity, callback);
                            loginDialog.show();
                        }
                    }
                }
            }
        });
        // The runnable is posted to the view and runs two seconds after the dialog is set up.
        accountTxt.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked once without the lock and again inside it, because the switch link may
                // set the flag in between.
                if (!cancelAutoLogin) {
                    synchronized(AutoLoginDialog.this) {
                        if (!cancelAutoLogin) {
                            canChangeUser = false;
                            if (activity.isFinishing()) {
                                return;
                            }
                            doAutoLogin(userName, info.autoToken, info.passwd);
                        }
                    }
                }
            }
        }, 2000);
    }
}

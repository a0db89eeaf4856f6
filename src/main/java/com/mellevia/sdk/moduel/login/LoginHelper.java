/*
 * Picks which login dialog to show: auto login when a saved account may log in automatically and
 * the caller allows it, account login when an account exists, and phone login otherwise.
 */
package com.mellevia.sdk.moduel.login;

import android.app.Activity;

import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.utils.LogUtil;

public class LoginHelper {
    public static boolean isLogining;


    /**
     * 进行登录操作，自动登录 和 -- 手动登录
     */
    public static void doLogin(final Activity activity, LoginCallBack callback, boolean allowAutoLogin) {

        if (isLogining) {
            LogUtil.debugLog("isLogin");
            return;
        }
        // Set before any dialog is built, so later calls return early while it stays true.
        isLogining = true;

        SdkSession session = SdkSession.getInstance();
        boolean autoLogin = session.canAutoLogin();
        boolean accountLogin = session.hasAccount();
        BaseLoginDialog dialog;
        if (accountLogin && autoLogin && allowAutoLogin) {
            dialog = new AutoLoginDialog(activity, callback);
        } else if (accountLogin) {
            dialog = new LoginAccountDialog(activity, callback);
        } else {
            dialog = new LoginPhoneDialog(activity, callback);
        }
        dialog.show();
    }
}

/*
 * Stand-in for TapTap SDK login (com.taptap.sdk.login) - not the real library; only the members
 * this project calls. It cannot reach TapTap: loginWithScopes authorises at once with an account
 * whose kid and mac key are fresh random values, remembers it as the current account and answers
 * onSuccess on the main thread.
 */
package com.taptap.sdk.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;

import java.util.UUID;

public class TapTapLogin {

    private static volatile TapTapAccount currentAccount;

    /** The account of the last authorisation, or null. */
    public static TapTapAccount getCurrentTapAccount() {
        return currentAccount;
    }

    /**
     * The activity and scopes are ignored, whereas the real login opens TapTap's authorisation
     * with them.
     */
    public static void loginWithScopes(Activity activity, String[] scopes, final TapTapCallback<TapTapAccount> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        final TapTapAccount account = new TapTapAccount(new AccessToken(
                UUID.randomUUID().toString(), UUID.randomUUID().toString().replace("-", "")));
        currentAccount = account;
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(account);
            }
        });
    }
}

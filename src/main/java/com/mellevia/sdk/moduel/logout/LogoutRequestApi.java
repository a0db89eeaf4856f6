/*
 * Wraps the passport calls for logging out and for deleting the account, plus the local teardown
 * in exit. logout and logOff both read the current user id from SdkSession. When it is empty they
 * report success with null at once and send no request; otherwise they post to their passport path
 * with the token and pass the result on. Only logout shows a loading dialog, and it dismisses that
 * dialog before calling back. exit stops the game heartbeat, destroys the float view and clears
 * the session.
 */
package com.mellevia.sdk.moduel.logout;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.floatview.FloatMgr;
import com.mellevia.sdk.moduel.game.GameHeart;
import com.mellevia.sdk.widget.LoadingDialog;

import org.json.JSONObject;

/**
 * 退出登录请求和注销登录
 */
public class LogoutRequestApi {
    /**
     * 退出登录
     *
     * @param callback 成功时返回null
     */
    public static void logout(final Activity activity, final IRequestListener<String> callback) {
        String userId = SdkSession.getInstance().getCurrentUserId();
        // With no logged-in user the call counts as already done, so the caller sees success
        // rather than failure.
        if (TextUtils.isEmpty(userId)) {
            if (callback != null) {
                callback.success(null);
            }
            return;
        }
        final LoadingDialog dialog = new LoadingDialog(activity, "正在退出游戏");
        dialog.show();
        Params params = new Params();
        params.setPassportUrl("user/logout");
        params.setTokenID();
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void failed(int code, String msg) {
                dialog.dismiss();
                if (callback != null) {
                    callback.failed(code, msg);
                }
            }

            @Override
            public void success(JSONObject map) {
                dialog.dismiss();
                if (callback != null) {
                    // The response body is ignored and success carries null, the same as the
                    // empty-id branch.
                    callback.success(null);
                }
            }
        });
    }

    /**
     * 注销
     */
    public static void logOff(final IRequestListener<String> callback) {

        // Final so that the success callback can return the id of the account that was deleted.
        final String userId = SdkSession.getInstance().getCurrentUserId();
        if (TextUtils.isEmpty(userId)) {
            if (callback != null) {
                callback.success(null);
            }
            return;
        }

        Params params = new Params();
        params.setPassportUrl("user/del");
        params.setTokenID();
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void failed(int code, String msg) {
                if (callback != null) {
                    callback.failed(code, msg);
                }
            }

            @Override
            public void success(JSONObject map) {
                if (callback != null) {
                    callback.success(userId);
                }
            }
        });
    }

    /**
     * 退出
     */
    public static void exit() {
        // 取消游戏心跳
        Context appContext = SdkSession.getInstance().getAppContext();
        // The context is read from the session before SdkSession.clear runs at the end, so the
        // heartbeat can still be unregistered.
        GameHeart.unregister(appContext);
        FloatMgr.destroy(true);
        // 清空sdk内数据
        SdkSession.clear();
    }

}

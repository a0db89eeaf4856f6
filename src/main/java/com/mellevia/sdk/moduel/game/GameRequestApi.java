/*
 * Builds and posts the SDK's game-side requests: entering the game, reporting the role, sending
 * heartbeat stats and refreshing the login token. Each request fills a Params with a passport path
 * plus session, game and device fields, then hands it to HttpClient, mostly with an async listener
 * that receives the response map. enterGame also writes the server and role ids into SdkSession
 * and starts GameHeart. tokenRefresh and tokenRefreshSync are the network halves that TokenRefresh
 * calls after its own throttling.
 */
package com.mellevia.sdk.moduel.game;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.http.RequestSyncResult;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.local.UserDBHelper;
import com.mellevia.sdk.moduel.login.LoginUserInfo;
import com.mellevia.sdk.utils.DeviceUtil;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.NetworkUtils;
import com.mellevia.sdk.utils.VerifyFormatUtil;

import java.util.Map;

import org.json.JSONObject;

public class GameRequestApi {
    private static final String TAG = "GameRequestApi";

    public static void enterGame(final Activity activity, final IRequestListener<String> listener) {
        Context appContext = SdkSession.getInstance().getAppContext();
        Params params = new Params();
        // A ten-second timeout, set only on this request.
        params.setTimeOut(10 * 1000);
        params.setPassportUrl("game/enterGame");
        params.setTokenID();
        params.setGameInfo();
        params.setSourceInfo(true, false);
        //加点参数
        params.setDeviceNo();
        params.setLocalId();
        //获取经纬度
        params.setLongLatitude();
        params.setPlatformId();

        // Extra device fields sent alongside the helper-built ones: network type, operator, model,
        // SDK level and MAC.
        params.setKV("nw", NetworkUtils.getNetworkType(appContext));
        params.setKV("no", DeviceUtil.getOperators(appContext));
        params.setKV("mt", Build.MODEL);
        params.setKV("sysv", Build.VERSION.SDK_INT);
        params.setKV("mac", SdkSession.getInstance().getMac());

        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                if (data != null) {
                    String server_id = data.get("server_id");
                    String pay_sort = data.get("pay_sort");
                    String role_id = data.get("role_id");
                    String session_id = data.get("session_id");
                    String pay_identity_type = data.get("pay_identity_type");
                    // Server id and role id are both required; if either is missing the call fails
                    // with code 0, even though the HTTP call succeeded.
                    if (TextUtils.isEmpty(server_id) || TextUtils.isEmpty(role_id)) {
                        if (null != listener)
                            listener.failed(0, "未知错误,接收参数失败(120)");
                        return;
                    } else if (TextUtils.isEmpty(session_id)) {
                        // A missing session id falls back to epoch seconds; for example, 12345678
                        // ms becomes 12345.
                        session_id = String.valueOf(System.currentTimeMillis() / 1000);
                    }
                    // After a successful enter the session always holds a non-null RoleInfo, with
                    // the server's server and role ids; an empty one is created if none exists.
                    RoleInfo info = SdkSession.getInstance().getGameInfo();
                    if (info == null) {
                        info = new RoleInfo();
                    }
                    info.serverID = server_id;
                    info.roleId = role_id;
                    SdkSession.getInstance().setGameInfo(info);
                    //设置是否走联运支付
                    SdkSession.getInstance().setPaySwitch(pay_identity_type);

                    // The caller is told of success before the heartbeat starts, and always
                    // receives null as the value.
                    if (null != listener) {
                        listener.success(null);
                    }

                    //注册心跳
                    GameHeart.registerAndSend(activity);
                    return;
                }
                // A null response map is reported as the same parse failure as missing ids.
                if (null != listener)
                    listener.failed(0, "未知错误,接收参数失败(120)");
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                // The server's error code is replaced with 0; only the message is kept.
                if (null != listener)
                    listener.failed(0, errorMsg);
            }
        });
    }

    /**
     * 升级
     */
    public static void levelUp(final IRequestListener<String> callback) {
        Params params = new Params();
        params.setPassportUrl("role/report");
        // Sends the current uid and token explicitly, plus game info. The response map is
        // discarded and success passes null.
        params.setKV("uid", SdkSession.getInstance().getCurrentUserId());
        params.setKV("token", SdkSession.getInstance().getToken());
        params.setGameInfo();
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                LogUtil.debugLog("LevelUp请求成功");
                if (null != callback)
                    callback.success(null);
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                if (null != callback)
                    callback.failed(errorCode, errorMsg);
            }
        });
    }

    /**
     * Posts the heartbeat stats with the account name and device fields; failures are ignored.
     */
    public static void send(final boolean refreshToken) {
        SdkSession sdkSession = SdkSession.getInstance();
        Params params = new Params();
        params.setPassportUrl("stat/gameHeart");
        params.setTokenID();
        params.setGameInfo();
        params.setDeviceNo();
        params.setKV("account", sdkSession.getUserName());
        //加点参数
        params.setKV("mt", Build.MODEL);
        params.setKV("no", DeviceUtil.getOperators(sdkSession.getAppContext()));
        params.setKV("nw", NetworkUtils.getNetworkType(sdkSession.getAppContext()));
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {

            @Override
            public void success(Map<String, String> map) {
                LogUtil.debugLog(TAG, "post_success");
                // A successful post can also trigger a refresh with no listener, which
                // TokenRefresh skips silently if it falls inside its ten-second window.
                if (refreshToken) {
                    TokenRefresh.refresh(null);
                }
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
            }
        });
    }

    /**
     * Asynchronous token check on kid/check. TokenRefresh.refresh calls it once its throttle
     * allows, and the response map is passed through unchanged.
     */
    public static void tokenRefresh(final IRequestListener<Map<String, String>> listener) {
        SdkSession sdkSession = SdkSession.getInstance();
        sdkSession.getUserName();
        Params params = new Params();
        params.setPassportUrl("kid/check");
        params.setTokenID();

        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {

            @Override
            public void success(Map<String, String> map) {
                LogUtil.errorLog(TAG, "TokenRefresh success");
                if (null != listener)
                    listener.success(map);
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                LogUtil.errorLog(TAG, "TokenRefresh fail：" + errorMsg);
                if (null != listener)
                    listener.failed(errorCode, errorMsg);
            }
        });
    }

    /**
     * Blocking refresh: posts the stored credentials and returns true only when the call succeeds
     * and its JSON carries a non-empty token. That token then replaces the session token.
     */
    public static boolean tokenRefreshSync() {
        SdkSession sdkSession = SdkSession.getInstance();
        String account = sdkSession.getUserName();
        boolean result = false;
        Params params = new Params();
        params.setPassportUrl("sdk/refreshToken");

        // Account type is 2 for a phone-number account and 1 otherwise.
        params.setKV("ut", VerifyFormatUtil.isPhoneNum(account) ? 2 : 1);
        params.setKV("account", account);

        String passwd = null;
        String autoToken = null;

        // Password and auto token come from the locally stored user record; with no record, both
        // are sent as null.
        LoginUserInfo userInfo = UserDBHelper.getUser(sdkSession.getAppContext(), account);
        if (userInfo != null) {
            autoToken = userInfo.autoToken;
            passwd = userInfo.passwd;
        }
        params.setKV("passwd", passwd);
        params.setKV("at", autoToken);
        RequestSyncResult requestSyncResult = HttpClient.postSyncJson(params);
        if (requestSyncResult.isSuccess()) {
            JSONObject jsonObject = (JSONObject) requestSyncResult.data;
            if (jsonObject != null) {
                String token = jsonObject.optString("token", "");
                if (!TextUtils.isEmpty(token)) {
                    SdkSession.getInstance().setToken(token);
                    result = true;
                }
            }
        }
        return result;
    }
}

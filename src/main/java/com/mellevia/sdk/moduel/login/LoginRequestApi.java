/*
 * Sends the SDK's passport login and registration requests and turns each reply into a logged-in
 * session. Every asynchronous entry point builds a Params with its endpoint and fields, then hands
 * HttpClient a RequestListener tagged with a login type plus the name and password known so far.
 * On success that listener reads the reply map and may replace the name and password with server
 * values. It then writes or updates the saved account through UserDBHelper, fills SdkSession and
 * finally calls the caller's listener; on failure it only logs and forwards. createAutoName is the
 * one blocking call and returns its result directly.
 */
package com.mellevia.sdk.moduel.login;

import android.content.Context;
import android.text.TextUtils;

import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.http.RequestSyncResult;
import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.local.UserDBHelper;
import com.mellevia.sdk.utils.JsonUtil;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.VerifyFormatUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 登录
 */

public class LoginRequestApi {
    private static final String TAG = LoginRequestApi.class.getSimpleName();

    /**
     * Type codes handed to RequestListener; after a successful reply they decide which local
     * account record, if any, is written.
     */
    private static final int TYPE_LOGIN_AUTO = 0;//自动登录
    private static final int TYPE_LOGIN_NORMAL = 1;//普通登录
    private static final int TYPE_LOGIN_REGISTER = 1;//注册登录
    private static final int TYPE_LOGIN_TapTap = 3;//TapTap登录

    /**
     * 自动注册
     */
    public static String createAutoName() {
        Params params = new Params();
        params.setPassportUrl("auto/login");

        // Waits for the reply; returns null when the request fails or carries no data, otherwise
        // the user name JsonUtil reads from the body.
        RequestSyncResult syncResult = HttpClient.postSyncJson(params);
        if(syncResult.isSuccess()) {
            JSONObject object = (JSONObject) syncResult.data;
            if(null != object) {
                return JsonUtil.getUserName(object);
            }
        }
        return null;
    }


    /**
     * 自动登录
     */
    public static void loginAuto(final String userName, String autoToken, IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("login/autoLogin");
        params.setLocalId();
        params.setLongLatitude();
        params.setDeviceNo();
        params.setKV("account", userName);
        params.setKV("at", autoToken);
        // Account type sent to the server: 2 when the name passes the phone-number check,
        // otherwise 1.
        params.setKV("ut", (VerifyFormatUtil.isPhoneNum(userName) ? 2 : 1));
        Context context = SdkSession.getInstance().getAppContext();
        String channel = DataStorage.getChannel(context);
        params.setKV("plan_id", channel);
        // The listener gets a null password, so unless the reply carries passwd, a newly cached
        // record for this account stores no password.
        HttpClient.postGetMap(params, new RequestListener(TYPE_LOGIN_AUTO, userName, null, listener));
    }


    /**
     * 普通登录
     */
    public static void loginNormal(final String userName, final String passwd, IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("account/login");
        params.setKV("passwd", passwd);
        params.setKV("account", userName);
        HttpClient.postGetMap(params, new RequestListener(TYPE_LOGIN_NORMAL, userName, passwd, listener));
    }


    /**
     * 注册登陆
     */
    public static void loginRegister(final String userName, final String passwd, IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("hand/reg");
        params.setKV("passwd", passwd);
        params.setKV("account_hand", userName);
        HttpClient.postGetMap(params, new RequestListener(TYPE_LOGIN_REGISTER, userName, passwd, listener));
    }


    /**
     * 游客登录
     */
    public static void loginRegisterAuto(IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("auto/login");
        // Starts with an empty name and password, so success only goes ahead if the reply supplies
        // username and uid, otherwise it fails with the 120 error; the account is cached only if
        // passwd also comes back.
        HttpClient.postGetMap(params, new RequestListener(TYPE_LOGIN_REGISTER, "", "", listener));
    }


    public static void loginTapTap(final String token, final String key, IRequestListener<String> listener){
        Params params = new Params();
        params.setPassportUrl("ly/login");
        params.setKV("access_token", token);
        params.setKV("mac_key", key);
        // The token and key fill the listener's name and password slots; type 3 matches no branch
        // of the account-caching step, so nothing is written to UserDBHelper.
        HttpClient.postGetMap(params, new RequestListener(TYPE_LOGIN_TapTap, token, key, listener));
    }




    /**
     *  手机注册登录
     * @param phoneNum
     * @param passwd
     * @param listener
     */
    public static void phoneRegister(String phoneNum, final String passwd, IRequestListener<String> listener){
        Params params = new Params();
        params.setPassportUrl("sms/login");
        params.setKV("mobile",phoneNum);
        // The verification code goes out as code, while the listener gets an empty password, so
        // the account is cached only if the reply returns passwd.
        params.setKV("code",passwd);
        HttpClient.postGetMap(params, new RequestListener(TYPE_LOGIN_REGISTER, phoneNum, "", listener));
    }


    /**
     * One instance is created per request, so its mutable name and password belong to that call
     * alone; success may overwrite them with server values before they are cached and published.
     */
    static class RequestListener implements IRequestListener<Map<String, String>> {

        private int type;
        private String userName;
        private String passwd;
        private IRequestListener<String> listener;

        public RequestListener(int type, String userName, String passwd, IRequestListener<String> listener) {
            this.type = type;
            this.userName = userName;
            this.passwd = passwd;
            this.listener = listener;
        }

        @Override
        public void failed(int code, String msg) {
            // Failures are forwarded unchanged; the session and the local account store are not
            // touched.
            LogUtil.debugLog(TAG, "failed:" + msg);
            if(null != listener) {
                listener.failed(code, msg);
            }
        }

        @Override
        public void success(Map<String, String> map) {
            String uid = null;
            String token = null;
            String autoToken = null;
            String nickName = null;
            String isAuth = null;
            String isAdult = null;
            String fcm = null;
            String dayShowRedDot = null;
            if(null != map) {
                uid = map.get("uid");
                token = map.get("token");
                autoToken = map.get("auto_token");
                // nickName becomes an empty string rather than null when username_fc is absent.
                nickName = map.containsKey("username_fc") ? map.get("username_fc") : "";
                isAuth = map.get("is_realname");
                isAdult = map.get("is_adult");
                fcm = map.get("fcm");
                isAdult = map.get("is_adult");
                isAuth = map.get("is_realname");
                dayShowRedDot = map.get("day_show_red_dot");//我的id旁边的红点的状态

                // day_show_red_dot of 1 turns the dot on and 2 turns it off; any other value, or
                // none, leaves the session flag as it was.
                if("1".equals(dayShowRedDot)){
                    SdkSession.getInstance().setDotFirstShow(true);
                }else if("2".equals(dayShowRedDot)){
                    SdkSession.getInstance().setDotFirstShow(false);
                }
                // Server-supplied passwd and username override what the caller passed, which is
                // how guest and code logins obtain real credentials.
                if(map.containsKey("passwd")) {
                    passwd = map.get("passwd");
                }
                if(map.containsKey("username")) {
                    userName = map.get("username");
                }
            }
            // Both a name and a uid are required; a null map always ends here because uid stays
            // null, which also keeps the map reads below from seeing null.
            if(TextUtils.isEmpty(userName) || TextUtils.isEmpty(uid)) {
                failed(0, "未知错误,接收参数失败(120)");
                return;
            }
            AccountEntry entry = new AccountEntry();

            entry.boundMobile = map.get("mobile");
            String isBoundPhone = "1";
            // A missing or empty mobile marks the account as not phone-bound, 0; any value marks
            // it bound, 1.
            if (TextUtils.isEmpty(entry.boundMobile)) {
                isBoundPhone = "0";
            }

            // 缓存用户名和密码
            Context context = SdkSession.getInstance().getAppContext();
            LoginUserInfo db = UserDBHelper.getUser(context, userName);
            // Password logins save the name, password and auto token, adding a row for a new name
            // and updating the existing one otherwise; an empty password skips caching entirely.
            if((type == TYPE_LOGIN_REGISTER || type == TYPE_LOGIN_NORMAL) && !TextUtils.isEmpty(passwd)) {
                if(null == db) {
                    db = new LoginUserInfo();
                    db.userName = userName;
                    db.passwd = passwd;
                    db.autoToken = autoToken;
                    UserDBHelper.addUser(context, db);
                } else {
                    db.passwd = passwd;
                    db.autoToken = autoToken;
                    UserDBHelper.updateUser(context, db);
                }
            } else if(type == TYPE_LOGIN_AUTO) {
                // Auto login refreshes only the stored auto token; for an unknown name it adds a
                // row with name and password but no auto token.
                if(null != db) {
                    db.autoToken = autoToken;
                    UserDBHelper.updateUser(context, db);
                } else {
                    if(type != TYPE_LOGIN_TapTap){
                        LoginUserInfo info = new LoginUserInfo();
                        info.userName = userName;
                        info.passwd = passwd;
                        UserDBHelper.addUser(context, info);
                    }
                }
            }

            // The session is filled only after caching, and the caller's success runs last, so it
            // already sees the new user id and token.
            SdkSession session = SdkSession.getInstance();
            session.setAccountEntry(entry);
            session.setToken(token);
            session.setUserName(userName);
            session.setUserId(uid);
            session.setIsBoundPhone(isBoundPhone);
            session.setAuth(isAuth);
            session.setNickName(nickName);
            session.setAdult(isAdult);
            session.setLoginSwitch(fcm);
            if(null != listener) {
                // The caller receives entry.isFirstLogin; the entry built here has had only
                // boundMobile set.
                listener.success(entry.isFirstLogin);
            }
        }
    }
}

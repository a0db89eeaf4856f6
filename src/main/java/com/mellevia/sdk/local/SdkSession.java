/*
 * Holds process-wide SDK state in one lazily created singleton. This state covers the app id and
 * key read from manifest meta-data, the logged-in user's fields, feature switches, device
 * identifiers, and contact and document links. A host must call init or isContextNull with an
 * Activity before calling any method that touches ctx. That includes the preference-backed getters
 * and setters, getAppId's meta-data read and hasAccount. Contact and document strings are written
 * both to a field and to SpUtil preferences, and their getters fall back to the preference when
 * the field is empty, so these values outlive the instance. clear() drops the instance, so the
 * next getInstance starts with empty fields while preferences remain.
 */
package com.mellevia.sdk.local;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mellevia.sdk.api.FjdException;
import com.mellevia.sdk.moduel.account.ChannelInfo;
import com.mellevia.sdk.moduel.game.RoleInfo;
import com.mellevia.sdk.moduel.init.SourceInfo;
import com.mellevia.sdk.moduel.login.AccountEntry;
import com.mellevia.sdk.moduel.login.LoginUserInfo;
import com.mellevia.sdk.moduel.pay.MYBReturnModel;
import com.mellevia.sdk.moduel.web.LevelEntry;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.SpUtil;

import java.util.List;
import java.util.Map;

/**
 * <p>
 *(登录用户信息。)
 * </p>
 */
public class SdkSession {
    /**
     * The single shared instance: created by getInstance and set back to null by clear.
     */
    private static SdkSession sdkSession;
    /**
     * Application context when one is available, otherwise the Activity itself. It is null until
     * setContext runs and again after clear.
     */
    private Context ctx;

    /**
     * Zero means not loaded yet; getAppId treats it as the signal to read manifest meta-data.
     */
    private int appId;
    private String appKey;

    //用户自动填写
    private String autoUserName;

    //登录用户信息
    private String userId;
    private String userName;
    private String nickName;
    private String userIcon;
    private String userFlag;
    private String token;

    //开关
    private String loginSwitch;
    /**
     * Returned as-is by getPaySwitch, while loginSwitch, auth, isAdult and isBoundPhone are only
     * ever compared with "1".
     */
    private String paySwitch;
    private String auth;   //是否经过实名认证

    private List<LoginUserInfo> listUsers;
    private String isAdult;               //是否成人   1 是
    private MYBReturnModel myb;

    //是否绑定手机
    private String isBoundPhone;
    private boolean showBondPhone;        //是否显示绑定手机号
    /**
     * Replaced as a whole by savePushId; getPushId looks lists up by key.
     */
    private Map<String, List<String>> pushIdList;  //推送id
    private LevelEntry levelEntry;
    private AccountEntry accountEntry;
    private SourceInfo sourceInfoEntry;
    private String deviceNo;   //设备id
    private String sdkVersion = "2.0";
    private String htmlDir;
    /**
     * Starts non-null, so getChannelInfo returns an object before setChannelInfo is ever called.
     */
    private ChannelInfo channelInfo = new ChannelInfo();   //渠道信息
    /**
     * Defaults to an empty string rather than null until setOaid runs; thirdOaid likewise.
     */
    private String oaid = "";      //oaid
    private String thirdOaid = ""; //第三方oaid
    private String mac;             //mac地址
    private int platformId = 1;

    //游戏基本信息
    private RoleInfo gameInfo;

    //联系我们
    private String userDoc;
    private String link;
    private String gzh;
    private String qq;
    private String privateDoc;
    private String collectDoc;
    private String childDoc;
    private String qrcode;          //二维码地址
    private String xcxUrl;          //小程序地址

    /**
     * Static, so it survives clear(), which only drops the instance. Only the two-argument init
     * sets it; otherwise it stays 0.
     */
    private static int orientation;

    /**
     * Empties the push-id map and user list in place before dropping the instance, so callers
     * still holding those references see empty collections. Preferences written by the setters are
     * left untouched.
     */
    public static void clear() {
        synchronized (SdkSession.class) {
            if (null != sdkSession) {
                if (null != sdkSession.pushIdList) {
                    sdkSession.pushIdList.clear();
                }
                if (null != sdkSession.listUsers) {
                    sdkSession.listUsers.clear();
                }
                sdkSession.ctx = null;
            }
            sdkSession = null;
        }
    }

    /**
     * Double-checked creation: the second null test under the class lock stops two threads from
     * each building an instance.
     */
    public static SdkSession getInstance() {
        if (null == sdkSession) {
            synchronized (SdkSession.class) {
                if (null == sdkSession) {
                    sdkSession = new SdkSession();
                }
            }
        }
        return sdkSession;
    }

    public static void init(Activity c) {
        setContext(c);
    }

    public static void init(Activity c, int orientation) {
        setContext(c);
        SdkSession.orientation = orientation;
    }

    /**
     * Sets the context only when none is held yet, so an existing context is never replaced.
     */
    public static void isContextNull(Activity c) {
        if (getInstance().getAppContext() != null) {
            return;
        }
        setContext(c);
    }

    private SdkSession() {
    }

    /**
     * FJD_AppID goes through String.valueOf then Integer.valueOf, so an int or a numeric string
     * both parse; for example 10086 becomes "10086", then 10086. A missing key yields "null",
     * which throws NumberFormatException. That exception is caught below, so appId stays 0.
     */
    private void readMeteData() {
        ApplicationInfo appInfo;
        String packageName = ctx.getPackageName();
        try {
            appInfo = ctx.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            int id = Integer.valueOf(String.valueOf(appInfo.metaData.get("FJD_AppID"))); //appid
            String key = String.valueOf(appInfo.metaData.get("FJD_AppKey")); //appkey
            // Bundle.getInt gives 0 when the key is absent. The channel is saved before the id and
            // key check, so it is stored even when that check fails.
            int channelid = appInfo.metaData.getInt("FJD_CHANNEL_ID"); //channelid
            DataStorage.saveChannel(ctx, channelid+"");
            // Both values must pass before either is stored; otherwise neither field changes.
            if (id != 0 && !TextUtils.isEmpty(key)) {
                setAppKey(key);
                setAppId(id);
            } else {
                // Caught by the catch below and only logged, so getAppId returns 0 and will try
                // again on its next call.
                throw new FjdException("Should configure AndroidManifest meteData <CH_AppID> and <CH_AppKey>");
            }

        } catch (Exception e) {
            LogUtil.errorLog("sdkSession", "loadDataFromResource:" + e.getMessage() + "," + e.toString());
        }
    }

    private static void setContext(Activity c) {
        SdkSession sdkSession = SdkSession.getInstance();

        // Keeping the application context means the long-lived singleton does not hold on to the
        // Activity; the Activity is used only if none is returned.
        Context context = c.getApplicationContext();
        if (null == context) {
            LogUtil.errorLog("init getApplicationContext null!!!");
            sdkSession.ctx = c;
        } else {
            sdkSession.ctx = context;
        }
    }

    public boolean canAutoLogin() {
        // Defaults to true when setCanAutoLogin has never stored a value.
        return SpUtil.getBoolean(ctx, "canautoLogin", true);
    }

    public AccountEntry getAccountEntry() {
        return accountEntry;
    }

    public Context getAppContext() {
        return ctx;
    }

    public int getAppId() {
        // Reads the manifest again on every call while appId is still 0, including after a failed
        // read.
        if (appId == 0) {
            readMeteData();
        }
        return appId;
    }

    public String getAppKey() {
        // Does not trigger loading, so it stays null until getAppId has run successfully or
        // setAppKey is called.
        return appKey;
    }

    public String getAutoUserName() {
        return autoUserName;
    }

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    // 儿童使用说明
    public String getChildDoc() {
        // A null or empty field falls back to the stored preference, defaulting to ""; the other
        // contact getters follow the same pattern with their own keys.
        if (TextUtils.isEmpty(childDoc)) {
            return SpUtil.getString(ctx, "contact_childDoc", "");
        }
        return childDoc;
    }

    public String getCollectDoc() {
        if (TextUtils.isEmpty(collectDoc)) {
            return SpUtil.getString(ctx, "contact_collectDoc", "");
        }
        return collectDoc;
    }

    public String getCurrentUserId() {
        return userId;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public Boolean getDotFirstShow(int i) {
        // Red-dot flags are keyed "dot_first" plus the index and default to true (show) until
        // marked; for example i = 2 reads "dot_first2".
        return SpUtil.getBoolean(ctx, "dot_first" + i, true);
    }

    public RoleInfo getGameInfo() {
        return gameInfo;
    }

    public String getGzh() {
        if (TextUtils.isEmpty(gzh)) {
            return SpUtil.getString(ctx, "contact_gzh", "");
        }
        return gzh;
    }

    public String getHtmlDir() {
        return htmlDir;
    }

    public LevelEntry getLevelEntry() {
        return levelEntry;
    }

    public String getLink() {
        if (TextUtils.isEmpty(link)) {
            return SpUtil.getString(ctx, "contact_link", "");
        }
        return link;
    }

    public boolean getLoginSwitch() {
        // Only the exact string "1" counts as on; null or any other value gives false.
        return "1".equals(loginSwitch);
    }

    public String getMac() {
        return mac;
    }

    public MYBReturnModel getMyb() {
        return myb;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOaid() {
        return oaid;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getPaySwitch() {
        return paySwitch;
    }

    public int getPlatformId() {
        return platformId;
    }

    // 隐私声明
    public String getPrivateDoc() {
        if (TextUtils.isEmpty(privateDoc)) {
            return SpUtil.getString(ctx, "contact_privateDoc", "");
        }
        return privateDoc;
    }

    public List<String> getPushId(String key) {
        // Returns null both when no map or an empty map is held and when the key is absent.
        if (null == pushIdList || 0 == pushIdList.size()) {
            return null;
        }
        return pushIdList.get(key);
    }

    public String getQq() {
        if (TextUtils.isEmpty(qq)) {
            return SpUtil.getString(ctx, "contact_qq", "");
        }
        return qq;
    }

    public String getQrcode() {
        if (TextUtils.isEmpty(qrcode)) {
            return SpUtil.getString(ctx, "contact_qrcode", "");
        }
        return qrcode;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public SourceInfo getSourceInfoEntry() {
        return sourceInfoEntry;
    }

    public String getThirdOaid() {
        return thirdOaid;
    }

    public String getToken() {
        return token;
    }

    // 用户使用条款
    public String getUserDoc() {
        if (TextUtils.isEmpty(userDoc)) {
            return SpUtil.getString(ctx, "contact_userDoc", "");
        }
        return userDoc;
    }

    public List<LoginUserInfo> getUserList() {
        return listUsers;
    }

    public String getUserName() {
        return userName;
    }

    public String getXcxUrl() {
        if (TextUtils.isEmpty(xcxUrl)) {
            return SpUtil.getString(ctx, "contact_xcx_url", "");
        }
        return xcxUrl;
    }

    public boolean hasAccount() {
        // Reloads from the user database on every call, replacing any list given to saveUserList.
        // It is true only when at least one row exists.
        listUsers = UserDBHelper.getUserList(ctx);
        return listUsers != null && listUsers.size() > 0;
    }

    public boolean isAdult() {
        return "1".equals(isAdult);
    }

    public boolean isAuthed() {
        return "1".equals(auth);
    }

    public boolean isBoundPhone() {
        return "1".equals(isBoundPhone);
    }

    public boolean isShowBondPhone() {
        return showBondPhone;
    }

    public void saveHtmlDir(String dir) {
        htmlDir = dir;
    }

    public void savePushId(Map<String, List<String>> pushIdList) {
        this.pushIdList = pushIdList;
    }

    public void saveUserList(List<LoginUserInfo> listUsers) {
        this.listUsers = listUsers;
    }

    public void setAccountEntry(AccountEntry entry) {
        this.accountEntry = entry;
    }

    public void setAdult(String adult) {
        isAdult = adult;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setAutoUserName(String autoUserName) {
        this.autoUserName = autoUserName;
    }

    public void setCanAutoLogin(boolean canAutoLogin) {
        // Persisted to preferences rather than a field, so the choice survives clear().
        SpUtil.putBoolean(ctx, "canautoLogin", canAutoLogin);
    }

    public void setChannelInfo(ChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
    }

    public void setChildDoc(String childDoc) {
        this.childDoc = childDoc;
        // Stores in both places; the getter returns the field first and reads the preference only
        // when the field is empty.
        SpUtil.putString(ctx, "contact_childDoc", childDoc);
    }

    public void setCollectDoc(String collectDoc) {
        this.collectDoc = collectDoc;
        SpUtil.putString(ctx, "contact_collectDoc", collectDoc);
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public void setDotFirstShow(int i) {
        // Writes false, so getDotFirstShow(i) reports false from then on.
        SpUtil.putBoolean(ctx, "dot_first" + i, false);
    }

    // 设置全部红点提示的显示状态
    public void setDotFirstShow(boolean b) {
        // Touches only indices 1 to 4; flags set through setDotFirstShow(int) with other indices
        // are unaffected.
        SpUtil.putBoolean(ctx, "dot_first" + 1, b);
        SpUtil.putBoolean(ctx, "dot_first" + 2, b);
        SpUtil.putBoolean(ctx, "dot_first" + 3, b);
        SpUtil.putBoolean(ctx, "dot_first" + 4, b);
    }

    public void setGameInfo(RoleInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    public void setGzh(String gzh) {
        this.gzh = gzh;
        SpUtil.putString(ctx, "contact_gzh", gzh);
    }

    public void setIsBoundPhone(String isBoundPhone) {
        this.isBoundPhone = isBoundPhone;
    }

    public void setLevelEntry(LevelEntry levelEntry) {
        this.levelEntry = levelEntry;
    }

    public void setLink(String link) {
        this.link = link;
        SpUtil.putString(ctx, "contact_link", link);
    }

    public void setLoginSwitch(String loginSwitch) {
        this.loginSwitch = loginSwitch;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMyb(MYBReturnModel myb) {
        this.myb = myb;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setPaySwitch(String paySwitch) {
        this.paySwitch = paySwitch;
    }

    public void setPrivateDoc(String privateDoc) {
        this.privateDoc = privateDoc;
        SpUtil.putString(ctx, "contact_privateDoc", privateDoc);
    }

    public void setQq(String qq) {
        this.qq = qq;
        SpUtil.putString(ctx, "contact_qq", qq);
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
        SpUtil.putString(ctx, "contact_qrcode", qrcode);
    }

    public void setShowBondPhone(boolean showBondPhone) {
        this.showBondPhone = showBondPhone;
    }

    public void setSourceInfoEntry(SourceInfo entry) {
        this.sourceInfoEntry = entry;
    }

    public void setThirdOaid(String thirdOaid) {
        this.thirdOaid = thirdOaid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserDoc(String userDoc) {
        this.userDoc = userDoc;
        SpUtil.putString(ctx, "contact_userDoc", userDoc);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setXcxUrl(String xcxUrl) {
        this.xcxUrl = xcxUrl;
        SpUtil.putString(ctx, "contact_xcx_url", xcxUrl);
    }

}

/*
 * Exposes the SDK's public entry points as static methods. Most of them check the activity and
 * hand off to SdkSession and the module helpers. onApplicationCreate resets the session and loads
 * channel info. init gates start-up behind an agreement dialog, then sets up device IDs, optional
 * app-log tracking and the OAID before handing off to InitMgr. Login, role updates, payment, exit
 * and account switching all read and write the same SdkSession singleton.
 */
package com.mellevia.sdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.account.ChannelInfo;
import com.mellevia.sdk.moduel.floatview.FloatMgr;
import com.mellevia.sdk.moduel.game.GameHelper;
import com.mellevia.sdk.moduel.game.RoleInfo;
import com.mellevia.sdk.moduel.init.AgreenmentDialog;
import com.mellevia.sdk.moduel.init.InitMgr;
import com.mellevia.sdk.moduel.init.InitRequestApi;
import com.mellevia.sdk.moduel.init.SwitchAccountMgr;
import com.mellevia.sdk.moduel.login.LoginHelper;
import com.mellevia.sdk.moduel.logout.LogoutDialog;
import com.mellevia.sdk.moduel.logout.LogoutRequestApi;
import com.mellevia.sdk.moduel.pay.CertificationDialog;
import com.mellevia.sdk.moduel.pay.CertificationListener;
import com.mellevia.sdk.moduel.pay.FjdPayDialog;
import com.mellevia.sdk.moduel.pay.FjdPayDialog2;
import com.mellevia.sdk.moduel.pay.GameMoneyInfo;
import com.mellevia.sdk.moduel.pay.PayCtrl;
import com.mellevia.sdk.utils.FileUtil;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.NetworkUtils;
import com.mellevia.sdk.widget.CWToast;
import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;

import org.json.JSONObject;

/**
 * @des MelleviaSdk核心类   包含SDK所有的公开接口
 */
public class FjdSdk {

    /**
     * Last activity and action given to init, reused by reInit; both are stored before the
     * agreement check, so they are set even when init returns early.
     */
    private static Runnable run;
    private static Activity act;

    /**
     * Orientation values passed to SdkSession.init; reInit reads the stored orientation back from
     * the session.
     */
    public static final int PORTRAIT = 1;
    public static final int LANDSCAPE = 2;

    /**
     * Throws even when invoked by reflection, so no instance is ever created.
     */
    private FjdSdk() {
        throw new FjdException();
    }

    /**
     * 核心逻辑的初始化
     *
     * @param activity
     * @param orientation 横竖屏 ，可用参数：   FjdSdk.PORTRAIT  FjdSdk.LANDSCAPE
     */
    public static void init(final Activity activity, final int orientation, final Runnable action) {
        // Shortcut with isNeedPop true, so the agreement dialog appears whenever the stored
        // agreement flag is false.
        init(activity,true, orientation, action);
    }

    /**
     * 核心逻辑的初始化
     *
     * @param activity
     * @param orientation 横竖屏 ，可用参数：   FjdSdk.PORTRAIT  FjdSdk.LANDSCAPE
     */
    public static void init(final Activity activity,final boolean isNeedPop, final int orientation, final Runnable action) {
        act=activity;
        run=action;
        SdkSession.init(activity, orientation);
        // When not yet agreed and a prompt is wanted, the document texts are fetched and the
        // agreement dialog is shown after success and failure alike. The dialog's action re-enters
        // init with the same arguments. The rest of init runs only on a call where the flag reads
        // true or isNeedPop is false.
        if(!DataStorage.readIsAgreeStartApp(activity)&&isNeedPop){
            InitRequestApi.getDocInfo(new IRequestListener<JSONObject>() {
                @Override
                public void success(JSONObject data) {
                    try {
                        // Each of the four keys is optional; a getString failure is logged, and
                        // the dialog below is still shown with whatever documents were set.
                        if(data.has("private")){
                            SdkSession.getInstance().setPrivateDoc(data.getString("private"));
                        }
                        if(data.has("user")){
                            SdkSession.getInstance().setUserDoc(data.getString("user"));
                        }
                        if(data.has("collect")){
                            SdkSession.getInstance().setCollectDoc(data.getString("collect"));
                        }
                        if(data.has("child")){
                            SdkSession.getInstance().setChildDoc(data.getString("child"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new AgreenmentDialog(activity, new Runnable() {
                        @Override
                        public void run() {
                            init(activity,isNeedPop,orientation,action);
                        }
                    }).showDialog();
                }

                @Override
                public void failed(int errorCode, String errorMsg) {
                    new AgreenmentDialog(activity, new Runnable() {
                        @Override
                        public void run() {
                            init(activity,isNeedPop,orientation,action);
                        }
                    }).showDialog();
                }

            });
            return;
        }
        // Saved on every call that reaches here, including calls with isNeedPop false that never
        // showed the dialog.
        DataStorage.saveIsAgreeStartApp(activity);
        // Fetched again without waiting; a failed fetch is ignored and init goes on.
        InitRequestApi.getDocInfo(new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                try {
                    if(data.has("private")){
                        SdkSession.getInstance().setPrivateDoc(data.getString("private"));
                    }
                    if(data.has("user")){
                        SdkSession.getInstance().setUserDoc(data.getString("user"));
                    }
                    if(data.has("collect")){
                        SdkSession.getInstance().setCollectDoc(data.getString("collect"));
                    }
                    if(data.has("child")){
                        SdkSession.getInstance().setChildDoc(data.getString("child"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int errorCode, String errorMsg) {

            }

        });
        try {
            // A registration failure is logged and does not stop init.
            DeviceIdentifier.register(activity.getApplication());
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            String packageName = activity.getPackageName();
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(packageName,PackageManager.GET_META_DATA);
            // Tracking starts only when the manifest meta-data FJD_TT is 1; FJD_TT_AppID defaults
            // to 0. A missing meta-data bundle throws, and the Throwable catch skips this step.
            int toutiao = ai.metaData.getInt("FJD_TT", 0);
            LogUtil.debugLog("toutiao","toutiao"+toutiao);
            if(1==toutiao){
                int toutiaoID = ai.metaData.getInt("FJD_TT_AppID", 0);
                toutiaoInit(activity,toutiaoID,activity);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        // A stored OAID is reused; it is looked up only when empty. A supported device is queried,
        // with one retry if the first answer is empty. An unsupported one stores the literal
        // "empty", so later starts skip the lookup. If both queries return empty, that empty value
        // is saved and the next init tries again.
        String oaid = DataStorage.readThirdOaid(activity);
        if(TextUtils.isEmpty(oaid)){
            if(DeviceID.supportedOAID(activity)){
                oaid = DeviceID.getOAID();
                if(TextUtils.isEmpty(oaid)){
                    oaid = DeviceID.getOAID();
                }
            }else{
                oaid = "empty";
            }
            DataStorage.saveThirdOaid(activity,oaid);
        }
        SdkSession.getInstance().setThirdOaid(oaid);

        if (activity == null)
            throw new FjdException("Argument 'activity' in Methed 'sdk.init' can't be null !!!");

        // No network only shows a toast; init carries on.
        if (!NetworkUtils.isNetworkConnected(activity)) {
            CWToast.show(activity, "请检查当前的网络");
        }

        // InitMgr gets the caller's action; the first-start flag is saved only after this call
        // returns.
        InitMgr.init(activity, orientation, action);

        DataStorage.saveIsFirstStartApp(activity);
    }

    public static void reInit() {
            // Uses the activity, orientation and action from the last init call.
            InitMgr.init(act, SdkSession.getInstance().getOrientation(), run);
    }

    public static void onlinePay(final Activity activity, GameMoneyInfo moneyInfo, final PayCallBack cpCallBack) {
        // While the session's login switch is on, an unverified player must pass the certification
        // dialog first. Success continues to realPay; failure reports to the optional callback
        // without paying.
        SdkSession.isContextNull(activity);
        if(((SdkSession.getInstance().getLoginSwitch())&&(!SdkSession.getInstance().isAuthed())) ) {
            new CertificationDialog(activity, new CertificationListener() {
                @Override
                public void success() {
                    realPay(activity, moneyInfo, cpCallBack);
                }

                @Override
                public void faild() {
                    if(null!=cpCallBack){
                        cpCallBack.failed("未完成实名认证");
                    }
                }
            }).showDialog();
        }
        else{
            realPay(activity, moneyInfo, cpCallBack);
        }



    }

    private static void realPay(Activity activity, GameMoneyInfo moneyInfo, PayCallBack cpCallBack){
        // Payment type and callback are stored in PayCtrl before a dialog opens;
        // FileUtil.readIsSpring picks which of the two dialog classes is shown.
        PayCtrl.setCurrentType(PayCtrl.TYPE_CP);
        PayCtrl.setCpCallBack(cpCallBack);
        if(FileUtil.readIsSpring(activity)){
            new FjdPayDialog2(activity, moneyInfo).show();
        }else{
            new FjdPayDialog(activity, moneyInfo).show();
        }
    }

    public static String getAppKey() {
        return SdkSession.getInstance().getAppKey();
    }

    public static int getAppId() {
        return SdkSession.getInstance().getAppId();
    }

    /*** 用来处理返回键、退出游戏功能
     * @param activity     当前上下文Context
     *  exitCallBack       游戏退出 回调接口
     *  */
    public static void handleBackAction(final Activity activity, final ExitCallBack exitCallback) {
        SdkSession.isContextNull(activity);
        // The dialog's request outcome does not matter, since success and failure both run exit.
        // exit calls LogoutRequestApi.exit, logs an app-log exit event with the current user ID,
        // then calls the optional callback. If building the event JSON fails, an error event is
        // logged instead.
        new LogoutDialog(activity, new IRequestListener<String>() {

            private void exit(){
                LogoutRequestApi.exit();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("account", SdkSession.getInstance().getCurrentUserId());
                    AppLog.onEventV3("exit", jsonObject);
                }catch (Exception e){
                    AppLog.onEventV3("error", new JSONObject());
                }
                if(null != exitCallback) exitCallback.exit();
            }
            @Override
            public void success(String data) {
                exit();
            }
            @Override
            public void failed(int errorCode, String errorMsg) {
                exit();
            }

        }).showDialog();
    }


    /**
     * 处理玩家信息
     * 此接口用于处理在游戏中玩家的信息变化时， 调用 SDK 同步玩家信息，必须重点处理的接口
     *
     * @param gameInfo
     */
    public static void updateLevel(RoleInfo gameInfo, UpdateRoleCallBack callback) {
        SdkSession.getInstance().setGameInfo(gameInfo);
        // Integer.valueOf("10000", 2) is 16, so the level event is reported only when bit 4 of the
        // channel ID is set. Channel 18 (10010) gives 18 & 16 = 16 and reports; channel 8 gives 0
        // and does not. roleLevel must parse as an integer here, or NumberFormatException ends the
        // call before GameHelper.updateLevel.
        if ((SdkSession.getInstance().getChannelInfo().getChannelID() & Integer.valueOf("10000", 2)) == Integer.valueOf("10000", 2)) {
            GameReportHelper.onEventUpdateLevel(Integer.valueOf(gameInfo.roleLevel));
        }
        GameHelper.updateLevel(callback);
    }

    /**
     * 生命周期接口
     *
     * @param application
     */
    public static void onApplicationCreate(final Application application) {
        // Clears the session first, then sets the channel info that updateLevel later reads.
        SdkSession.clear();
        ChannelInfo info = FileUtil.getChannelInfo(application);
        SdkSession.getInstance().setChannelInfo(info);
    }

    public static void onActivityCreate(Activity activity) {
        // This hook and the start, restart, result, stop, destroy and new-intent hooks below only
        // log.
        LogUtil.debugLog("onActivityCreate");
    }

    public static void onActivityStart(Activity activity) {
        LogUtil.debugLog("onActivityStart");
    }

    public static void onActivityRestart(Activity activity) {
        LogUtil.debugLog("onActivityRestart");
    }

    /**
     * 登录接口  此方法必须调用
     * @param activity 当前上下文
     * @param allowAutoLogin 是否允许自动登录
     * @param loginCallBack 登录回调接口
     */
    public static void login(Activity activity, LoginCallBack loginCallBack, boolean allowAutoLogin) {
        SdkSession.isContextNull(activity);
        LoginHelper.doLogin(activity, loginCallBack, allowAutoLogin);
    }

    public static void orientationChanged(Activity activity) {
        SdkSession.isContextNull(activity);
        // The change is forwarded only while the floating view is showing.
        if (FloatMgr.isShowing()) {
            FloatMgr.orientationChanged(activity);
        }
    }

    public static void enterGame(Activity activity, String serverNo,
                                 String serverName, String userId, String userName,
                                 int userLevel, EnterGameCallBack enterGameCallBack) {
        // An existing role record is updated in place, keeping fields not set here; the level is
        // stored as a string, which updateLevel parses back.
        RoleInfo info = SdkSession.getInstance().getGameInfo();
        if (info == null)
            info = new RoleInfo();
        info.serverID = serverNo;
        info.serverName = serverName;
        info.roleId = userId;
        info.roleName = userName;
        info.roleLevel = String.valueOf(userLevel);
        SdkSession.getInstance().setGameInfo(info);
        GameHelper.enterGame(activity, enterGameCallBack,false);

    }



    /**
     * Stays null until setSwichAccountListener is called; switchAccount passes it on unchanged.
     */
    private static SwitchAccountCallBack swichCallback;

    public static void setSwichAccountListener(SwitchAccountCallBack callBack) {
        swichCallback = callBack;
    }

    /**
     * 切换账号
     * @param activity
     */
    public static void switchAccount(Activity activity) {
        // Auto login is turned off first, then the session is logged out and exited before
        // SwitchAccountMgr starts the switch with the stored callback.
        SdkSession.getInstance().setCanAutoLogin(false);
        LogoutRequestApi.logout(activity, null);
        LogoutRequestApi.exit();
        SwitchAccountMgr.doSwitch(activity, swichCallback);
    }

    /**
     * 注销账号接口
     * @param activity
     * @param callBack
     */
    public static void logOff(Activity activity, LogOffCallBack callBack) {
        LogoutRequestApi.logOff(new IRequestListener<String>() {
            @Override
            public void success(String data) {
                if(null != callBack) callBack.success(data);
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                // The callback is optional, and a failure passes no error code or message on.
                if(null != callBack) callBack.faild();
            }
        });
    }


    /**
     * The resume and pause hooks are empty.
     */
    public static void onActivityResume(Context context) {
    }

    public static void onActivityPause(Context context) {
    }


    public static void onActivityResult(int requestCode, int resultCode, final Intent data) {
        LogUtil.debugLog("onActivityResult");
    }

    public static void onActivityStop(Activity activity) {
        LogUtil.debugLog("onActivityStop");
    }

    public static void onActivityDestroy(Activity activity) {
        LogUtil.debugLog("onActivityDestroy");
    }

    public static void onNewIntent(Intent intent) {
        LogUtil.debugLog("onNewIntent");
    }

    public static void handleCHPayStatus(Activity activity, Intent data, int requestCode, int resultCode) {
        SdkSession.isContextNull(activity);
        // A null intent returns right after the activity check.
        if (data == null) {
            return;
        }
        data.getExtras();
    }

    /**
     * 头条初始化
     */
    private static void toutiaoInit(Context con,int toutiaoID,Activity act) {
        LogUtil.debugLog("toutiao","toutiaoid"+toutiaoID);
        // The numeric app ID becomes the string ID with channel default. BDConvert is initialised
        // with the AppLog instance before AppLog.init starts logging with this config.
        InitConfig config = new InitConfig(String.valueOf(toutiaoID), "default");
        config.setUriConfig(0);
        AppLog.setEncryptAndCompress(false); // 关闭加密
        config.setAutoTrackEnabled(true); // 打开自动采集开关
        config.setLogger(new ILogger() {
            @Override
            public void log(String s, Throwable throwable) {
                LogUtil.debugLog(s);
            }
        });
        config.setEnablePlay(true); // 打开game_started、game_ended事件及channel
        config.setImeiEnable(false); // 关闭获取Imei
        config.setAbEnable(true); // 开启ABTest
        // start app log
        config.setAutoStart(true);
        BDConvert.getInstance().init(con, AppLog.getInstance());
        AppLog.init(con, config, act);
    }

}

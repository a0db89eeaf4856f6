/*
 * Runs SDK start-up as a task built on LocalDataLoader. init() first sets up SdkSession, then
 * creates the task, stores the callback and executes it. The task's hooks reset the SMS countdown,
 * run load() under a ManualTimer, and finally apply the superclass's storage warning before
 * calling the callback. load() fills SdkSession and DataStorage in a fixed order: channel ids,
 * saved users, manifest app id and key, MAC, device number and bundled HTML. Its last step makes
 * the two blocking requests in InitRequestApi.
 */
package com.mellevia.sdk.moduel.init;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.hume.readapk.HumeSDK;
import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.phone.MsgCountDown;
import com.mellevia.sdk.utils.FileUtil;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.ManualTimer;

/**
 * sdk初始化,将网络数据和本地数据维护到SdkSession中
 */
public class InitMgr extends LocalDataLoader {

    private Runnable callback; // 初始化结束后的回调

    private InitMgr(Activity activity) {
        super(activity);
    }

    /**
     * sdk初始化入口
     *
     * @param activity      当前游戏Activity
     * @param runOrientation 游戏横竖屏标志
     * @param callback      初始化后的回调 可以是null
     */
    public static void init(Activity activity, int runOrientation, Runnable callback) {
        // The session must exist before execute, because every loader step writes into
        // SdkSession.getInstance().
        SdkSession.init(activity, runOrientation);
        InitMgr initMgr = new InitMgr(activity);
        // callback may be null; onPostExecute checks for it before running it.
        initMgr.setInitCallBack(callback);
        initMgr.execute();
    }

    /**
     * Order matters: loadDataFromResource stores the app id that getDeviceNo uses to find the
     * device file. The server requests go last so they run with the session already filled.
     */
    private void load(){
        // 读取渠道信息
        readPlanID();
        // 读取本地user
        getUserList();
        // 读取内置游戏配置信息
        loadDataFromResource();
       // 获取本机mac
        saveMac();
        // 获取设备流水号
        getDeviceNo();
        // 本地html
        handleHtml();
        // 激活接口
        postInitSdkParams();
    }

    private void postInitSdkParams() {
        // Both calls use synchronous HTTP, and neither result is checked here, so a failed request
        // does not stop start-up.
        InitRequestApi.initSdk(SdkSession.getInstance().hasAccount());
        InitRequestApi.getKefuInfo();
    }

// 获取channel
    private void readPlanID() {
    	// The HumeSDK channel is kept under its own DataStorage key and saved only when non-empty.
    	// It plays no part in the planID fallback that follows.
    	String planID = HumeSDK.getChannel(getActivity().getApplicationContext());
        LogUtil.debugLog("read toutiao channel" + planID);
        if (!TextUtils.isEmpty(planID)) {
            DataStorage.saveChannelToutiao(getActivity().getApplicationContext(), planID);
        }
        // Fallback chain for the main channel: the FileUtil value, then the integer manifest entry
        // FJD_CHANNEL_ID, then "0". A value from the file or the manifest is trimmed before
        // saving.
        planID = FileUtil.getPlanID(getActivity().getApplicationContext());
        LogUtil.debugLog("read self channel" + planID);
        if(TextUtils.isEmpty(planID)){
	        try {
		        Context context = getActivity().getApplicationContext();
		        String pkg = context.getPackageName();
		        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
				        pkg, PackageManager.GET_META_DATA);
		        // With no meta-data in the manifest, metaData is null and the exception is caught
		        // below, leaving planID empty so the default "0" applies.
		        if(appInfo.metaData.containsKey("FJD_CHANNEL_ID")){
		        	planID = String.valueOf(appInfo.metaData.getInt("FJD_CHANNEL_ID"));
		        }
		        LogUtil.debugLog("read meta channel" + planID);
	        } catch (Exception e) {
		        e.printStackTrace();
	        }
        }
        if (TextUtils.isEmpty(planID)) {
        	LogUtil.debugLog("read default channel" + 0);
	        planID = "0"; // 默认planid
        } else {
            planID = planID.trim();
        }
        DataStorage.saveChannel(getActivity().getApplicationContext(), planID);
    }


    /**
     * Continues only when bit 0x0010 of the channel id is set: 0x0013 & 0x0010 is 0x0010 and goes
     * on, while 0x0003 & 0x0010 is 0 and returns. It then calls toutiaoInit only for a nonzero
     * integer FJD_TT_AppID manifest entry.
     */
    private void reyunInit() {
    	// 接入字节跳动
        if((SdkSession.getInstance().getChannelInfo().getChannelID() & 0x0010) != 0x0010){
        	return;
        }
		String pkg = getActivity().getPackageName();
	    try {
		    ApplicationInfo appInfo = getActivity().getPackageManager().getApplicationInfo(
				    pkg, PackageManager.GET_META_DATA);
		    String propterty = "FJD_TT_AppID";
		    if(appInfo.metaData.containsKey(propterty)){
		        int ttAppId = appInfo.metaData.getInt(propterty);
		        if(ttAppId != 0) {
					toutiaoInit(getContext(), ttAppId);
		        }
		    }
	    }catch (PackageManager.NameNotFoundException e){
		    e.printStackTrace();
	    }
    }

    private void setInitCallBack(Runnable callback){
        this.callback = callback;
    }

    private void toutiaoInit(Context con, int id){
	    // The numeric id becomes the string app id of the AppLog config. Logged messages go to
	    // LogUtil.debugLog and their Throwable is dropped.
	    InitConfig config = new InitConfig(String.valueOf(id), "changwan");
	    config.setUriConfig(0);
	    config.setLogger(new ILogger() {
		    @Override
		    public void log(String msg, Throwable thr) {
			    LogUtil.debugLog(msg);
		    }
	    });
	    config.setEnablePlay(true); // 这个是游戏
	    config.setAbEnable(true);  //开启ab测试
	    config.setAutoStart(true);
	    AppLog.init(con, config);
    }

    // =================================================================================================

    @Override
    public Object doInBackground() {
        ManualTimer time = new ManualTimer(2000);
        time.start();
        // The task result is null, which onPostExecute only passes on to the superclass.
        load();
        time.end();
        return null;
    }

    @Override
    public void onPreExecute() {
        // 重置短信倒计时
        MsgCountDown.reset();
    }

    @Override
    public void onPostExecute(Object obj) {
        // The superclass returns early for a finishing activity, but that return only leaves
        // super, so the callback below still runs.
        super.onPostExecute(obj);
        if(callback != null){
            callback.run();
        }
    }

}

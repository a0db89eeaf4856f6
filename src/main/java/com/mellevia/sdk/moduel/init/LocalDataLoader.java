/*
 * Base task that loads local configuration and device data into SdkSession. Subclasses call its
 * protected steps, which read the manifest app id and key, saved users, a MAC address, a per-app
 * device number and the bundled HTML package. handleHtml records the copy result in
 * htmlHandleState, and onPostExecute reads it to warn about low storage unless the activity is
 * finishing. The Activity passed in is kept for every step and also serves as the Context.
 */
package com.mellevia.sdk.moduel.init;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mellevia.sdk.api.FjdException;
import com.mellevia.sdk.base.AbstractAsyncTask;
import com.mellevia.sdk.local.HtmlHandle;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.local.UserDBHelper;
import com.mellevia.sdk.moduel.login.LoginUserInfo;
import com.mellevia.sdk.utils.DeviceUtil;
import com.mellevia.sdk.utils.FileUtil;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.widget.CWToast;

import java.util.List;

/**
 * 将本地配置和设备信息加载到SdkSession的任务基类
 *
 */
public abstract class LocalDataLoader extends AbstractAsyncTask<Object> {


    /**
     * AndroidManifest.xml中配置游戏的属性
     */
	public static final String CH_APP_ID  = "FJD_AppID";
	
	public static final String CH_APP_KEY = "FJD_AppKey";
	
    private static final String TAG = LocalDataLoader.class.getSimpleName();

    /** html下载和处理结果 0:ok,1:没有存储空间或存储空间不足*/
    private int htmlHandleState;
    
    private Activity activity;

    public LocalDataLoader(Activity activity) {
        this.activity = activity;
    }

    protected Activity getActivity(){
        return activity;
    }

    protected Context getContext() {
        return activity;
    }

    /**
     * 读取manifest meteData 数据<br>
     * CH_APP_ID<br>
     * CH_APP_KEY
     *
     * @param context 上下文
     * @param pkg 包名
     */
    private void readMeteData(Context context, String pkg) throws PackageManager.NameNotFoundException {
        // A missing or non-numeric FJD_AppID makes Integer.valueOf throw NumberFormatException,
        // and an id of 0 or an empty key throws FjdException. FjdException is unchecked, since it
        // is not declared, so both reach loadDataFromResource, which only logs them.
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                pkg, PackageManager.GET_META_DATA);
        int app = Integer.valueOf(String.valueOf(appInfo.metaData.get(CH_APP_ID)));
        String key = String.valueOf(appInfo.metaData.get(CH_APP_KEY));
        if (app == 0 || TextUtils.isEmpty(key)) {
            throw new FjdException("Should configure AndroidManifest meteData <CH_AppID> and <CH_AppKey>");
        }
        // The key and id are stored only after both checks pass.
        SdkSession.getInstance().setAppKey(key);
        SdkSession.getInstance().setAppId(app);
	    LogUtil.debugLog(TAG, "read MeteData,"+CH_APP_ID+":" + app);
    }

    /**
     * 保存获取的设备ID
     * @param deviceNo 设备号
     * @param app_id 游戏id
     */
    private void saveDeviceoNo(String deviceNo, int app_id) {
    	if (InitRequestApi.active(deviceNo)) {
		    FileUtil.saveDeviceFilePath(getContext(), deviceNo, app_id);
	    }
	    FileUtil.saveDeviceFilePath(getContext(), deviceNo, app_id);
    }

    /**
     * 获取手机mac地址,保存到SDKSession
     */
    protected void saveMac() {
        // A null result from getMac leaves the session's MAC untouched rather than writing null.
        String mac = getMac();
        if (!TextUtils.isEmpty(mac)) {
        	SdkSession.getInstance().setMac(mac);
        }
    }
    
    /**
     * Tries four DeviceUtil sources in order and returns the first non-empty value, or null when
     * all four are empty.
     */
    private String getMac(){//取mac
    	String mac = DeviceUtil.getMac1(activity);
    	if(!TextUtils.isEmpty(mac)){
    		return  mac;
    	}
    	mac = DeviceUtil.getMac2();
    	if(!TextUtils.isEmpty(mac)){
    		return  mac;
    	}
    	mac = DeviceUtil.getMac3();
    	if(!TextUtils.isEmpty(mac)){
    		return  mac;
    	}
    	mac = DeviceUtil.getMac4();
    	if(!TextUtils.isEmpty(mac)){
    		return  mac;
    	}
    	return null;
    }

    /**
     * 读取平台在游戏中添加的数据到SdkSession
     */
    protected void loadDataFromResource() {
    	String pkg = getContext().getPackageName();
    	try {
			// Any failure is logged and swallowed, so load() goes on to the next steps.
			readMeteData(getContext(), pkg);
		}catch(Exception e){
			LogUtil.errorLog(TAG, "loadDataFromResource:" + e.getMessage() + "," + e.toString());
		}
    }

    /**
     * 读取本地设备号, 没有则生成并保存, 最后存入SdkSession<br>
     * @see #saveDeviceoNo(String, int)
     */
    protected void getDeviceNo() {
    	int appid = SdkSession.getInstance().getAppId();
    	// The device file is keyed by app id, so this must run after loadDataFromResource. A
    	// stored value is reused as is; otherwise a new number is generated and saved before it is
    	// put in the session.
    	String deviceNo = FileUtil.readDeviceFile(getContext(), appid);
    	if(TextUtils.isEmpty(deviceNo)){
			deviceNo = DeviceUtil.getDeviceNo(getContext());
			saveDeviceoNo(deviceNo, appid);
    	}
        SdkSession.getInstance().setDeviceNo(deviceNo);
	    LogUtil.debugLog(TAG, "deviceNo:"+deviceNo);

    }

    /**
     * 解压内置的本地html包, 结果存入htmlHandleState
     */
    protected void handleHtml() {
        HtmlHandle htmlHandle = new HtmlHandle(getContext());
        // When no copy is needed the state keeps its initial 0, so onPostExecute shows no warning.
        if (htmlHandle.needCopyHtmlZip()) {
            htmlHandleState = htmlHandle.copyAssetHtml();
        }
    }

    /**
     * 获取本地保存的用户信息
     */
    protected void getUserList() {
        List<LoginUserInfo> users = UserDBHelper.getUserList(getContext());
        SdkSession.getInstance().saveUserList(users);
    }

    @Override
    public void onPostExecute(Object obj) {
        // A finishing activity gets no toast.
        if (activity.isFinishing()){
            return;
        }

        if (htmlHandleState == HtmlHandle.ERROR_NO_SPACE) {
            CWToast.show(getContext(), "当前存储空间不足,可能引起运行不正常");
        }

    }

}

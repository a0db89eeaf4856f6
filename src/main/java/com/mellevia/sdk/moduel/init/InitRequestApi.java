/*
 * Static HTTP calls made during start-up and for document lookups, each through HttpClient with a
 * 6000 timeout. initSdk and getKefuInfo wait for their response and copy chosen JSON fields into
 * DataStorage or SdkSession. getDocInfo sends the app id, both stored channels and the SDK
 * version, and hands the JSON to the caller's listener.
 */
package com.mellevia.sdk.moduel.init;

import android.content.Context;

import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.http.RequestSyncResult;
import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;

import org.json.JSONObject;

public class InitRequestApi {
    /**
     * 激活上报
     *
     * @return 请求是否成功
     */
    public static boolean initSdk(boolean hasAccount) {
        Context context = SdkSession.getInstance().getAppContext();
        Params rp = new Params();
        rp.setTimeOut(6000);
        rp.setPassportUrl("active/device");
        RequestSyncResult r = HttpClient.postSyncJson(rp);
        // A successful request returns true even when data is null or lacks server_device_no; only
        // a failed request gives false.
        if (r.isSuccess()) {
            JSONObject data = (JSONObject) r.data;
            if (data != null)
                if (data.has("server_device_no")) {
                    try {
                        // A getString failure is printed and swallowed, and no device number is
                        // saved.
                        DataStorage.saveServerDeviceNo(context, data.getString("server_device_no"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            return true;
        }
        return false;
    }

    public static boolean active(String deviceNo) {
        return true;
    }

    public static void getDocInfo(IRequestListener<JSONObject> listener) {
        Params params = new Params(true);
        params.setTimeOut(6000);
        params.setPassportUrl("doc");
        params.setKV("app_id", SdkSession.getInstance().getAppId());
        // Sends the two channel values that InitMgr.readPlanID stores in DataStorage.
        params.setKV("ch_id", DataStorage.getChannel(SdkSession.getInstance().getAppContext()));
        params.setKV("jrttch", DataStorage.getChannelToutiao(SdkSession.getInstance().getAppContext()));
        params.setKV("v", SdkSession.getInstance().getSdkVersion());
        HttpClient.postGetJson(params, listener);
    }

	public static void getKefuInfo(){
		Params params = new Params();
		params.setTimeOut(6000);
		params.setPassportUrl("kefu");
		RequestSyncResult r = HttpClient.postSyncJson(params);
		if(r.isSuccess()) {
			JSONObject data = (JSONObject) r.data;
			// Each field is copied only when present. A null data or a failing getString jumps to
			// the catch and leaves the remaining fields unset.
			try {
				if (data.has("qq"))
					SdkSession.getInstance().setQq(data.getString("qq"));
				if (data.has("gzh"))
					SdkSession.getInstance().setGzh(data.getString("gzh"));
				if (data.has("link"))
					SdkSession.getInstance().setLink(data.getString("link"));
				if (data.has("qrcode"))
					SdkSession.getInstance().setQrcode(data.getString("qrcode"));
				if (data.has("xcx_urllink"))
					SdkSession.getInstance().setXcxUrl(data.getString("xcx_urllink"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

/*
 * Collects one request's URL, timeout in milliseconds and a map of string form fields. Unless the
 * boolean constructor is given true, construction fills the map with app, channel, SDK and device
 * identifiers. These come from SdkSession, DataStorage, Build and system settings. Optional
 * setters add token, server, source and role fields on request. setPassportUrl and setPayUrl join
 * a path onto a base that a system property can replace.
 */
package com.mellevia.sdk.http;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.game.RoleInfo;
import com.mellevia.sdk.moduel.init.SourceInfo;
import com.mellevia.sdk.utils.AndroidEmulatorChecker;
import com.mellevia.sdk.utils.DeviceUtil;
import com.mellevia.sdk.utils.SpUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * <p>
 * 封装请求服务器参数类
 * <p>
 * <pre>{@code
 *
 * Params params = new Params();
 * params.setUrl("");
 * params.setTimeOut(8 * 1000);
 * params.setKV("name", "john");
 * }</pre>
 */
public class Params {

    private String url;
    /**
     * Milliseconds; 8000 gives an 8-second timeout unless setTimeOut changes it.
     */
    private int timeOut = 8000;
    /**
     * getData returns this same map, so later setKV or clearSn calls change what a caller already
     * holds.
     */
    private Map<String, String> dataMap;
    private SdkSession session;

    public Params() {
        this.dataMap = new HashMap<>();
        session = SdkSession.getInstance();
        setDefault();
    }

    /**
     * Passing true skips setDefault and leaves the map empty. Passing false behaves like the
     * no-arg constructor.
     */
    public Params(boolean withoutDefaults) {
        dataMap = new HashMap<>();
        session = SdkSession.getInstance();
        if (!withoutDefaults) {
            setDefault();
        }
    }

    /**
     * Fields are written in a fixed order, and a later setKV with the same key replaces the
     * earlier value.
     */
    private void setDefault() {
        setKV("app_id", session.getAppId());
        setKV("ch_id", DataStorage.getChannel(session.getAppContext()));
        setKV("jrttch", DataStorage.getChannelToutiao(session.getAppContext()));
        setKV("v", session.getSdkVersion());
        setKV("mac", session.getMac());
        String imei = DeviceUtil.getImei(session.getAppContext());
        // An IMEI that is empty or reads "null" in any case is sent as "".
        setKV("imei", TextUtils.isEmpty(imei) || "null".equals(imei.toLowerCase()) ? "" : imei);
        // "0" marks a detected emulator and "1" a real device.
        setKV("is_real_machine", AndroidEmulatorChecker.isAndroidEmulator() ? "0" : "1");
        setKV("device", Build.BRAND + "," + Build.MODEL);
        setKV("os_ver", Build.VERSION.RELEASE);
        setKV("server_device_no", DataStorage.getServerDeviceNo(session.getAppContext()));
        try {
            String androidId = Settings.Secure.getString(session.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            // The string join turns a null ID into the text "null". Any exception here leaves
            // android_id unset rather than aborting construction.
            setKV("android_id", "" + androidId);
        } catch (Exception e) {
        }
        this.setLocalId();
    }

    /**
     * 账号相关
     *
     * @param url
     */
    public void setPassportUrl(String url) {
        // With the property unset, path "login" becomes the default base followed by "login".
        this.url = System.getProperty("fjd.passport.url", "https://api.sdk.example/an/") + url;
    }

    /**
     * 支付相关
     *
     * @param url
     */
    public void setPayUrl(String url) {
        this.url = System.getProperty("fjd.pay.url", "https://pay.sdk.example/") + url;
    }

    // 设项目自定义url
    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setKV(String key, String value) {
        // A null or empty value is stored as "", so no entry in the map is ever null.
        dataMap.put(key, TextUtils.isEmpty(value) ? "" : value);
    }

    public void setKV(String key, int value) {
        setKV(key, String.valueOf(value));
    }

    public Map<String, String> getData() {
        return dataMap;
    }

    /**
     * user id token
     */
    public void setTokenID() {
        setKV("token", session.getToken());
        setKV("uid", session.getCurrentUserId());
    }

    public void setDeviceNo() {
        setKV("dn", session.getDeviceNo());
    }

    public void setPlatformId() {
        setKV("pf", session.getPlatformId());
    }

    public void setServerId() {
        RoleInfo info = SdkSession.getInstance().getGameInfo();
        String serid = info != null ? info.serverID : null;
        // No role info, or no server ID, sends "0".
        setKV("si", serid == null ? "0" : serid);
    }

    /**
     * The flags pick which fields get written. With no source info, sid is 0 and gv is "0". With
     * version 3 and sourceId 12, both flags give sid "12" and gv "3".
     */
    public void setSourceInfo(boolean sid, boolean gv) {
        String version = null;
        int sourceid = 0;
        SourceInfo info = session.getSourceInfoEntry();
        if (info != null) {
            version = String.valueOf(info.version);
            sourceid = info.sourceId;
        }
        if (sid) {
            setKV("sid", sourceid);
        }
        if (gv) {
            setKV("gv", version == null ? "0" : version);
        }
    }

    public void setLongLatitude() {
    }

    /**
     * Needs the session to hold a RoleInfo, because its fields are read with no null check.
     */
    public void setGameInfo() {
        RoleInfo info = SdkSession.getInstance().getGameInfo();
        setKV("role_id", info.roleId);
        setKV("role_name", info.roleName);
        setKV("server_id", info.serverID);
        setKV("server_name", info.serverName);
        setKV("diamonds", info.diamonds);
        setKV("level", info.roleLevel);
        setKV("amount", info.amount); // 角色充值金额
        setKV("power", info.power);// 上报战力
        setKV("online", info.online);   //在线时长
        setKV("ext", info.ext);
    }

    public void clearSn() {
        // Only a caller ever sets "sn"; setDefault does not add it.
        dataMap.remove("sn");
    }

    public void setLocalId() {
        Context context = session.getAppContext();
        String simSerialNumber = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            getUniqueId();
            // If the telephony lookup throws, ssn stays ""; a null serial number is sent as the
            // text "null".
            simSerialNumber = "" + telephonyManager.getSimSerialNumber();

        } catch (Exception e) {
        }

        // udid is the UUID stored on the device, so it stays the same across requests.
        setKV("udid", getUUID(context));
        setKV("ssn", simSerialNumber);
        setKV("oaid_old", session.getOaid() == null ? "" : session.getOaid());
        setKV("oaid", session.getThirdOaid() == null ? "" : session.getThirdOaid());
    }

    /**
     * 本地保存的UUID
     *
     * @param context
     * @return
     */
    private String getUUID(Context context) {
        // The UUID is created once and kept under "DeviceId". Every later call returns it until
        // the stored value is cleared.
        String uuid = SpUtil.getString(context, "DeviceId", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SpUtil.putString(context, "DeviceId", uuid);
        }
        return uuid;
    }

    /**
     * 获取最佳的唯一id
     *
     * @return
     */
    private String getUniqueId() {
        Context context = session.getAppContext();
        String uniqueId = "";

        String imei = DeviceUtil.getImei(context);
        if (!TextUtils.isEmpty(imei)) {
            String low = imei.toLowerCase();
            if (!("unknown".equals(low) || "null".equals(low) || imei.length() < 10)) {
                uniqueId = imei;
            }
        }

        if (TextUtils.isEmpty(uniqueId)) {
            String serial = Build.SERIAL;
            if (!TextUtils.isEmpty(serial)) {
                String low = serial.toLowerCase();
                if (!("unknown".equals(low) || "null".equals(low) || serial.length() < 6)) {
                    uniqueId = serial;
                }
            }
        }

        if (TextUtils.isEmpty(uniqueId)) {
            String id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(id)) {
                String low = id.toLowerCase();
                if (!("unknown".equals(low) || "null".equals(low) || id.length() < 6)) {
                      uniqueId = id;
                }
            }
        }

        if (TextUtils.isEmpty(uniqueId)) {
            uniqueId = getUUID(context);
        }
        return uniqueId;
    }
}

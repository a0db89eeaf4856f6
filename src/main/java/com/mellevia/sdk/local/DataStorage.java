/*
 * Static getters and setters that keep SDK state in SpUtil key-value storage, one fixed key per
 * item. Stored items include the floating-button position, once-a-day bound tips, ad picture data,
 * the last pay type and a capped pay count. Others are update info, channels, the server device
 * number, HTML package times, OAIDs, an order ID and first-start and consent flags. Each read
 * supplies its own default, used when nothing is stored yet.
 */
package com.mellevia.sdk.local;

import android.content.Context;

import com.mellevia.sdk.moduel.login.LoginUserInfo;
import com.mellevia.sdk.utils.SpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 数据持久化类
 *
 */
public class DataStorage {

    private static final String KEY_IMEI = "imei_";

    private static final String KEY_BOUDN_TIPS_TIME = "bound_tips_time";

    private static final String KEY_FIRST_SHOW_FLOAT_TIP = "ft_";

    public static final String KEY_READ_OLD_INFO = "old_";

    public static final String KEY_FLOAT_X = "fx_";
    public static final String KEY_FLOAT_Y = "fy_";
    public static final String KEY_FLOAT_IS_LEFT = "fil_";

    private static final String KEY_AD_PIC_URL = "ad_url_";
    private static final String KEY_AD_PIC_LINK = "ad_link_";
    private static final String KEY_AD_PIC_TIME = "ad_time_";

    private static final String KEY_LAST_PAY_TYPE = "pt_";
    private static final String KEY_AUTH_PAY = "auth_pay_";

    private static final String KEY_UPDATE_VERSION = "update_version_"; // 更新的版本号
    private static final String KEY_UPDATE_URL = "update_url_"; // 更新的下载链接
    private static final String KEY_UPDATE_CONTENT = "update_content_"; // 更新的文案内容
    private static final String KEY_UPDATE_FORCE = "update_force_"; // 是否更新游戏

    private static final String KEY_HTML_UPDATE = "html_";

    private static final String KEY_SERVER_DEVICE_NO = "server_device_no"; // 服务器设备号
    private static final String KEY_CHANNEL = "game_channel"; // 渠道号
    private static final String KEY_CHANNEL_TOUTIAO = "game_channel_toutiao"; // 头条渠道号
    private static final String KEY_REGISTLOGIN = "tt_registLogin";


    /**
     * A day-only pattern, so bound-tip checks compare calendar days in the default time zone.
     */
    private static final SimpleDateFormat formart = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * True only when the date saved for this key equals today's formatted date. A tip saved on an
     * earlier day, or never saved, returns false.
     */
    public static boolean isBoundTiped(Context context, String key) {
        // The caller's key is appended to the prefix, so each key keeps its own date.
        String str = SpUtil.getString(context, KEY_BOUDN_TIPS_TIME + key, "");
        if (formart.format(new Date()).equals(str)) {
            return true;
        }
        return false;
    }

    public static void saveBoundTipTime(Context context, String key) {
        SpUtil.putString(context, KEY_BOUDN_TIPS_TIME + key, formart.format(new Date()));
    }

    public static boolean hasShownFloatTip(Context context) {
        return SpUtil.getBoolean(context, KEY_FIRST_SHOW_FLOAT_TIP, false);
    }

    public static void setFloatTipShowStatus(Context context, boolean done) {
        SpUtil.putBoolean(context, KEY_FIRST_SHOW_FLOAT_TIP, done);
    }

    public static boolean isOldInfoReaded(Context context) {
        return SpUtil.getBoolean(context, KEY_READ_OLD_INFO, false);
    }

    public static void oldInfoReaded(Context context) {
        SpUtil.putBoolean(context, KEY_READ_OLD_INFO, true);
    }

    public static boolean isFloatLeft(Context context) {
        // With no stored position, the button counts as on the left.
        return SpUtil.getBoolean(context, KEY_FLOAT_IS_LEFT, true);
    }

    public static int getFloatX(Context context) {
        return SpUtil.getInt(context, KEY_FLOAT_X, 0);
    }

    public static int getFloatY(Context context, int y) {
        // The caller supplies the default Y, which is used until saveFloatPosition stores one.
        return SpUtil.getInt(context, KEY_FLOAT_Y, y);
    }

    /**
     * All three values are written together, so later reads come from the same save.
     */
    public static void saveFloatPosition(Context context, boolean left, int x, int y) {
        SpUtil.putBoolean(context, KEY_FLOAT_IS_LEFT, left);
        SpUtil.putInt(context, KEY_FLOAT_X, x);
        SpUtil.putInt(context, KEY_FLOAT_Y, y);
    }

    public static long getAdPicLastUpdateTime(Context context) {
        // 0 means the ad picture has never been saved.
        return SpUtil.getLong(context, KEY_AD_PIC_TIME, 0);
    }

    public static void saveAdPicUpdateTime(Context context) {
        long time = System.currentTimeMillis();
        SpUtil.putLong(context, KEY_AD_PIC_TIME, time);
    }

    public static String getAdPicUrl(Context context) {
        // null, not "", signals that no ad URL or link is stored.
        return SpUtil.getString(context, KEY_AD_PIC_URL, null);
    }

    public static void saveAdPicUrl(Context context, String url) {
        SpUtil.putString(context, KEY_AD_PIC_URL, url);
    }

    public static String getAdPicLink(Context context) {
        return SpUtil.getString(context, KEY_AD_PIC_LINK, null);
    }

    public static void saveAdPicLink(Context context, String url) {
        SpUtil.putString(context, KEY_AD_PIC_LINK, url);
    }

    public static int getLastPayType(Context context, int value) {
        // The caller's value is the fallback until a pay type is saved.
        return SpUtil.getInt(context, KEY_LAST_PAY_TYPE, value);
    }

    public static void saveLastPayType(Context context, int type) {
        SpUtil.putInt(context, KEY_LAST_PAY_TYPE, type);
    }

    public static int getPayCount(Context context) {
        return SpUtil.getInt(context, KEY_AUTH_PAY, 0);
    }

    /**
     * Counts up to a cap of 2: a stored 0 becomes 1 and 1 becomes 2, while 2 or more is left as it
     * is.
     */
    public static void savePayCount(Context context) {
        int num = getPayCount(context);
        if (num > 1) {
            return;
        }
        SpUtil.putInt(context, KEY_AUTH_PAY, num + 1);
    }

    public static float getUpdateVersion(Context context) {
        // Stored as a float; 0 means no update version has been recorded.
        return SpUtil.getFloat(context, KEY_UPDATE_VERSION, 0);
    }

    public static void saveUpdateVersion(Context context, float version) {
        SpUtil.putFloat(context, KEY_UPDATE_VERSION, version);
    }

    public static String getUpdateUrl(Context context) {
        return SpUtil.getString(context, KEY_UPDATE_URL, "");
    }

    public static void saveUpdateUrl(Context context, String url) {
        SpUtil.putString(context, KEY_UPDATE_URL, url);
    }

    public static int getUpdateForce(Context context) {
        // An int flag with 0 as the default when none is stored.
        return SpUtil.getInt(context, KEY_UPDATE_FORCE, 0);
    }

    public static void saveUpdateForce(Context context, int flag) {
        SpUtil.putInt(context, KEY_UPDATE_FORCE, flag);
    }

    public static String getUpdateContent(Context context) {
        return SpUtil.getString(context, KEY_UPDATE_CONTENT, "");
    }

    public static void saveUpdateContent(Context context, String content) {
        SpUtil.putString(context, KEY_UPDATE_CONTENT, content);
    }

    public static boolean isIMEIActived(Context context) {
        // False until IMEIActived writes true, and no method here resets it.
        return SpUtil.getBoolean(context, KEY_IMEI, false);
    }

    public static void IMEIActived(Context context) {
        SpUtil.putBoolean(context, KEY_IMEI, true);
    }

    public static String getServerDeviceNo(Context context) {
        return SpUtil.getString(context, KEY_SERVER_DEVICE_NO, "");
    }

    public static void saveServerDeviceNo(Context context, String serverDeviceNo) {
        SpUtil.putString(context, KEY_SERVER_DEVICE_NO, serverDeviceNo);
    }

    public static void saveChannel(Context context, String channel) {
        SpUtil.putString(context, KEY_CHANNEL, channel);
    }

    public static String getChannel(Context context) {
        // The channel defaults to "0", while the other channel defaults to "".
        return SpUtil.getString(context, KEY_CHANNEL, "0");
    }

    public static void saveChannelToutiao(Context context, String channel) {
        SpUtil.putString(context, KEY_CHANNEL_TOUTIAO, channel);
    }

    public static String getChannelToutiao(Context context) {
        return SpUtil.getString(context, KEY_CHANNEL_TOUTIAO, "");
    }

    /**
     * 获取本地html包的更新时间
     *
     * @param context
     * @return
     */
    public static long getHtmlLastUpdateTime(Context context, String htmlName) {
        // The HTML name is added to the key, so each package keeps its own timestamp; 0 means it
        // was never saved.
        return SpUtil.getLong(context, KEY_HTML_UPDATE + htmlName, 0);
    }

    /**
     * 保存本地html更新时间
     *
     * @param context
     * @param htmlName
     */
    public static void saveHtmlUpdateTime(Context context, String htmlName) {
        long mill = System.currentTimeMillis();
        SpUtil.putLong(context, KEY_HTML_UPDATE + htmlName, mill);
    }

    /**
     * 获取已经选择的账号列表
     *
     * @return
     */
    private static List<String> getUserList() {
        // Returns the session's usernames in list order. It returns null when the list is null or
        // empty, never an empty list.
        List<LoginUserInfo> users = SdkSession.getInstance().getUserList();
        if (users != null && users.size() > 0) {
            List<String> names = new ArrayList<>();
            for (LoginUserInfo info : users) {
                names.add(info.userName);
            }
            return names;
        }
        return null;
    }

    public static void saveOaid(Context context, String oaid){
        SpUtil.putString(context, "device_oaid", oaid);
    }

    public static String readOaid(Context context){
       // Both OAID reads default to "", so a missing value and a stored empty one look the same.
       return SpUtil.getString(context, "device_oaid", "");
    }

    public static void saveThirdOaid(Context context, String oaid){
        SpUtil.putString(context, "device_third_oaid", oaid);
    }

    public static String readThirdOaid(Context context){
        return SpUtil.getString(context, "device_third_oaid", "");
    }

    public static void saveOrderId(Context context, String orderid){
        SpUtil.putString(context, "order_id", orderid);
    }

    public static String readOrderid(Context context){
        // Only one order ID is kept; each save overwrites the one before.
        return SpUtil.getString(context, "order_id", "");
    }

    public static void saveIsFirstStartApp(Context context){
        // Stores false: readIsFirstStartApp returns true only while nothing is stored.
        SpUtil.putBoolean(context, "isfirstStartApp", false);
    }

    public static boolean readIsFirstStartApp(Context context){
        // Defaults to true, so the first read on a new install reports a first start.
        return SpUtil.getBoolean(context, "isfirstStartApp", true);
    }

    public static void saveIsAgreeStartApp(Context context){
        SpUtil.putBoolean(context, "isAgreeStartApp", true);
    }

    public static boolean readIsAgreeStartApp(Context context){
        // Stays false until saveIsAgreeStartApp runs; no method here sets it back.
        return SpUtil.getBoolean(context, "isAgreeStartApp", false);
    }

}

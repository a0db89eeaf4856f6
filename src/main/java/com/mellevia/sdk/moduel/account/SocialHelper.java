/*
 * Builds scheme URLs for a QQ chat, a QQ group join and WeChat and fires each as an ACTION_VIEW
 * intent through openUrl, which turns any launch exception into false. getMosaicPhone is separate
 * string masking.
 */
package com.mellevia.sdk.moduel.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens QQ, a QQ group or WeChat through their URL schemes, and masks phone numbers.
 */
public class SocialHelper {

    /**
     * Opens a QQ chat with the number. False when no app handles the scheme.
     */
    public static boolean callQQ(Activity activity, String qq) {
        // The number is inserted as given, without URL encoding.
        return openUrl(activity, "mqqwpa://im/chat?chat_type=wpa&uin=" + qq + "&version=1");
    }

    /**
     * Joins the QQ group whose key is given. False when no app handles the scheme.
     */
    public static boolean callQQClub(Activity activity, String key) {
        // The nested address is already percent-encoded, and the key is appended after it
        // unencoded.
        return openUrl(activity, "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key);
    }

    /**
     * Opens the WeChat app. False when no app handles the scheme.
     */
    public static boolean getWechatApi(Activity activity) {
        return openUrl(activity, "weixin://");
    }

    /**
     * Hides the middle four digits, e.g. 13812341234 gives 138****1234. Numbers shorter than
     * seven characters come back unchanged.
     */
    public static String getMosaicPhone(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        // Exactly seven characters leave nothing after the mask: 1234567 gives 123****.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    private static boolean openUrl(Activity activity, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

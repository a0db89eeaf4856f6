/*
 * Builds a multi-line text of SDK and game details and shows it as a toast through CWToast.
 * showMsg reads the SDK version, app id and app key from the SdkSession singleton, the package
 * name from the context, and the version name and code from getPackageInfo. getPackageInfo catches
 * any lookup exception and returns null, in which case the two version lines are left out. The
 * three source lines are likewise dropped when the session holds no SourceInfo.
 */
package com.mellevia.sdk.moduel.logout;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.init.SourceInfo;
import com.mellevia.sdk.widget.CWToast;

/**
 * 隐藏彩蛋
 */
public class EggHelper {

    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            PackageManager pm = context.getPackageManager();
            packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageInfo;
    }

    /**
     * 展示信息
     */
    public static void showMsg(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        final SdkSession sdkSession = SdkSession.getInstance();
        stringBuilder.append("sdk版本(Juhe):" + sdkSession.getSdkVersion());
        stringBuilder.append("\n游戏包名:" + context.getPackageName());
        final PackageInfo packageInfo = getPackageInfo(context);
        // Missing package info only drops the version lines; the remaining lines are still
        // appended and shown.
        if (packageInfo != null) {
            stringBuilder.append("\n游戏版本Name:" + packageInfo.versionName);
            stringBuilder.append("\n游戏版本Code:" + packageInfo.versionCode);
        }
        final SourceInfo sourceEntry = sdkSession.getSourceInfoEntry();
        if (sourceEntry != null) {
            stringBuilder.append("\nSourceId:" + sourceEntry.sourceId);
            stringBuilder.append("\nUserId:" + sourceEntry.userId);
            stringBuilder.append("\nSourceVersion:" + sourceEntry.version);
        }
        stringBuilder.append("\nAppId:" + sdkSession.getAppId());
        stringBuilder.append("\nAppKey:" + sdkSession.getAppKey());
        CWToast.show(context, stringBuilder.toString());
    }
}

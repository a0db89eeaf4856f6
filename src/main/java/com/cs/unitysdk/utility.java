/*
 * Decides whether the screen has a display cutout for the activity held in SdkManager.activity.
 * IsDisplayCutout tries several device-specific probes first: reflection, a system property and a
 * system feature. It then checks the platform DisplayCutout insets on API 28+, and last a
 * status-bar height threshold. Each probe returns false or 0 rather than throwing when its API is
 * absent.
 */
package com.cs.unitysdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class utility {

    public static boolean IsDisplayCutout() {
        Activity act = SdkManager.activity;
        if (act == null) {
            return false;
        }

        // A positive first probe counts only when the platform insets also report a cutout; if
        // they do not, the method returns false without trying the remaining checks.
        if (hasNotchAtVivo(act)) {
            if (isAndroidP(act)) {
                return true;
            }
        } else if (getInt("ro.miui.notch", act) == 1) { // 小米
            return true;
        } else if (hasNotchAtHuawei(act)) {     //华为判断
            return true;
        } else if (hasNotchAtOPPO(act)) {       //OPPO判断
            return true;
        } else if (isAndroidP(act)) {
            return true;
        } else if (getBarHeight(act) >= 80 / 3f * act.getResources().getDisplayMetrics().density) { // 80 px at xxhdpi (3x)
            return true;
        }

        return false;
    }

    private static boolean isXiaomi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    private static int getInt(String key, Activity act) {
        int result = 0;
        // The property is read only when the manufacturer check matches; on other devices, or when
        // any reflective step fails, the result stays 0.
        if (isXiaomi()) {
            try {
                ClassLoader classLoader = act.getClassLoader();
                @SuppressWarnings("rawtypes") Class systemProperties = classLoader.loadClass("android.os.SystemProperties");
                //参数类型
                @SuppressWarnings("rawtypes") Class[] paramTypes = {String.class, int.class};
                Method getInt = systemProperties.getMethod("getInt", paramTypes);
                //参数
                Object[] params = {key, 0};
                // Calls the hidden SystemProperties.getInt(key, 0) statically, so an unset
                // property also yields 0.
                result = (Integer) getInt.invoke(systemProperties, params);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    //获取华为是否有刘海
    private static boolean hasNotchAtHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            // Any Throwable, including a missing class or method, gives false.
            ret = (boolean) get.invoke(hwNotchSizeUtil);
        } catch (Throwable e) {
            //直接抓到 Throwable
            ret = false;
            return ret;
        }
        return ret;
    }

    //获取OPPO是否有刘海
    private static boolean hasNotchAtOPPO(Context context) {
        // Relies on a declared system feature instead of reflection.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    //获取VIVO是否有刘海
    private static boolean hasNotchAtVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            // The constant is passed as the mask argument; any Throwable from loading or invoking
            // gives false.
            ret = (boolean) get.invoke(ftFeature, VIVO_NOTCH);
        } catch (Throwable e) {
            ret = false;
        }
        return ret;
    }    //FtFeature.isFeatureSupport(int mask)其中成员变量//VIVO_NOTCH = 0x00000020;//是否有刘海//VIVO_FILLET = 0x00000008;//是否有圆角

    /**
     * Android P刘海屏判断
     *
     * @return 是否刘海屏
     */
    private static boolean isAndroidP(Activity activity) {
        boolean ret = false;
        //从 android.os.Build.VERSION_CODES.P 28开始支持
        View decorView = activity.getWindow().getDecorView();
        if (decorView != null) {
            // Below API 28, or when the root insets are null, the result stays false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //decorView.getRootWindowInsets() 在 Activity Create时调用可能为null,建议在可见时调用
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                if (windowInsets != null) {
                    DisplayCutout cutout = windowInsets.getDisplayCutout();
                    if (cutout != null) {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    private static final int VIVO_NOTCH = 0x00000020;//是否有刘海
    private static final int VIVO_FILLET = 0x00000008;//是否有圆角

    private static int getBarHeight(Activity act) {
        int statusBarHeight = 0;
        //获取status_bar_height资源的ID
        int statusBarHeightId = act.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 for a missing resource, leaving the height at 0, which never
        // reaches the threshold in IsDisplayCutout.
        if (statusBarHeightId > 0) {
            //根据资源ID获取响应的尺寸值
            statusBarHeight = act.getResources().getDimensionPixelSize(statusBarHeightId);
        }
        return statusBarHeight;
    }

}

/*
 * Device and environment probes. The identifier readers return null instead of throwing when a
 * value is unavailable. The MAC address has four independent sources (WifiManager, wlan0 by name,
 * the sysfs file and the first interface with an address), so a caller can fall back from one to
 * the next. The class also produces random device numbers, digit strings and user names, and hides
 * the soft keyboard.
 */
package com.mellevia.sdk.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Random;
import java.util.UUID;

public class DeviceUtil {

    /** What Android reports instead of the real MAC since 6.0. */
    private static final String FAKE_MAC = "02:00:00:00:00:00";

    /**
     * One shared generator, so calls in quick succession do not reuse a seed.
     */
    private static final Random RANDOM = new Random();

    /**
     * The IMEI, or null when it cannot be read (no READ_PHONE_STATE, or Android 10+ where apps
     * may no longer read it).
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId throws SecurityException without the permission. The catch turns that,
            // and a null telephony service, into null.
            return tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A new random device number (a UUID without dashes).
     */
    public static String getDeviceNo(Context context) {
        // A new value on every call, 32 hex characters. Nothing is stored here, so it stays the
        // same across launches only if the caller saves it, for example through
        // FileUtil.saveDeviceFilePath.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * MAC from WifiManager. Null when unavailable or when only the placeholder is reported.
     */
    public static String getMac1(Context context) {
        try {
            // The application context is used because a WifiManager taken from an Activity context
            // can hold on to that Activity on older Android versions.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return FAKE_MAC.equals(mac) ? null : mac;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * MAC of the wlan0 interface from NetworkInterface.
     */
    public static String getMac2() {
        try {
            NetworkInterface nif = NetworkInterface.getByName("wlan0");
            // No wlan0 interface gives null, and so does an interface without a hardware address,
            // through formatMac.
            return nif == null ? null : formatMac(nif.getHardwareAddress());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * MAC of wlan0 read from sysfs.
     */
    public static String getMac3() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"));
            String line = reader.readLine();
            // Only the first line is read, and trim drops surrounding whitespace.
            return line == null ? null : line.trim();
        } catch (Exception e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    // A failed close is swallowed so it never replaces the value already read.
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * MAC of the first interface that has a hardware address.
     */
    public static String getMac4() {
        try {
            // Any exception ends the scan with null. One example is getNetworkInterfaces returning
            // null, which makes Collections.list throw.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String mac = formatMac(nif.getHardwareAddress());
                if (mac != null) {
                    return mac;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Null or empty input gives null, so callers can treat it like a missing address. The bytes
     * 0x0A, 0xB1 give 0a:b1.
     */
    private static String formatMac(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // A separator goes before every byte except the first.
            if (sb.length() > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * The SIM operator as MCC+MNC (e.g. "46000"); empty when there is no SIM.
     */
    public static String getOperators(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Unlike getImei this has no try, so failures reach the caller.
        return tm.getSimOperator();
    }

    /**
     * Six random digits, as a String.
     */
    public static String getRandomSixNum() {
        // %06d keeps leading zeros, so 42 becomes 000042. The result is always six characters,
        // from 000000 to 999999.
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    /**
     * "fjd" plus six random digits: 9 characters, inside the 5-12 user-name rule and never a phone
     * number.
     */
    public static String getRandomUserName() {
        return "fjd" + getRandomSixNum();
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard even if it was shown explicitly. The view only supplies the
        // window token, so it must be attached to a window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}

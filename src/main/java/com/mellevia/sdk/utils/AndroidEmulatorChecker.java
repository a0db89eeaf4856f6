/*
 * Guesses whether the app runs on an emulator from system properties and the build's ABI list.
 * isAndroidEmulator returns true when the ARM ISA property reports x86, when the native bridge
 * library is libnb.so, or when any ABI list holds an exact "x86".
 */
package com.mellevia.sdk.utils;

import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

import java.util.Arrays;

public final class AndroidEmulatorChecker {

    public static final String UNKNOWN = "unknown";

    private AndroidEmulatorChecker() {
    }

    /**
     * Sorts a copy of the given array first, because binarySearch needs sorted input.
     */
    private static boolean binarySearch(String[] orderedStrings, String target) {
        orderedStrings = orderedStrings.clone();
        Arrays.sort(orderedStrings);
        return Arrays.binarySearch(orderedStrings, target) >= 0;
    }

    public static String getString(String key) {
        // An absent property yields "unknown", which matches neither "x86" nor "libnb.so", so it
        // counts as no emulator sign.
        return SystemProperties.get(key, UNKNOWN);
    }

    public static String[] getStringList(String key, String delimiter) {
        final String value = SystemProperties.get(key);
        // An empty property becomes an empty array instead of [""]; the delimiter is a regex, e.g.
        // "arm64-v8a,armeabi-v7a" splits into two entries.
        return value.isEmpty() ? new String[0] : value.split(delimiter);
    }

    public static boolean isAndroidEmulator() {
        // Short-circuits in order, so later property reads are skipped once a check succeeds.
        return isX86Cpu() || isSupportedNativeBridge() || isSupportX86CpuAbi();
    }

    private static boolean isSupportX86CpuAbi() {
        // Exact match only: a list holding just "x86_64" does not count.
        return binarySearch(getStringList("ro.product.cpu.abilist", ","), "x86")
                || binarySearch(Build.SUPPORTED_ABIS, "x86")
                || binarySearch(getStringList("ro.product.cpu.abilist32", ","), "x86")
                || binarySearch(getStringList("ro.product.cpu.abilist64", ","), "x86");
    }

    public static boolean isSupportedNativeBridge() {
        return TextUtils.equals("libnb.so", getString("ro.dalvik.vm.native.bridge"));
    }

    private static boolean isX86Cpu() {
        return TextUtils.equals("x86", getString("ro.dalvik.vm.isa.arm"));
    }
}

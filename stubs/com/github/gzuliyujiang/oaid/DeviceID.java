/*
 * Stand-in for the OAID library (com.github.gzuliyujiang.oaid) - not the real library; only the
 * members this project calls. It answers as a device without an OAID provider does: OAID not
 * supported, and an empty OAID.
 */
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public class DeviceID {

    public static boolean supportedOAID(Context context) {
        return false;
    }

    public static String getOAID() {
        return "";
    }
}

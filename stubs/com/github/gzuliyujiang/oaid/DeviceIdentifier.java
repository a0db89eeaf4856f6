/*
 * Stand-in for the OAID library (com.github.gzuliyujiang.oaid) - not the real library; only the
 * member this project calls. There is no OAID provider here, so registering fetches nothing.
 */
package com.github.gzuliyujiang.oaid;

import android.app.Application;

public class DeviceIdentifier {

    public static void register(Application application) {
        System.out.println("DeviceIdentifier register (no OAID provider)");
    }
}

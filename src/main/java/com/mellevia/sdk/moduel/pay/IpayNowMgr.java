/*
 * Static pay entry point taking an activity, an order ID and an amount.
 */
package com.mellevia.sdk.moduel.pay;

import android.app.Activity;

public class IpayNowMgr {

    public static void pay(final Activity context, String orderId, final float money) {
    }

}

/*
 * Three no-argument callbacks that a pay screen can invoke on a listener.
 */
package com.mellevia.sdk.moduel.pay;

public interface PayInfoEvent {

    void onCouponClick();

    void onTypeClick();

    void onSumbitClick();
}

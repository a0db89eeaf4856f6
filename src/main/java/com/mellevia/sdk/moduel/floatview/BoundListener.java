/*
 * Callback through which BoundDialog reports how a phone-binding attempt ended.
 */
package com.mellevia.sdk.moduel.floatview;

public interface BoundListener {
    void boundPhone(String phone);
}

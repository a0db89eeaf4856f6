/*
 * One no-argument hook fired once the account has changed.
 */
package com.mellevia.sdk.api;

/**
 * Called when an account switch is done and the game should log in again.
 */
public interface SwitchAccountCallBack {

    void finish();
}

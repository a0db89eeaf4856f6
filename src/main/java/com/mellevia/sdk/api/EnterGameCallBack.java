/*
 * Lets the game react to entering successfully or giving up.
 */
package com.mellevia.sdk.api;

/**
 * Result of FjdSdk.enterGame. exit comes from the cancel path of the retry dialog.
 */
public interface EnterGameCallBack {

    void success();

    void exit();
}

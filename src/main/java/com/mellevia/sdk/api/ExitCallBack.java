/*
 * A single hook the SDK invokes so the game can close.
 */
package com.mellevia.sdk.api;

/**
 * Called when the user confirms leaving the game.
 */
public interface ExitCallBack {

    void exit();
}

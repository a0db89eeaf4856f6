/*
 * Three login outcomes: signed in with name, uid and token; failure; exit.
 */
package com.mellevia.sdk.api;

/**
 * Result of FjdSdk.login.
 */
public interface LoginCallBack {

    void success(String userName, String uid, String token);

    void failed(String msg);

    void exit();
}

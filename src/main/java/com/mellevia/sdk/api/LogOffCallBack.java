/*
 * Reports logging off: success with the returned data, or failure.
 */
package com.mellevia.sdk.api;

/**
 * Result of FjdSdk.logOff. success receives the data the server returned.
 */
public interface LogOffCallBack {

    void success(String uid);

    void faild();
}

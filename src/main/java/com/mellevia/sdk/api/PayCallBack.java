/*
 * Two payment outcomes, each carrying a single string value.
 */
package com.mellevia.sdk.api;

/**
 * Result of FjdSdk.onlinePay. success receives the SDK order number.
 */
public interface PayCallBack {

    void success(String orderNo);

    void failed(String msg);
}

/*
 * Callback pair reporting whether real-name certification succeeded or was abandoned.
 */
package com.mellevia.sdk.moduel.pay;

/**
 * 实名认证回掉
 */
public interface CertificationListener {
    void success();

    void faild();
}

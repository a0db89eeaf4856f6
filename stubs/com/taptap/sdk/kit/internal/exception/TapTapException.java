/*
 * Stand-in for TapTap SDK kit (com.taptap.sdk.kit.internal.exception) - not the real library;
 * only the members this project calls.
 */
package com.taptap.sdk.kit.internal.exception;

public class TapTapException extends Exception {

    public TapTapException(String message) {
        super(message);
    }
}

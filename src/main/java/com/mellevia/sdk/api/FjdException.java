/*
 * Unchecked SDK exception whose no-argument form uses a fixed default message.
 */
package com.mellevia.sdk.api;

public class FjdException extends RuntimeException{

    private final static String DEFAULT_EXCEPTION = "cwsdk_exception";
    private static final long serialVersionUID = 1L;

    public FjdException() {
        super(DEFAULT_EXCEPTION);
    }

    public FjdException(String message) {
        super(message);
    }

}

/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) - not the real library; only the members this
 * project calls.
 * Base of the xUtils exceptions; a checked Exception, not an IOException.
 */
package com.lidroid.xutils.exception;

public class BaseException extends Exception {

    public BaseException(String message) {
        super(message);
    }

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }
}

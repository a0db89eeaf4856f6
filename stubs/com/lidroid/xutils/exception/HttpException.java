/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) - not the real library; only the members this
 * project calls.
 * A failed request: a non-2xx status (no cause), or a connection/IO failure whose cause is the
 * IOException (HttpClient.getExceptionMsg looks at the cause).
 */
package com.lidroid.xutils.exception;

public class HttpException extends BaseException {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}

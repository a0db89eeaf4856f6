/*
 * Holds the server's token-expiry code and the test comparing a reply's code against it; the
 * message is not consulted.
 */
package com.mellevia.sdk.http;

public class HttpConsts {

    /** Server code for an expired or invalid token. */
    public static final int TOKEN_INVALID = 401;

    /**
     * Whether a server reply means the token must be refreshed. Only the code decides.
     */
    public static boolean isTokenInvalid(int code, String msg) {
        return code == TOKEN_INVALID;
    }
}

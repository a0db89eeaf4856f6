/*
 * Stand-in for TapTap SDK login (com.taptap.sdk.login) - not the real library; only the member
 * this project calls.
 */
package com.taptap.sdk.login;

public class TapTapAccount {

    private final AccessToken accessToken;

    TapTapAccount(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}

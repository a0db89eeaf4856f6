/*
 * Stand-in for TapTap SDK login (com.taptap.sdk.login) - not the real library; only the members
 * this project calls. The kid and mac key of a TapTap authorisation.
 */
package com.taptap.sdk.login;

public class AccessToken {

    private final String kid;
    private final String macKey;

    AccessToken(String kid, String macKey) {
        this.kid = kid;
        this.macKey = macKey;
    }

    public String getKid() {
        return kid;
    }

    public String getMacKey() {
        return macKey;
    }
}

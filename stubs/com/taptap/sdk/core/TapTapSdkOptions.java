/*
 * Stand-in for TapTap SDK core (com.taptap.sdk.core) - not the real library; only the members
 * this project calls. The options of one TapTapSdk.init; the client id is what the stand-in
 * services answer with.
 */
package com.taptap.sdk.core;

public class TapTapSdkOptions {

    private final String clientId;
    private boolean enableLog;

    public TapTapSdkOptions(String clientId, String clientToken, int region) {
        this(clientId, clientToken, region, null, null, false);
    }

    /**
     * Only the client id is kept: the token, region, channel, game version and flag are dropped,
     * whereas the real options hold them.
     */
    public TapTapSdkOptions(String clientId, String clientToken, int region, String channel, String gameVersion,
                            boolean flag) {
        this.clientId = clientId;
    }

    /** TapLogger prints only when this is on (off until set). */
    public void setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
    }

    public String getClientId() {
        return clientId;
    }

    public boolean isEnableLog() {
        return enableLog;
    }
}

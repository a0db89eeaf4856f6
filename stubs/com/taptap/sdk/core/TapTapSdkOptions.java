/*
 * Stand-in for TapTap SDK core (com.taptap.sdk.core) - not the real library; only the members
 * this project calls. The options of one TapTapSdk.init; the client id is what the stand-in
 * services answer with.
 */
package com.taptap.sdk.core;

public class TapTapSdkOptions {

    private final String clientId;
    private final String clientToken;
    private final int region;
    private final String channel;
    private final String gameVersion;
    /** Sixth argument at LoginPhoneDialog's call (false there); its meaning is not known here, it is only kept. */
    private final boolean flag;
    private boolean enableLog;

    public TapTapSdkOptions(String clientId, String clientToken, int region) {
        this(clientId, clientToken, region, null, null, false);
    }

    public TapTapSdkOptions(String clientId, String clientToken, int region, String channel, String gameVersion,
                            boolean flag) {
        this.clientId = clientId;
        this.clientToken = clientToken;
        this.region = region;
        this.channel = channel;
        this.gameVersion = gameVersion;
        this.flag = flag;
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

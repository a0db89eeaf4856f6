/*
 * Stand-in for the ByteDance AppLog SDK (com.bytedance.applog) - not the real library; only the
 * members this project calls.
 * Records the settings; AppLog.init prints them.
 */
package com.bytedance.applog;

public class InitConfig {

    final String appId;
    final String channel;
    int uriConfig;
    boolean autoTrackEnabled;
    boolean enablePlay;
    boolean imeiEnable;
    boolean abEnable;
    boolean autoStart;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setAutoTrackEnabled(boolean autoTrackEnabled) {
        this.autoTrackEnabled = autoTrackEnabled;
    }

    /**
     * The logger is dropped in this stub, so it never gets a line; the real InitConfig keeps it
     * and AppLog writes its logs to it.
     */
    public void setLogger(ILogger logger) {
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    public void setImeiEnable(boolean imeiEnable) {
        this.imeiEnable = imeiEnable;
    }

    public void setAbEnable(boolean abEnable) {
        this.abEnable = abEnable;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    @Override
    public String toString() {
        return "appId=" + appId + " channel=" + channel + " uriConfig=" + uriConfig
                + " autoTrack=" + autoTrackEnabled + " enablePlay=" + enablePlay
                + " imei=" + imeiEnable + " ab=" + abEnable + " autoStart=" + autoStart;
    }
}

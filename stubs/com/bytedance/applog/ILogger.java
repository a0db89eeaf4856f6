/*
 * Stand-in for the ByteDance AppLog SDK (com.bytedance.applog) - not the real library; only the
 * members this project calls.
 * The log sink an app hands to InitConfig.setLogger.
 */
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable throwable);
}

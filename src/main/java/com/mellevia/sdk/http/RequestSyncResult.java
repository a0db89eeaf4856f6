/*
 * Holds the status code, server message and typed payload of one synchronous request. A code of
 * 200 counts as success, the same value the callbacks check.
 */
package com.mellevia.sdk.http;

public class RequestSyncResult<Result> {
    public int code;
    public String msg;
    public Result data;

    public boolean isSuccess() {
        return code == 200;
    }

    public String toString() {
        return " RequestSyncResult: code_" + code + ", msg_" + msg + ", obj_" + data;
    }
}

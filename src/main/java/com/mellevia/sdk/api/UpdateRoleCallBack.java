/*
 * Reports whether the role's level update succeeded, or why not.
 */
package com.mellevia.sdk.api;

/**
 * Result of FjdSdk.updateLevel.
 */
public interface UpdateRoleCallBack {

    void success();

    void failed(String msg);
}

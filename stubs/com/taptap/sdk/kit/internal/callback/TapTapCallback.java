/*
 * Stand-in for TapTap SDK kit (com.taptap.sdk.kit.internal.callback) - not the real library; only
 * the members this project calls. The answer of TapTapLogin.loginWithScopes.
 */
package com.taptap.sdk.kit.internal.callback;

import com.taptap.sdk.kit.internal.exception.TapTapException;

public interface TapTapCallback<T> {

    void onSuccess(T result);

    void onFail(TapTapException exception);

    void onCancel();
}

/*
 * Background task that asks LoginRequestApi for an automatically created name and passes it to the
 * listener when done. There is no failure path, so whatever createAutoName returns goes to
 * success.
 */
package com.mellevia.sdk.moduel.login;

import com.mellevia.sdk.base.AbstractAsyncTask;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.utils.LogUtil;

public class AutoCreateAccountTask extends AbstractAsyncTask<String> {
    private static final String TAG = "AutoCreateAccountTask";
    private IRequestListener<String> listener;

    public AutoCreateAccountTask(IRequestListener<String> listener) {
        this.listener = listener;
    }

    @Override
    public String doInBackground() {
        LogUtil.debugLog(TAG, "doInBackground");
        return LoginRequestApi.createAutoName();
    }

    @Override
    public void onPostExecute(String object) {
        // A null listener simply drops the result.
        if (listener != null) {
            listener.success(object);
        }
    }

    @Override
    public void onPreExecute() {
    }
}

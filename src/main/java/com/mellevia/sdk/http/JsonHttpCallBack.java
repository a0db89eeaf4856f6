/*
 * Turns a reply body into a JSONObject. A status of 200 passes the object's data section to the
 * listener. Any other status, or text that cannot be parsed, goes to onFailure; a parse failure
 * uses code -4. doTokenRefreshAction reissues the same params and listener through
 * HttpClient.postGetJson.
 */
package com.mellevia.sdk.http;

import com.mellevia.sdk.utils.JsonUtil;
import com.mellevia.sdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHttpCallBack extends BaseHttpCallBack<JSONObject> {

    private static final String TAG = JsonHttpCallBack.class.getSimpleName();

    public JsonHttpCallBack(Params params, IRequestListener<JSONObject> listener) {
        super(params, listener);
    }

    @Override
    protected void doTokenRefreshAction() {
        HttpClient.postGetJson(params, listener);
    }

    @Override
    public void handleResult(String result) {
        JSONObject json = null;
        try {
            json = new JSONObject(result);
        } catch (JSONException e) {
            LogUtil.debugLog(TAG, "onSuccess: JSONException:" + e.getMessage() + ", result_" + result);
            onFailure(-4, "未知错误(112)");
        }

        // json is still null after a parse failure, so this stops a second report. With no
        // listener, nothing beyond the parse step runs.
        if (json != null && listener != null) {
            int code = JsonUtil.getStatusCode(json);
            String msg = JsonUtil.getServerMsg(json);
            if (code != 200) {
                onFailure(code, msg);
            } else {
                JSONObject data = JsonUtil.getJsonData(json);
                listener.success(data);
            }
        }
    }
}

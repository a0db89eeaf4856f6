/*
 * Parses a reply body into a JSON object and reads its status code and message. A code of 200
 * sends the JSON array payload to the listener's success method. Any other code, or text that is
 * not a JSON object, goes to onFailure; a parse failure uses code -4. doTokenRefreshAction resends
 * the same params and listener through HttpClient.postGetJsonArray.
 */
package com.mellevia.sdk.http;

import com.mellevia.sdk.utils.JsonUtil;
import com.mellevia.sdk.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonArrayHttpCallBack extends BaseHttpCallBack<JSONArray> {

    private static final String TAG = JsonArrayHttpCallBack.class.getSimpleName();

    public JsonArrayHttpCallBack(Params params, IRequestListener<JSONArray> listener) {
        super(params, listener);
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
        // A parse failure leaves json null, so this check skips status handling that onFailure(-4)
        // has already replaced. A null listener makes the reply be dropped, failing code included.
        if (json != null && listener != null) {
            int code = JsonUtil.getStatusCode(json);
            String msg = JsonUtil.getServerMsg(json);
            if (code != 200) {
                onFailure(code, msg);
            } else {
                JSONArray data = JsonUtil.getJsonArray(json);
                listener.success(data);
            }
        }
    }

    @Override
    protected void doTokenRefreshAction() {
        HttpClient.postGetJsonArray(params, listener);
    }
}

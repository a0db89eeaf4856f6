/*
 * Parses a reply body as JSON and checks its status code. On 200, JsonUtil converts the data
 * section into a string-to-string map and the listener receives that map. Other codes go to
 * onFailure, and unparsable text goes to onFailure with -4. doTokenRefreshAction sends the same
 * params and listener again through HttpClient.postGetMap.
 */
package com.mellevia.sdk.http;

import com.mellevia.sdk.utils.JsonUtil;
import com.mellevia.sdk.utils.LogUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapHttpCallBack extends BaseHttpCallBack<Map<String, String>> {

    private static final String TAG = MapHttpCallBack.class.getSimpleName();

    public MapHttpCallBack(Params params, IRequestListener<Map<String, String>> listener) {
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
        // Runs only when parsing succeeded; a null listener means neither success nor a status
        // failure is reported.
        if (json != null && listener != null) {
            int code = JsonUtil.getStatusCode(json);
            String msg = JsonUtil.getServerMsg(json);
            if (code != 200) {
                onFailure(code, msg);
            } else {
                JSONObject data = JsonUtil.getJsonData(json);
                // The listener gets this converted map and never the raw JSONObject.
                Map<String, String> map = JsonUtil.getMapFromJson(data);
                listener.success(map);
            }
        }
    }

    @Override
    protected void doTokenRefreshAction() {
        HttpClient.postGetMap(params, listener);
    }
}

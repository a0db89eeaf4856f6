/*
 * Wraps the passport HTTP endpoints for phone numbers: binding a phone with a code asynchronously,
 * and sending an SMS code synchronously. boundPhone reports only success or failure to its
 * listener and drops the response body. sendSms blocks until the response arrives, which is why
 * SendSmsTask calls it from doInBackground, and it copies the code and message into a typed
 * result.
 */
package com.mellevia.sdk.moduel.phone;

import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.http.RequestSyncResult;
import com.mellevia.sdk.utils.JsonUtil;

import org.json.JSONObject;

/**
 * 手机号相关接口
 */
public class PhoneRequestApi {
    /**
     * 绑定手机
     *
     * @param code     验证码
     * @param listener 验证码接口回调
     */
    public static void boundPhone(String code, final IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("user/bindVerifyCode");
        params.setTokenID();
        params.setKV("ac", code);
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {

            @Override
            public void failed(final int code, final String errorMsg) {

                // A null listener is allowed; the outcome is then discarded.
                if (listener != null) {
                    listener.failed(code, errorMsg);
                }
            }

            @Override
            public void success(JSONObject data) {
                if (listener != null) {
                    // The JSON body is ignored, and success always carries null.
                    listener.success(null);
                }
            }

        });
    }

    /**
     * 发送短信验证码
     *
     * @param type 1：表示登录和注册，2：表示绑定手机号，3：表示 MB 手机
     */
    public static RequestSyncResult<String> sendSms(final String phoneNum, int type) {
        Params params = new Params();
        params.setPassportUrl("sms/send");
        params.setKV("type", type);
        params.setKV("mobile", phoneNum);
        final RequestSyncResult<String> smsResult = new RequestSyncResult<String>();
        // This is a synchronous request, so the calling thread waits here.
        RequestSyncResult result = HttpClient.postSyncJson(params);
        smsResult.code = result.code;
        smsResult.msg = result.msg;
        // data stays null on failure or an empty body; on success it holds whatever
        // JsonUtil.getUserid extracts from the JSON.
        smsResult.data = null;
        if (result.isSuccess()) {
            JSONObject data = (JSONObject) result.data;
            if (data != null) {
                smsResult.data = JsonUtil.getUserid(data);
            }
        }
        return smsResult;
    }

}

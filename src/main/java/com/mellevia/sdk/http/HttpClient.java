/*
 * Builds and sends signed POST requests with xUtils HttpUtils. For each request,
 * convertMapToString flattens the data map into sorted key=value pairs, and the result is signed
 * by appending the session app key and hashing. The request carries that signature in an authkey
 * header, plus a reqtime header, with the map as a JSON body. postSyncJson blocks and parses the
 * reply itself, the postGet* methods send asynchronously and leave parsing to a callback class
 * chosen by result type, and the web variants put the signature into the map as sn and hand the
 * Base64 JSON to a WebView.
 */
package com.mellevia.sdk.http;

import android.text.TextUtils;
import android.webkit.WebView;

import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.game.TokenRefresh;
import com.mellevia.sdk.utils.CryptionUtil;
import com.mellevia.sdk.utils.JsonUtil;
import com.mellevia.sdk.utils.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http静默请求
 */
public class HttpClient {
    private static final String TAG = HttpClient.class.getSimpleName();

    /**
     * 将键值对组成字符串
     */
    private static String convertMapToString(Map<String, String> params) {
        // A null or empty map yields an empty string, which is still signed with the app key.
        if (params == null || params.size() == 0) {
            return "";
        }
        Object[] keys = params.keySet().toArray();
        // Sorting the keys makes the string, and so the signature, independent of the map's
        // iteration order.
        Arrays.sort(keys);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            Object key = keys[i];
            String value = params.get(key);
            // Entries whose values are null or empty are skipped and take no part in the
            // signature.
            if (TextUtils.isEmpty(value)) { // 过滤空的key
                continue;
            }
            // The check b.length() > 0 keeps a leading & out when earlier keys were skipped: for
            // a=1, b="", c=3 the result is a=1&c=3.
            if (i != 0 && b.length() > 0) {
                b.append("&");
            }
            b.append(key);
            b.append("=");
            b.append(value);
        }
        return b.toString();
    }

    private static String getBodyParameter(
            Map<String, String> dataParams) {
        String params = convertMapToString(dataParams);
        LogUtil.debugLog(TAG, "post: params_" + params);
        // Puts the signature into the caller's own map, so the map still holds an sn entry after
        // this call.
        dataParams.put("sn", signAppKey(params));
        JSONObject jsonObject = new JSONObject(dataParams);
        // The signed map becomes a JSON string, which is then Base64-encoded through CryptionUtil.
        return CryptionUtil.enBase64(jsonObject.toString());
    }

    public static String getExceptionMsg(HttpException error, String errorMsg) {
        String msg;
        // An HttpException is classified by its cause into the network messages 101 to 103, or
        // gets 105 when the cause is another type and 106 when it has none.
        if (error != null) {
            LogUtil.errorLog(TAG, "Request Exception:"
                    + error.getMessage());
            Throwable cause = error.getCause();
            if (cause != null) {
                if (cause instanceof UnknownHostException) {
                    msg = "您的网络可能有问题,请确认连接上有效网络后重试(101)";
                } else if (cause instanceof ConnectTimeoutException) {
                    msg = "连接超时,您的网络可能有问题,请确认连接上有效网络后重试(102)";
                } else if (cause instanceof SocketTimeoutException) {
                    msg = "请求超时,您的网络可能有问题,请确认连接上有效网络后重试(103)";
                } else {
                    msg = "未知的网络错误, 请重试(105)";
                }
            } else {
                msg = "未知的网络错误, 请重试(106)";
            }
        } else if (!TextUtils.isEmpty(errorMsg)) {
            LogUtil.errorLog(TAG, "Request Exception errorMsg: "
                    + errorMsg);
            // Messages that mention java, exception or .net get 107 and any other non-empty text
            // gets 108, so the caller only ever gets one of these fixed messages.
            errorMsg = errorMsg.toLowerCase(Locale.ENGLISH);
            if (errorMsg.contains("java") || errorMsg.contains("exception")
                    || errorMsg.contains(".net")
                    || errorMsg.contains("java")) {
                msg = "未知错误, 请重试(107)";
            } else {
                msg = "未知错误, 请重试(108)";
            }
        } else {
            msg = "未知错误";
        }
        return msg;
    }

    private static String signAppKey(String params) {
        // The signature is the hash of the flattened pairs followed directly by the app key, with
        // no separator.
        params += SdkSession.getInstance().getAppKey();
        return CryptionUtil.encodeMd5(params);
    }
    
    private static String getHeadKeyParameter(Map<String, String> dataParams) {
    	String params = convertMapToString(dataParams);
        LogUtil.debugLog(TAG, "post: params_" + params);
        return signAppKey(params);
	}

    private static RequestParams getRequestParams(Map<String, String> dataParams) {
        RequestParams params = new RequestParams();
        // authkey is computed over the non-empty values only, while the body below serializes the
        // full map.
        String authkey = getHeadKeyParameter(dataParams);
        params.addHeader("authkey",authkey);

        // 请求时间 unix时间
        params.addHeader("reqtime",""+(System.currentTimeMillis()/1000));

        params.setContentType("application/json");
        try {
            LogUtil.debugLog("getRequestParams"+new JSONObject(dataParams).toString());
            params.setBodyEntity(new StringEntity(new JSONObject(dataParams).toString(),"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // On this failure the body entity is left unset, and the params are returned with
            // headers only.
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 同步HTTP POST请求 返回JSON结构
     */
    public static RequestSyncResult<JSONObject> postSyncJson(Params params) {
        LogUtil.debugLog(TAG, "postSyncJson: url_" + params.getUrl());

        // Each call creates a new HttpUtils, configured with the timeout taken from params.
        HttpUtils http = new HttpUtils(params.getTimeOut());
        // Headers and body are built from params.getData() on every call, so the recursive retry
        // rebuilds them from the updated map.
        RequestParams requestParams = getRequestParams(params.getData());

        String result = null;
        RequestSyncResult<JSONObject> resultSync = new RequestSyncResult<JSONObject>();
        try {
            ResponseStream stream = http.sendSync(HttpRequest.HttpMethod.POST, params.getUrl(), requestParams);
            result = stream.readString();
            stream.close();
            if (TextUtils.isEmpty(result)) {
                resultSync.code = -3;
                resultSync.msg = "未知错误";
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    resultSync.code = JsonUtil.getStatusCode(json);
                    resultSync.msg = JsonUtil.getServerMsg(json);
                    // Only status 200 fills data; any other code keeps the server's own code and
                    // message.
                    if (resultSync.code == 200) {
                        resultSync.data = JsonUtil.getJsonData(json);
                    } else {
                        if (HttpConsts.isTokenInvalid(resultSync.code, resultSync.msg)) {
                            // A token-invalid reply triggers a blocking refresh. If it succeeds,
                            // the new token is set, sn is cleared and the whole request is
                            // repeated recursively, and the retry's result is returned instead. If
                            // the refresh fails, the result code becomes -5.
                            if (TokenRefresh.tokenRefreshSync()) {
                                params.setTokenID();
                                params.clearSn();
                                return postSyncJson(params);
                            } else {
                                resultSync.code = -5;
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtil.errorLog(TAG, "postSyncJson: JSONException_" + e.getMessage() + ", result_" + result);
                    resultSync.code = -4;
                    resultSync.msg = "未知错误";
                }
            }
        } catch (IOException e) {
            // Local failure codes: -1 for a read error, -2 for an HttpException, -3 for an empty
            // body and -4 for unparseable JSON.
            resultSync.code = -1;
            resultSync.msg = "未知错误";
            LogUtil.errorLog(TAG, "postSync IOException_" + e.getMessage());
        } catch (HttpException e) {
            resultSync.code = -2;
            resultSync.msg = getExceptionMsg(e, null);
            LogUtil.errorLog(TAG, "postSync HttpException_" + e.getMessage());
        }

        LogUtil.debugLog(TAG, "postSync: result_" + result + ", msg:" + resultSync.msg);
        return resultSync;
    }
    
    /**
     * 异步HTTP POST请求 返回JSON结构
     */
    public static void postGetJson(Params params, IRequestListener<JSONObject> listener) {
        HttpUtils http = new HttpUtils(params.getTimeOut());
        RequestParams requestParams = getRequestParams(params.getData());
        http.send(HttpRequest.HttpMethod.POST, params.getUrl(), requestParams, new JsonHttpCallBack(params, listener));
    }
    
    /**
     * 异步HTTP POST请求 返回JsonArray结构
     */
    public static void postGetJsonArray(Params params, IRequestListener<JSONArray> listener) {
        HttpUtils http = new HttpUtils(params.getTimeOut());
        RequestParams requestParams = getRequestParams(params.getData());
        http.send(HttpRequest.HttpMethod.POST, params.getUrl(), requestParams, new JsonArrayHttpCallBack(params, listener));
    }
    
    /**
     * 异步HTTP POST请求 返回Map结构
     */
    public static void postGetMap(Params params, IRequestListener<Map<String, String>> listener) {
        HttpUtils http = new HttpUtils(params.getTimeOut());
        RequestParams requestParams = getRequestParams(params.getData());
        http.send(HttpRequest.HttpMethod.POST, params.getUrl(), requestParams, new MapHttpCallBack(params, listener));
    }

    /**
     * 异步HTTP POST请求 返回原始String
     */
    public static void postGetString(Params params, IRequestListener<String> listener) {
        HttpUtils http = new HttpUtils(params.getTimeOut());
        RequestParams requestParams = getRequestParams(params.getData());
        // The plain BaseHttpCallBack passes the response text to the listener unchanged, after its
        // own token-refresh handling.
        http.send(HttpRequest.HttpMethod.POST, params.getUrl(), requestParams, new BaseHttpCallBack(params, listener));
    }
    
    public static void postWebUrl(WebView webView, Params params){
    	// The WebView receives the Base64 JSON, which includes the sn signature, as a data= POST
    	// body.
    	String bodyParams = "data=" + getBodyParameter(params.getData());
    	webView.postUrl(params.getUrl(), bodyParams.getBytes());
    }
    
    public static String getWebData(Params params) {
        return getBodyParameter(params.getData());
    }
    
    public static void getWebUrl(WebView webView, Params params){
    	// The same signed payload is appended as a data query parameter and loaded as a GET.
    	String headParams = "?data=" + getBodyParameter(params.getData());
    	webView.loadUrl(params.getUrl() + headParams);
    }

}

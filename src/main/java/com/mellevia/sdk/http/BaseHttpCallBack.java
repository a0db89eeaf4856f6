/*
 * Receives a raw string response for an xUtils POST and routes it to an IRequestListener. A
 * missing response or an empty body becomes a failure, and any other text goes to handleResult,
 * which subclasses can override to parse it. When HttpConsts marks a failure's code and message as
 * token-invalid, TokenRefresh.refresh runs first. If the refresh succeeds, the params get the new
 * token, their sn is cleared, and doTokenRefreshAction sends the request again.
 */
package com.mellevia.sdk.http;

import android.text.TextUtils;

import com.mellevia.sdk.moduel.game.TokenRefresh;
import com.mellevia.sdk.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.Map;

/**
 * 文本解析返回
 * @param <T>
 */
class BaseHttpCallBack<T> extends RequestCallBack<String> {

	private static final String TAG = BaseHttpCallBack.class.getSimpleName();

	protected Params params;
	protected IRequestListener<T> listener;

	public BaseHttpCallBack(Params params, IRequestListener<T> listener) {
		this.params = params;
		this.listener = listener;
	}
	

    protected void doTokenRefreshAction(){
    	HttpClient.postGetString(params, (IRequestListener<String>)listener);
    }

	protected void handleResult(String result) {
		LogUtil.debugLog(TAG, "seccess: code:" + result);
		// This unchecked cast matches the listener only when T is String, as it is for
		// postGetString.
		listener.success((T)result);
	}
	
	protected void handleTokenError(final String errorMsg) {
		LogUtil.debugLog(TAG, "handleTokenError");
		TokenRefresh.refresh(new IRequestListener<Map<String, String>>(){

			@Override
			public void failed(int code, String error) {
				LogUtil.debugLog(TAG, "handleTokenError failed:" + error + ", code:" + code);
				if( listener != null ){
					// Reports the refresh's failure code together with the original request's
					// message.
					listener.failed(code, errorMsg);
				}
			}

			@Override
			public void success(Map<String, String> data) {
				LogUtil.debugLog(TAG, "handleTokenError refresh success");
				params.setTokenID();
				params.clearSn();
				doTokenRefreshAction();
			}
		});
	}

	protected void onFailure(int code, String errorMsg) {
		LogUtil.debugLog(TAG, "onFailure: code:" + code + ", errorMsg:" + errorMsg);
		if( HttpConsts.isTokenInvalid(code, errorMsg) ){
			handleTokenError(errorMsg);
		}else if( listener != null ){
			listener.failed(code, errorMsg);
		}
	}
	
	@Override
	public void onFailure(HttpException error, String errorMsg) {
		onFailure(-1, HttpClient.getExceptionMsg(error, errorMsg));
	}
	
	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		if (responseInfo == null) {
			LogUtil.debugLog(TAG, "onSuccess: responseInfo null");
			// The codes -2 and -3 tell a missing response object apart from an empty body.
			onFailure(-2, "未知错误(110)");
			return;
		}

		String result = responseInfo.result;
		if (TextUtils.isEmpty(result)) {
			LogUtil.debugLog(TAG, "onSuccess: result null");
			onFailure(-3, "未知错误(111)");
			return;
		}

		LogUtil.debugLog(TAG, "onSuccess:" + result.replace("\n", ""));

		handleResult(result);
	}
}

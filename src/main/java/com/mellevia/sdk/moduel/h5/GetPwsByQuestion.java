/*
 * Lets page script in a WebView read and write storage and reset a password by security question.
 * verifyQuestion checks connectivity, reads username, answer and new password from the page's
 * JSON, and sends them through H5RequestApi; on success it toasts and closes the activity.
 */
package com.mellevia.sdk.moduel.h5;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.utils.NetworkUtils;
import com.mellevia.sdk.widget.CWToast;

import org.json.JSONObject;

public class GetPwsByQuestion extends BaseH5 {
	public GetPwsByQuestion(Activity ac, WebView web) {
		super(ac, web);
	}

	@Override
	@JavascriptInterface
	public String getStorage(String key) {
		return super.getStorage(key);
	}

	@Override
	@JavascriptInterface
	public void setStorage(String value) {
		super.setStorage(value);
	}

	@JavascriptInterface
	public void verifyQuestion(String jsonString) {
		// With no connection, no request is sent and the network error handler runs instead.
		if (!NetworkUtils.isNetworkConnected(context)) {
			handleNetworkError();
			return;
		}
		JSONObject jsonObj = getJsonObject(jsonString);
		if (jsonObj != null) {
			H5RequestApi.verifyQuestion(getJSONObjectValue(jsonObj, "username"), getJSONObjectValue(jsonObj, "question_answer"), getJSONObjectValue(jsonObj, "passwd"),
					new IRequestListener<String>() {
						@Override
						public void success(String content) {
							CWToast.show(context, "密码重置成功");
							finishActivity();
						}

						@Override
						public void failed(int errorCode, String msg) {
							// The server message is wrapped by getErrorJson and returned to the
							// page through handleResult.
							handleResult(getErrorJson(msg));
						}
					});
		}
	}
}

/*
 * Sends password-recovery requests to passport endpoints. Each method fills a Params with the
 * endpoint path and form fields and posts it through HttpClient. It then passes success or failure
 * on to an optional listener, except sendEmail, which reports the outcome with a toast.
 */
package com.mellevia.sdk.moduel.h5;

import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.widget.CWToast;

import org.json.JSONObject;

public class H5RequestApi {

	/**
	 * Posts the account to the gateway endpoint and passes the raw response string through
	 * unchanged; with a null listener the result is dropped.
	 */
	public static void post(String username, final IRequestListener<String> listener) {
		Params params = new Params();
		params.setPassportUrl("passwd/gateWay");
		params.setKV("account", username);
		HttpClient.postGetString(params, new IRequestListener<String>() {
			@Override
			public void success(String content) {
				if (listener != null) {
					listener.success(content);
				}
			}

			@Override
			public void failed(int errorCode, String msg) {
				if (listener != null) {
					listener.failed(errorCode, msg);
				}
			}
		});
	}

	public static void verifyQuestion(String username, String qa, String passwd, final IRequestListener<String> listener) {
		Params params = new Params();
		params.setPassportUrl("passwd/verifyQuestion");
		params.setKV("qa", qa);
		params.setKV("passwd", passwd);
		params.setKV("account", username);
		HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {

			@Override
			public void success(JSONObject json) {
				if (listener != null) {
					// The parsed JSON reply is dropped, so callers learn only that the request
					// succeeded and receive null as the content.
					listener.success(null);
				}
			}

			@Override
			public void failed(int errorCode, String msg) {
				if (listener != null) {
					listener.failed(errorCode, msg);
				}
			}
		});
	}

	/**
	 * Requests an emailed code for the account, sending e as is in the e field. No listener is
	 * taken, so the result is shown as a toast through the session's application context.
	 */
	public static void sendEmail(String username, String e) {
		Params params = new Params();
		params.setPassportUrl("passwd/mbEmailCode");
		params.setKV("account", username);
		params.setKV("e", e);
		HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {

			@Override
			public void success(JSONObject json) {
				CWToast.show(SdkSession.getInstance().getAppContext(), "邮件发送成功");
			}

			@Override
			public void failed(int errorCode, String msg) {
				CWToast.show(SdkSession.getInstance().getAppContext(), "邮件发送失败:" + msg);
			}
		});
	}

	/**
	 * Submits the received code ac with the new password; like verifyQuestion, it reports success
	 * with null content.
	 */
	public static void verify(String username, String ac, String passwd, final IRequestListener<String> listener) {
		Params params = new Params();
		params.setPassportUrl("passwd/mbVerifyMcode");
		params.setKV("account", username);
		params.setKV("ac", ac);
		params.setKV("passwd", passwd);
		HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {

			@Override
			public void success(JSONObject json) {
				if (listener != null) {
					listener.success(null);
				}
			}

			@Override
			public void failed(int errorCode, String msg) {
				if (listener != null) {
					listener.failed(errorCode, msg);
				}
			}
		});
	}
}

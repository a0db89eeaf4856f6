/*
 * Sends an SMS verification code off the UI thread: doInBackground calls PhoneRequestApi.sendSms
 * with the stored phone number and type. onPostExecute then shows a toast with the outcome and
 * reports it to the listener. Success always passes null to the listener. Failure forwards the
 * server code with either the server message or a fixed text when the message is empty.
 */
package com.mellevia.sdk.moduel.phone;

import android.content.Context;
import android.text.TextUtils;

import com.mellevia.sdk.base.AbstractAsyncTask;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.RequestSyncResult;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.LoadingDialog;

/**
 * 发送短信接口
 */
public class SendSmsTask extends AbstractAsyncTask<RequestSyncResult<String>> {

	private static final String TAG = "SendSmsTask";
	/** 1：表示登录和注册, 2：表示绑定手机号 ，3：表示 MB 手机 **/
	public static final int TYPE_REGISTER = 1;
	public static final int TYPE_BOUND_PHONE = 2;
	public static final int TYPE_MB_MOBILE = 3;

	private LoadingDialog loadingDialog;
	private IRequestListener<String> listener;
	private Context context;
	private String phoneNum;
	private int type;

	public SendSmsTask(Context context, String phoneNum, int type, IRequestListener<String> listener) {
		this.phoneNum = phoneNum;
		this.context = context;
		this.type = type;
		this.listener = listener;
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public RequestSyncResult<String> doInBackground() {
		LogUtil.debugLog(TAG, "doInBackground");

		// The call blocks, so it runs in the background step, and its result goes straight to
		// onPostExecute.
		return PhoneRequestApi.sendSms(phoneNum, type);
	}

	@Override
	public void onPostExecute(RequestSyncResult<String> result) {
		LogUtil.debugLog(TAG, "onPostExecute result:" + result);

		// loadingDialog is dismissed only when it has been set.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}

		// Three outcomes are distinguished: success; failure with a non-empty server message,
		// which is shown as-is; and any other failure, which gets the generic send-failed text.
		if (result != null && result.isSuccess()) {
			CWToast.show(context, "验证码发送成功");
			if (listener != null) {
				listener.success(null);
			}
		} else if (result != null && !TextUtils.isEmpty(result.msg)) {
			CWToast.show(context, result.msg);
			if (listener != null) {
				listener.failed(result.code, result.msg);
			}
		} else {
			CWToast.show(context, "验证码发送失败");
			if (listener != null) {
				listener.failed(result.code, "验证码发送失败");
			}
		}
	}
}

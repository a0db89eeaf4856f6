/*
 * Shows a dialog where the user enters the SMS code sent to phoneNumber and submits it to
 * register. Building the view stamps MsgCountDown and starts a once-per-second countdown on the
 * resend label. Tapping resend runs SendSmsTask and restarts the countdown only when the send
 * succeeds. With smsType 1, submitting calls LoginRequestApi.phoneRegister behind a loading
 * spinner; on success the dialog closes with resultMode.isBack set to false, while the back button
 * leaves it true, so callers read getResultModle after dismissal.
 */
package com.mellevia.sdk.moduel.phone;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.login.LoginRequestApi;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.NetworkUtils;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.LoadingDialog;
import com.qq.gdt.action.ActionUtils;

/**
 * 发送短信验证码接口对话框
 */
public class PhoneCodeDialog extends BaseDialog {
	EditText editCode;
	TextView reGetCode;
	private String phoneNumber;
	private int smsType;

	/**
	 * isBack starts true, so any close other than a successful register reports a back-out; no
	 * code in this class sets LoginSuccess or errorMsg.
	 */
	public class ResultMode {
		public boolean isBack = true;
		public boolean LoginSuccess = false;
		public String errorMsg = "";
	}

	public ResultMode getResultModle() {
		return resultMode;
	}

	private ResultMode resultMode = new ResultMode();

	public PhoneCodeDialog(Activity activity, String phoneNumber, int smsType) {
		super(activity);
		this.phoneNumber = phoneNumber;
		this.smsType = smsType;
	}

	@Override
	public String getLayoutId() {
		return "fjd_dialog_phone_code";
	}

	@Override
	public void initView() {
		editCode = findView("ch_dialog_bound_edit_phone");
		reGetCode = findView("ch_dialog_pwd_code_text");
		reGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMsg(phoneNumber);
			}

		});

		findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				resultMode.isBack = true;
				dismissDialog();
			}
		});

		findView("ch_dialog_bound_btn_ok").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String code = editCode.getText().toString();
				if(TextUtils.isEmpty(code)){
					Toast.makeText(activity,"验证码不能为空",Toast.LENGTH_SHORT).show();
					return;
				}
				commit(code);
			}
		});
		// Stamping the time before updateSmsCount makes the label start at 60s and disables
		// resend; the countdown only runs if the dialog is already showing.
		MsgCountDown.setCurrentTime();
		updateSmsCount();
	}

	private void commit(final String code) {
		// Only smsType 1 is handled; with any other type, tapping the confirm button does nothing.
		if (smsType == 1) {
			LoadingDialog.start(activity);
			LoginRequestApi.phoneRegister(phoneNumber, code, new IRequestListener<String>() {

				@Override
				public void success(String result) {
					LoadingDialog.stop();
					doSuccess();
					LogUtil.debugLog("phoneLoginResult" + result);
					// The register event fires only for a result of exactly "1" and only when bit
					// 0x20 of the channel ID is set; for example, channel 33 (0x21) & 0x20 gives
					// 32 and fires, while 17 (0x11) gives 0 and does not.
					if(!TextUtils.isEmpty(result) && "1".equals(result)){
						int channelId = SdkSession.getInstance().getChannelInfo().getChannelID();
						if ((channelId & 0x20) == 32) {
							ActionUtils.onRegister("Mobile", true);
						}
					}
				}

				private void doSuccess() {

					LoadingDialog.stop();
					resultMode.isBack = false;
					dismissDialog();
				}

				@Override
				public void failed(int code, final String errorMsg) {
					LoadingDialog.stop();
					// On failure the dialog stays open, so the user can correct the code and
					// submit again.
					CWToast.show(activity, "进入游戏失败：" + errorMsg);
				}
			});
		}
	}


	/**
	 * 发送短信验证码
	 */
	private void sendMsg(String phoneNum) {
		if (!NetworkUtils.isNetworkConnected(activity)) {
			CWToast.show(activity, "请检查您当前的网络");
			return;
		}
		// The request always uses TYPE_REGISTER whatever smsType is; a failed send leaves the
		// stored time unchanged, so the countdown does not restart.
		SendSmsTask task = new SendSmsTask(activity, phoneNum, SendSmsTask.TYPE_REGISTER, new IRequestListener<String>() {
			@Override
			public void success(String data) {
				MsgCountDown.setCurrentTime();
				updateSmsCount();
			}

			@Override
			public void failed(int code, String errorMsg) {

			}
		});
		task.execute();
	}
	private void updateSmsCount() {

		if ((dialog!=null) && dialog.isShowing()) {

			int countDown = 60;
			// Whole seconds since the shared send time, truncated; for example, 12.7 s elapsed
			// gives 12 and the label reads 48s. After reset the stored time is 0, so the elapsed
			// value is huge and resend is enabled at once.
			int elapsedSeconds = (int) ((System.currentTimeMillis() - MsgCountDown.getLastTime()) / 1000);

			// At 59 s elapsed the label still reads 1s; at 60 s or more resend is enabled.
			if (elapsedSeconds > countDown - 1) {
				reGetCode.setEnabled(true);
				reGetCode.setText("重新发送");
				reGetCode.setTextColor(Color.parseColor("#ffffff"));
			} else {
				reGetCode.setTextColor(Color.parseColor("#a39dce"));
				reGetCode.setEnabled(false);
				reGetCode.setText((countDown - elapsedSeconds) + "s");

				// Reposting itself each second keeps the label ticking; the chain stops once time
				// is up or the dialog is no longer showing.
				reGetCode.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateSmsCount();
					}
				}, 1000);
			}
		}
	}

}

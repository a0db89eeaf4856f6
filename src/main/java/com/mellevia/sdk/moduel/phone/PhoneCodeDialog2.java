/*
 * Login-flow version of the SMS code dialog: the user enters the code sent to phoneNumber and
 * submits it to register through LoginRequestApi.phoneRegister. It uses the same static
 * MsgCountDown time as the other code dialog, so both read one 60-second resend timer. On success,
 * the phone number and the session's user ID and token go to the login callback, and the dialog
 * closes. Back closes this dialog and reopens LoginPhoneDialog with the same number and callback.
 * The resend label runs a self-rescheduling countdown that starts when initDialog runs and
 * restarts after each successful SendSmsTask.
 */
package com.mellevia.sdk.moduel.phone;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.login.BaseLoginDialog;
import com.mellevia.sdk.moduel.login.LoginPhoneDialog;
import com.mellevia.sdk.moduel.login.LoginRequestApi;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.NetworkUtils;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.LoadingDialog;
import com.qq.gdt.action.ActionUtils;

/**
 * 发送短信验证码接口对话框
 */
public class PhoneCodeDialog2 extends BaseLoginDialog {
    EditText editCode;
    TextView reGetCode;
    private String phoneNumber;
    private int smsType;

    public PhoneCodeDialog2(Activity activity, String phoneNumber, int smsType, LoginCallBack callBack) {

        // The layout is resolved by name and handed to BaseLoginDialog together with the callback,
        // which later receives the login result.
        super(activity, callBack, ViewUtil.getLayoutRs(activity, "fjd_dialog_phone_code"));
        this.phoneNumber = phoneNumber;
        this.smsType = smsType;
    }

    @Override
    protected void initDialog() {
        editCode = getView("ch_dialog_bound_edit_phone");
        reGetCode = getView("ch_dialog_pwd_code_text");
        reGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMsg(phoneNumber);
            }

        });

        getView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This dialog is dismissed before LoginPhoneDialog is shown, and the same callback
                // is passed on, so the final result still reaches the original caller.
                dismiss();
                LoginPhoneDialog loginPhoneDialog = new LoginPhoneDialog(activity, phoneNumber, callback);
                loginPhoneDialog.show();
            }
        });

        getView("ch_dialog_bound_btn_ok").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String code = editCode.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(activity, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                commit(code);
            }
        });
        // Stamping the time before updateSmsCount makes the label start at 60s and disables
        // resend, provided the dialog is already showing.
        MsgCountDown.setCurrentTime();
        updateSmsCount();
    }

    private void commit(final String code) {
        // Only smsType 1 is handled; any other value makes the confirm tap a no-op.
        if (smsType == 1) {
            LoadingDialog.start(activity);
            LoginRequestApi.phoneRegister(phoneNumber, code, new IRequestListener<String>() {

                @Override
                public void success(String result) {
                    LoadingDialog.stop();
                    doSuccess();
                    LogUtil.debugLog("phoneLoginResult" + result);
                    // The register event fires only for a result of exactly "1" and only when
                    // channel ID bit 0x20 is set; for example, 33 & 0x20 = 32 fires, while 17 &
                    // 0x20 = 0 does not.
                    if (!TextUtils.isEmpty(result) && "1".equals(result)) {
                        int channelId = SdkSession.getInstance().getChannelInfo().getChannelID();
                        if ((channelId & 0x20) == 32) {
                            ActionUtils.onRegister("Mobile", true);
                        }
                    }
                }

                private void doSuccess() {

                    LoadingDialog.stop();
                    // The user ID and token are read from the session at the moment the register
                    // call reports success.
                    callbackSuccess(phoneNumber, session.getCurrentUserId(), session.getToken());
                    dismiss();
                }

                @Override
                public void failed(int code, final String errorMsg) {
                    // Failure keeps the dialog open and shows the server message, so another code
                    // can be submitted.
                    LoadingDialog.stop();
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
        // The request is always TYPE_REGISTER; only a successful send restamps the time and
        // restarts the countdown, while a failure relies on the task's own toast.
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

        if ((dialog != null) && dialog.isShowing()) {

            int countDown = 60;
            // Whole seconds since the shared send time; for example, 30.4 s elapsed gives 30 and
            // the label reads 30s. A reset time of 0 makes the elapsed value huge, so resend is
            // enabled immediately.
            int elapsedSeconds = (int) ((System.currentTimeMillis() - MsgCountDown.getLastTime()) / 1000);

            // At 59 s elapsed the label reads 1s; from 60 s resend is enabled again.
            if (elapsedSeconds > countDown - 1) {
                reGetCode.setEnabled(true);
                reGetCode.setText("重新发送");
                reGetCode.setTextColor(Color.parseColor("#ffffff"));
            } else {
                reGetCode.setTextColor(Color.parseColor("#a39dce"));
                reGetCode.setEnabled(false);
                reGetCode.setText((countDown - elapsedSeconds) + "s");

                // Reposting every second keeps the label current until time is up or the dialog
                // stops showing.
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

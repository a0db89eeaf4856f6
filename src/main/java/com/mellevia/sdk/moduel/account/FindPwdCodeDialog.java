/*
 * Second step of password recovery. It collects the code sent to the given phone number and passes
 * the code and number on to FindPwdDialog. initView starts the 60-second resend countdown at once,
 * and the resend button runs SendSmsTask, restarting the countdown only on success. The countdown
 * time lives in MsgCountDown's shared static state, not in this dialog. Finishing the reset
 * dismisses this dialog and its parent, then runs the parent's showParent.
 */
package com.mellevia.sdk.moduel.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.moduel.phone.MsgCountDown;
import com.mellevia.sdk.moduel.phone.SendSmsTask;
import com.mellevia.sdk.utils.NetworkUtils;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;

public class FindPwdCodeDialog extends BaseDialog {

    EditText editCode;
    TextView reGetCode;
    BaseDialog parent;
    private String phoneNumber;
    public FindPwdCodeDialog(Activity activity,String phoneNumber,BaseDialog parent) {
        super(activity);
        this.phoneNumber=phoneNumber;
        this.parent=parent;
    }

    /**
     * The code is not checked with the server here; it goes on to FindPwdDialog, which sends it
     * together with the new password.
     */
    private void commit(final String code){
        goToNext(code,phoneNumber);

    }

    private void goToNext(String code, String phone){
        // This first Runnable is FindPwdDialog's back action; it shows this dialog again, which is
        // only hidden below.
        FindPwdDialog dialog = new FindPwdDialog(activity, new Runnable() {
            @Override
            public void run() {
                showDialog();
            }
        },phone,code);
        // Set after construction; FindPwdDialog runs it after a successful reset. The cast
        // requires parent to be a non-null ForgetPwdDialog, otherwise this throws.
        dialog.done = new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                parent.dismissDialog();
                ((ForgetPwdDialog) parent).showParent.run();
            }
        };
        // Hidden rather than dismissed, so the back Runnable above can show it again with the
        // typed code still in place.
        hideDialog();
        dialog.showDialog();
    }

    private void sendMsg(final String phoneNum){
        // Checked before building the task; with no network, nothing is sent and the countdown is
        // left as it is.
        if(!NetworkUtils.isNetworkConnected(activity)){
            CWToast.show(activity,"请检查您当前的网络");
            return;
        }

        SendSmsTask task = new SendSmsTask(activity, phoneNum, SendSmsTask.TYPE_MB_MOBILE, new IRequestListener<String>() {
            @Override
            public void success(String result) {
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
        if (dialog == null||!dialog.isShowing()){
            return;
        }
        // Reads MsgCountDown.getLastTime(), so any other caller of MsgCountDown.setCurrentTime
        // also resets this countdown. Example: 30.2 s after the last send, sub is 30 and the
        // button shows "30s" in the fjd_stroke colour. Once sub passes 59, the button switches to
        // fjd_white and is enabled.
        int sub = (int) ((System.currentTimeMillis() - MsgCountDown.getLastTime()) / 1000);
        if(sub>59){
            reGetCode.setEnabled(true);
            reGetCode.setText("重新发送");
            reGetCode.setTextColor(ViewUtil.getColorRs(activity,"fjd_white"));
        }else {
            reGetCode.setTextColor(ViewUtil.getColorRs(activity,"fjd_stroke"));
            reGetCode.setEnabled(false);
            reGetCode.setText((60-sub)+"s");
            reGetCode.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSmsCount();

                }
            },1000);
        }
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
            public void onClick(View view) {

                sendMsg(phoneNumber);

            }
        });

        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if(parent!=null) {
                    parent.showDialog();
                }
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
        // the code was just sent by the previous dialog, so start the countdown right away
        MsgCountDown.setCurrentTime();
        updateSmsCount();

    }
}

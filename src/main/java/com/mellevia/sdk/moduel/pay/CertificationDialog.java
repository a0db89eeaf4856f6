/*
 * Collects a real name and an ID card number for the current user and submits them to the passport
 * realname endpoint. initView, an override from BaseDialog, wires the back and confirm buttons,
 * fills the account label with the session user name and opens the keyboard. commit shows the
 * shared LoadingDialog and posts uid, token, idcard and realname. On success it marks the session
 * as certified, stores the adult flag and starts the game heartbeat, then notifies the listener
 * and closes. On failure the dialog stays open and the server message is shown as a toast.
 */
package com.mellevia.sdk.moduel.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.game.GameHeart;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.LoadingDialog;

import org.json.JSONObject;

/**
 * 实名材料的dialog
 */
public class CertificationDialog extends BaseDialog {
    private TextView accountTxt;
    private EditText editName;
    private EditText editNumber;
    private Activity activity;
    /**
     * Optional; the back button and the success path check it for null.
     */
    private CertificationListener listener;

    @Override
    public String getLayoutId() {
        // Returns a layout resource name as a string, not a numeric id.
        return "fjd_dialog_certification";
    }

    public CertificationDialog(Activity activity, CertificationListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void initView() {
        // Backing out counts as a failed certification: the listener hears faild before the dialog
        // closes.
        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.faild();
                }
                dismissDialog();
            }
        });

        accountTxt = findView("fjd_dialog_certification_account");
        String userName = SdkSession.getInstance().getUserName();
        LogUtil.debugLog(userName);
        accountTxt.setText(userName);
        editName = findView("fjd_dialog_certification_realname");
        editNumber = findView("fjd_dialog_certification_idnum");
        findView("fjd_dialog_certification_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The real name and the ID card number are trimmed, checked in that order, and if
                // either is empty a toast is shown and no request is sent.
                String realName = editName.getText().toString().trim();
                String idCard = editNumber.getText().toString().trim();
                if (TextUtils.isEmpty(realName)) {
                    Toast.makeText(activity, "请输入您的姓名", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(idCard)) {
                    Toast.makeText(activity, "请输入您的身份证号", Toast.LENGTH_SHORT).show();
                } else {
                    commit(realName, idCard);
                }
            }
        });
        showKeyboard();
    }


    /**
     * 提交数据到服务器
     *
     * @param realName 真实姓名
     * @param idCard   身份证号
     */
    private void commit(String realName, String idCard) {
        // Started here and stopped first thing in each callback, so the spinner ends whichever way
        // the request finishes.
        LoadingDialog.start(activity);

        Params params = new Params();
        params.setPassportUrl("user/realname");
        // uid and token are set here as explicit keys, not through setTokenID as the logout calls
        // do.
        params.setKV("uid", SdkSession.getInstance().getCurrentUserId());
        params.setKV("token", SdkSession.getInstance().getToken());
        params.setKV("idcard", idCard);
        params.setKV("realname", realName);

        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void failed(int code, String msg) {
                LoadingDialog.stop();
                // The dialog is not dismissed, so the user can correct the input and submit again.
                CWToast.show(activity, msg);
            }

            @Override
            public void success(JSONObject map) {
                LoadingDialog.stop();
                // 标记已实名
                SdkSession.getInstance().setAuth("1");
                // 是否成年
                try {
                    // getString throws when is_adult is absent. The catch then skips both setAdult
                    // and the heartbeat start, but the listener, the toast and the dismiss below
                    // still run.
                    String isAdult = map.getString("is_adult");
                    SdkSession.getInstance().setAdult(isAdult);
                    GameHeart.registerAndSend(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.success();
                }
                Toast.makeText(activity, "实名认证成功", Toast.LENGTH_SHORT).show();
                dismissDialog();
            }
        });
    }

    /**
     * 显示键盘
     */
    public void showKeyboard() {
        // Runs at the end of initView, once accountTxt is assigned. The 500 ms delay lets the
        // dialog finish showing first, and focus goes to the name field, which is made focusable
        // here.
        if (accountTxt != null) {
            accountTxt.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editName.setFocusable(true);
                    editName.setFocusableInTouchMode(true);
                    editName.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager)
                            accountTxt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(editName, 0);
                }
            }, 500);
        }
    }

}

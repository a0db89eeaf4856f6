/*
 * Lets the user edit a nickname and a gender of 1 or 2, shows the bound phone and authentication
 * state, and opens child dialogs to bind or change the phone and to authenticate. initView finds
 * every view, wires the handlers and then calls getInfo, which fills the form from the session's
 * AccountEntry and SdkSession.isAuthed. commit posts the nick and genderCode to ucenter/modifyInfo
 * and on success writes them back into the session entry. genderCode is the state shared by the
 * gender handlers, getInfo and commit; both the back button and a successful commit dismiss this
 * dialog and show parentDialog.
 */
package com.mellevia.sdk.moduel.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.floatview.BoundDialog;
import com.mellevia.sdk.moduel.floatview.BoundListener;
import com.mellevia.sdk.moduel.login.AccountEntry;
import com.mellevia.sdk.moduel.pay.CertificationDialog;
import com.mellevia.sdk.moduel.pay.CertificationListener;
import com.mellevia.sdk.widget.LoadingDialog;

import java.util.Map;

public class MyInfoDialog extends BaseDialog {

    private EditText tvBoundDes;
    private TextView btnBound;
    private CheckBox checkMale;
    private TextView checkMaleDes;
    private CheckBox checkFemale;
    private TextView checkFemaleDes;
    private EditText editNick;
    private EditText editSfzDes;
    private TextView checkSfz;
    /**
     * Holds 1 or 2 once getInfo has run; 2 checks the female box, 1 the male box.
     */
    private int genderCode;
    BaseDialog parentDialog;

    /**
     * Passed to the bind dialogs so their result updates the phone row: a non-empty phone shows
     * the number with the unbind label, an empty one shows the unbound labels.
     */
    class BoundState implements BoundListener {

        @Override
        public void boundPhone(String phone) {
            if (!TextUtils.isEmpty(phone)) {
                tvBoundDes.setText(phone);
                btnBound.setText("立即解绑");
            } else {
                tvBoundDes.setText("未绑定");
                btnBound.setText("立即绑定");
            }
        }
    }

    public MyInfoDialog(Activity activity, BaseDialog parentDialog) {
        super(activity);
        this.parentDialog = parentDialog;
    }

    private void commit() {
        final String nick = editNick.getText().toString();
        if (TextUtils.isEmpty(nick)) {
            Toast.makeText(activity, "昵称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty nickname stops at the check above with a toast and sends no request.
        LoadingDialog.start(activity);
        Params params = new Params();
        params.setPassportUrl("ucenter/modifyInfo");
        params.setTokenID();
        params.setKV("nick", nick);
        params.setKV("gd", genderCode);
        // Captured before the request so the session stores the gender that was sent, even if a
        // gender box is clicked while the request is pending.
        final int gender = genderCode;
        // Both callbacks stop the loading dialog started above before showing their toast.
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void failed(int statusCode, String errorMsg) {
                LoadingDialog.stop();
                Toast.makeText(activity, "修改失败:" + errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(Map<String, String> entity) {
                LoadingDialog.stop();
                Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
                // The stored nick and gender are the values that were sent.
                AccountEntry entry = SdkSession.getInstance().getAccountEntry();
                // Only the session copy is changed; the values are not read back from the response
                // map.
                entry.nickName = nick;
                entry.gender = String.valueOf(gender);
                SdkSession.getInstance().setAccountEntry(entry);
                dismissDialog();
                // Returns to the dialog that opened this one, as the back button does.
                parentDialog.showDialog();
            }
        });
    }

    private void getInfo() {
        String boundMobile = null;
        AccountEntry entry = SdkSession.getInstance().getAccountEntry();
        if (entry != null) {
            editNick.setText(entry.nickName);
            genderCode = entry.getGender();
            boundMobile = entry.boundMobile;
        }
        // 2：女
        genderCode = genderCode == 2 ? 2 : 1;
        if (genderCode == 2) {
            // 女
            checkFemale.setChecked(true);
            checkMale.setChecked(false);
        } else {
            // 男
            checkFemale.setChecked(false);
            checkMale.setChecked(true);
        }

        // 绑定手机
        if (!TextUtils.isEmpty(boundMobile)) {
            tvBoundDes.setText(boundMobile);
            btnBound.setText("立即解绑");
        } else {
            tvBoundDes.setText("未绑定");
            btnBound.setText("立即绑定");
        }
        // 实名认证
        if (SdkSession.getInstance().isAuthed()) {
            editSfzDes.setText("已认证");
            checkSfz.setVisibility(View.GONE);
        } else {
            editSfzDes.setText("未认证");
            checkSfz.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getLayoutId() {
        return "cw_dialog_my_info";
    }

    @Override
    public void initView() {
        // 实名认证
        editSfzDes = findView("ch_dialog_my_sfz_state");
        checkSfz = findView("ch_dialog_my_sfz_bind");
        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
                parentDialog.showDialog();
            }
        });
        editNick = findView("ch_dialog_my_info_nick");
        checkMale = findView("ch_dialog_my_info_male");
        checkMaleDes = findView("ch_dialog_my_info_male_des");

        // Each gender has a check box and a label that run the same handler, which sets genderCode
        // and checks only its own box so the two stay exclusive.
        checkMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                genderCode = 1;
                checkMale.setChecked(true);
                checkFemale.setChecked(false);
            }
        });
        checkMaleDes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                genderCode = 1;
                checkMale.setChecked(true);
                checkFemale.setChecked(false);
            }
        });

        checkFemale = findView("ch_dialog_my_info_female");
        checkFemaleDes = findView("ch_dialog_my_info_female_des");
        checkFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                genderCode = 2;
                checkMale.setChecked(false);
                checkFemale.setChecked(true);
            }
        });
        checkFemaleDes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                genderCode = 2;
                checkMale.setChecked(false);
                checkFemale.setChecked(true);
            }
        });

        // 手机绑定
        tvBoundDes = findView("ch_dialog_my_info_state");
        btnBound = findView("ch_dialog_my_info_bound");
        btnBound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This dialog is hidden, not dismissed, while the bind or change dialog is open;
                // both receive this dialog as their parent.
                hideDialog();
                AccountEntry entry = SdkSession.getInstance().getAccountEntry();
                String boundPhone = null;
                if (entry != null) {
                    boundPhone = entry.boundMobile;
                }
                BoundState boundState = new BoundState();
                // No bound phone on the session entry, or no entry at all, opens BoundDialog; a
                // bound phone opens ChangeBoundDialog.
                if (TextUtils.isEmpty(boundPhone)) {
                    BoundDialog dialog = new BoundDialog(activity, MyInfoDialog.this);
                    dialog.setListener(boundState);
                    dialog.showDialog();
                } else {
                    ChangeBoundDialog dialog = new ChangeBoundDialog(activity, MyInfoDialog.this);
                    dialog.setListener(boundState);
                    dialog.showDialog();
                }
            }
        });

        findView("ch_dialog_my_info_commit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        // Must run after all the views above are found, since getInfo writes to the nick field,
        // gender boxes, phone row and authentication row.
        getInfo();

        // A successful authentication switches the row to the authed text and hides this button; a
        // failure leaves the row as it was.
        checkSfz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 实名认证
                new CertificationDialog(activity, new CertificationListener() {
                    @Override
                    public void faild() {
                    }

                    @Override
                    public void success() {
                        editSfzDes.setText("已认证");
                        checkSfz.setVisibility(View.GONE);
                    }

                }).showDialog();
            }
        });
    }
}

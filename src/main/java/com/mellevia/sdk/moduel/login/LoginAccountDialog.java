/*
 * Shows the account-and-password login dialog. initDialog pre-fills the fields from the session's
 * saved user list, and the drop-down popup lets the user pick or delete saved entries. onClick
 * routes each button to login, quick account creation, password recovery, registration, customer
 * service or the agreement pages. Both login and quick creation first require the agreement
 * checkbox; if it is unchecked, a tip dialog ticks it and reruns the same method. While the dialog
 * is shown, the static findAccountCallback lets other screens push a recovered account name into
 * the fields.
 */
package com.mellevia.sdk.moduel.login;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.account.ForgetPwdDialog;
import com.mellevia.sdk.moduel.floatview.ZaixianKefuDialog;
import com.mellevia.sdk.moduel.init.AgreenmentTipDialog;
import com.mellevia.sdk.moduel.phone.MsgCountDown;
import com.mellevia.sdk.moduel.phone.SendSmsTask;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;
import com.mellevia.sdk.utils.ClickUtil;
import com.mellevia.sdk.utils.DeviceUtil;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.NetworkUtils;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.LoadingDialog;

import java.util.List;

public class LoginAccountDialog extends BaseLoginDialog implements View.OnClickListener {

    /**
     * Rebuilt each time the popup opens; the delete and item-click handlers dismiss it, and its
     * dismiss listener turns the arrow icon back down.
     */
    private PopupWindow popupWindow;
    /**
     * Saved accounts read from the session in initDialog; entry 0 is the one used to pre-fill the
     * fields.
     */
    private List<LoginUserInfo> listUsers;
    /**
     * Password of the saved entry last placed in editPwd.
     */
    private String lastLoginPasswd;
    private ImageView imgBack;
    private Button btnLogin;
    private EditText editUser;
    private TextView tvFastLogin;
    private ImageView imgOperate;
    private TextView tvForget;
    private TextView tvRegist;
    private EditText editPwd;
    private ImageView llShowpwd;
    private boolean isPwdShowing;
    private TextView tvKefu;
    private ListView lv_group;
    /**
     * Row the saved-account popup drops down from and takes its width from.
     */
    private View rlAnchor;
    private UserListAdapter myBaseAdapter;
    /**
     * Agreement checkbox that gates both login() and createAccount().
     */
    private CheckBox cbx;
    private TextView userProtal;
    private TextView privateProtal;

    /**
     * Loads the account-login layout by resource name through the base dialog.
     */
    public LoginAccountDialog(final Activity activity, LoginCallBack callback) {
        super(activity, callback, ViewUtil.getLayoutRs(activity, "fjd_dialog_login_account"));
        isPwdShowing = false;  //隐藏密码
    }

    /**
     * Creates an account automatically through loginRegisterAuto and treats success as a finished
     * login, using whatever name, user id and token the session then holds.
     */
    private void createAccount() {
        // Without consent nothing is sent; the tip dialog's confirm action ticks the box and calls
        // this method again, which then passes this check.
        if (!cbx.isChecked()) {
            AgreenmentTipDialog tipDialog = new AgreenmentTipDialog(activity, new Runnable() {
                @Override
                public void run() {
                    cbx.setChecked(true);
                    createAccount();
                }
            });
            tipDialog.showDialog();
            return;
        }
        // The loading dialog is stopped on both success and failure, so it does not stay on screen
        // after the request returns.
        LoadingDialog.start(activity);
        LoginRequestApi.loginRegisterAuto(new IRequestListener<String>() {
            @Override
            public void success(String data) {
                LogUtil.debugLog("logResult" + data);
                LoadingDialog.stop();
                // Dismisses and reports success before looking at the response body, so an empty
                // body still counts as a login.
                doSuccess();
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                "1".equals(data);
            }

            @Override
            public void failed(int errorcode, String errorMsg) {
                // Failure here only shows a toast and does not call callbackFailed, so the dialog
                // stays open for another try.
                LoadingDialog.stop();
                CWToast.show(activity, "进入游戏失败：" + errorMsg);
            }

            private void doSuccess() {
                dismiss();
                // Credentials come from the session rather than the input fields, since the
                // account was created by the request.
                callbackSuccess(session.getUserName(), session.getCurrentUserId(), session.getToken());
            }
        });
    }

    private void operate() {
        showPopUp();
    }

    /**
     * Builds a fresh list over the saved accounts each time, with the typed user name marked as
     * selected, and shows it under rlAnchor.
     */
    private void showPopUp() {
        imgOperate.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_dialog_arrow_up2"));
        View contentView = LayoutInflater.from(activity).inflate(ViewUtil.getLayoutRs(activity, "cw_dialog_login_pop_list"), null);
        lv_group = contentView.findViewById(ViewUtil.getIdRs(activity, "ch_pop_list"));
        myBaseAdapter = new UserListAdapter(activity, listUsers, new UserListAdapter.DeleteListener() {
            @Override
            public void delete(String userName, boolean isEmpty) {
                String current = editUser.getText().toString();
                if (!TextUtils.isEmpty(current) && current.equals(userName)) {
                    editUser.setText("");
                    editPwd.setText("");
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // With no accounts left, the arrow is hidden; otherwise the first entry in
                // listUsers is filled in.
                if (isEmpty) {
                    imgOperate.setVisibility(View.INVISIBLE);
                } else {
                    if (listUsers != null && listUsers.size() > 0) {
                        String useName = listUsers.get(0).userName;
                        lastLoginPasswd = listUsers.get(0).passwd;
                        editUser.setText(useName);
                        editPwd.setText(lastLoginPasswd);
                    }
                }
            }
        });
        String current = editUser.getText().toString().trim();
        myBaseAdapter.setSelected(current);
        lv_group.setAdapter(myBaseAdapter);
        // The width is read from rlAnchor when the popup opens, so the anchor must already be laid
        // out; the height wraps the list.
        popupWindow = new PopupWindow(contentView,
                rlAnchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        // A transparent background drawable is set, so the popup adds no visible frame of its own.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        popupWindow.showAsDropDown(rlAnchor);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                imgOperate.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_dialog_arrow_down2"));
            }
        });
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes listUsers directly, which relies on the adapter listing
                // entries in listUsers order.
                String useName = listUsers.get(i).userName;
                editUser.setText(useName);
                lastLoginPasswd = listUsers.get(i).passwd;
                editPwd.setText(lastLoginPasswd);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    @Override
    protected void initDialog() {
        rlAnchor = getView("ch_dialog_login_anchor");
        llShowpwd = getView("fjd_dialog_login_pwd_show");
        llShowpwd.setOnClickListener(this);
        imgOperate = getView("fjd_dialog_login_account_pull");
        imgOperate.setOnClickListener(this);
        editUser = getView("fjd_dialog_login_account_edit");
        editPwd = getView("fjd_dialog_login_pwd_edit");
        btnLogin = getView("fjd_dialog_phonelogin_ok");
        btnLogin.setOnClickListener(this);
        tvForget = getView("fjd_dialog_accountlogin_forget");
        tvForget.setOnClickListener(this);
        tvRegist = getView("fjd_dialog_accountlogin_regist");
        tvRegist.setOnClickListener(this);
        tvFastLogin = getView("fjd_dialog_accountlogin_auto");
        tvFastLogin.setOnClickListener(this);
        tvKefu = getView("fjd_dialog_login_kefu");
        tvKefu.setOnClickListener(this);
        imgBack = getView("fjd_dialog_login_close");
        imgBack.setOnClickListener(this);

        // With no saved accounts, the arrow is removed from the layout; otherwise entry 0 fills
        // both fields and the arrow is shown.
        listUsers = session.getUserList();
        if (listUsers == null || listUsers.size() == 0) {
            imgOperate.setVisibility(View.GONE);
        } else {
            String userName = listUsers.get(0).userName;
            editUser.setText(userName);
            lastLoginPasswd = listUsers.get(0).passwd;
            editPwd.setText(lastLoginPasswd);
            imgOperate.setVisibility(View.VISIBLE);
        }

        // cbx must be bound here because login() and createAccount() read it without a null check.
        cbx = getView("ch_dialog_login_cbx");
        userProtal = getView("fjd_dialog_phonelogin_useragreement");
        userProtal.setOnClickListener(this);
        privateProtal = getView("fjd_dialog_phonelogin_private");
        privateProtal.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == imgOperate) {
            operate();
        } else if (v == imgBack) {
            // Closing returns to phone login instead of ending the flow; the same callback is
            // handed on so the game still gets the result.
            dismiss();
            LoginPhoneDialog dialog = new LoginPhoneDialog(activity, callback);
            dialog.show();
        } else if (v == tvForget) {
            if (ClickUtil.isOnceClick()) {
                forget();
            }
        } else if (v == btnLogin) {
            if (ClickUtil.isOnceClick()) {
                login();
            }
        } else if (v == tvFastLogin) {
            if (ClickUtil.isOnceClick()) {
                createAccount();
            }
        } else if (v == llShowpwd) {
            // Each tap flips isPwdShowing and swaps both the icon and the transformation:
            // HideReturns shows the text, and PasswordTransformation masks it.
            if (!isPwdShowing) {
                isPwdShowing = true;
                llShowpwd.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_icon_hidepwd2"));
                editPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                isPwdShowing = false;
                llShowpwd.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_icon_showpwd2"));
                editPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else if (v == tvKefu) {
            if (ClickUtil.isOnceClick()) {
                // Hidden rather than dismissed and passed in as this, so the customer-service
                // dialog can return to it.
                hideDialog();
                ZaixianKefuDialog kefuDialog = new ZaixianKefuDialog(activity, this);
                kefuDialog.showDialog();
            }
        } else if (v == tvRegist) {
            if (ClickUtil.isOnceClick()) {
                // Going through this class's dismiss() also clears findAccountCallback before
                // registration opens.
                dismiss();
                LoginRegistDialog registDialog = new LoginRegistDialog(activity, callback);
                registDialog.show();
            }
        } else if (v == userProtal) {
            if (!ClickUtil.isOnceClick()) {
                return;
            }
            // The URL comes from the SDK session. The dialog is hidden while the web page is open,
            // and the Runnable shows it again when the page closes. With no URL set, only a toast
            // appears.
            String userDoc = SdkSession.getInstance().getUserDoc();
            if (!TextUtils.isEmpty(userDoc)) {
                ProxyWebActivity.openWebView(activity, userDoc, new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                dialog.hide();
            } else {
                Toast.makeText(activity, "还未配置用户协议", Toast.LENGTH_SHORT).show();
            }

        } else if (v == privateProtal) {
            if (!ClickUtil.isOnceClick()) {
                return;
            }
            // Same flow as the user agreement, using the privacy-policy URL.
            String privateDoc = SdkSession.getInstance().getPrivateDoc();
            if (!TextUtils.isEmpty(privateDoc)) {
                ProxyWebActivity.openWebView(activity, privateDoc, new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                dialog.hide();
            } else {
                Toast.makeText(activity, "还未配置隐私政策", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Checks the typed credentials and hands them to doLogin; only loginType 1 is handled, and any
     * other value passes through the switch without action.
     */
    private void login() {
        if (!cbx.isChecked()) {
            AgreenmentTipDialog tipDialog = new AgreenmentTipDialog(activity, new Runnable() {
                @Override
                public void run() {
                    cbx.setChecked(true);
                    login();
                }
            });
            tipDialog.showDialog();
            return;
        }
        // Both fields are trimmed, so a password with leading or trailing spaces is sent without
        // them.
        String userName = editUser.getText().toString().trim();
        String passwd = editPwd.getText().toString().trim();
        switch (loginType) {
            case 1:
                if (TextUtils.isEmpty(userName)) {
                    CWToast.show(activity, "用户名不能为空");
                    return;
                }
                if (TextUtils.isEmpty(passwd)) {
                    CWToast.show(activity, "密码不能为空");
                    return;
                }
                // The keyboard is hidden before the loading dialog appears.
                DeviceUtil.hideSoftInput(activity.getApplicationContext(), editPwd);
                doLogin(userName, passwd);
                break;
        }
    }

    /**
     * Requests a register-type SMS code for userName after checking connectivity; on success it
     * stores the send time in MsgCountDown and starts the countdown display, and failure is
     * ignored.
     */
    private void sendMsg(String userName) {
        if (!NetworkUtils.isNetworkConnected(activity)) {
            CWToast.show(activity, "请检查您当前的网络");
            return;
        }
        SendSmsTask smsTask = new SendSmsTask(activity, userName, SendSmsTask.TYPE_REGISTER, new IRequestListener<String>() {
            @Override
            public void success(String data) {
                MsgCountDown.setCurrentTime();
                updateSmsCount();
            }

            @Override
            public void failed(int errorcode, String errorMsg) {

            }
        });
        smsTask.execute();
    }

    private int getDrawableId(String name) {
        return ViewUtil.getDrawableRs(activity, name);
    }

    /**
     * Keeps focus in the account field only when that field is empty.
     */
    private void handleFocus() {
        String account = editUser.getText().toString();
        if (!account.isEmpty()) {
            editUser.clearFocus();
        } else {
            editUser.requestFocus();
        }
    }


    /**
     * Logs in with the typed name and password through loginNormal; success dismisses the dialog
     * and reports the typed name with the session's user id and token.
     */
    private void doLogin(final String userName, String passwd) {
        LoadingDialog.start(activity);
        LoginRequestApi.loginNormal(userName, passwd, new IRequestListener<String>() {
            @Override
            public void success(String data) {
                LogUtil.debugLog("logResult" + data);
                LoadingDialog.stop();
                doSuccess();
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                "1".equals(data);
            }

            @Override
            public void failed(int errorcode, String errorMsg) {
                LoadingDialog.stop();
                CWToast.show(activity, "进入游戏失败：" + errorMsg);
                // Unlike createAccount, failure is also reported to the game through
                // callbackFailed, while the dialog stays open.
                callbackFailed(errorMsg);
            }

            private void doSuccess() {
                dismiss();
                callbackSuccess(userName, session.getCurrentUserId(), session.getToken());
            }
        });
    }

    /**
     * Calls dismiss() on the wrapped dialog rather than this class's dismiss(), which leaves
     * findAccountCallback set while recovery runs; the Runnable shows the same dialog again
     * afterwards.
     */
    private void forget() {
        dialog.dismiss();
        new ForgetPwdDialog(activity, new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        }).showDialog();
    }

    /**
     * Static hook other screens use to push an account name into this dialog; it is non-null only
     * between show() and dismiss(), and a later show() replaces it.
     */
    public static FindAccountCallback findAccountCallback;

    public interface FindAccountCallback {
        void findAccount(String account);
    }

    @Override
    public void show() {
        super.show();
        findAccountCallback = new FindAccountCallback() {
            @Override
            public void findAccount(String account) {
                setFindAccount(account);
            }
        };
    }

    @Override
    public void dismiss() {
        super.dismiss();
        findAccountCallback = null;
    }

    /**
     * Empty input changes nothing. Otherwise the password is cleared and refilled only if the name
     * matches a saved entry. For example, with saved entries "xyz" and "abc", passing "abc" fills
     * in the password for "abc", while passing "new" leaves the password empty.
     */
    private void setFindAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        editPwd.setText("");
        editUser.setText(account);
        if (listUsers != null && listUsers.size() > 0) {
            for (LoginUserInfo userInfo : listUsers) {
                if (account.equals(userInfo.userName)) {
                    lastLoginPasswd = userInfo.passwd;
                    editPwd.setText(lastLoginPasswd);
                    break;
                }
            }
        }

    }

    /**
     * Drives a 60-second resend countdown on tvForget, rescheduling itself every second while the
     * dialog is showing and loginType is 3.
     */
    private void updateSmsCount() {
        if (dialog == null || !dialog.isShowing() || loginType != 3) {
            return;
        }
        long systemTime = System.currentTimeMillis();
        long lastTime = MsgCountDown.getLastTime();
        // Whole seconds since the last send, truncated. For example, 42,500 ms gives 42, so the
        // label reads 18s; from 60 seconds on, the button is enabled again.
        int diff = (int) ((systemTime - lastTime) / 1000);
        if (diff > 59) {
            tvForget.setEnabled(true);
            tvForget.setText("发送验证码");
        } else {
            tvForget.setEnabled(false);
            tvForget.setText((60 - diff) + "s");
            // Each pass posts one more tick, and the chain stops once the countdown ends or the
            // early return above applies.
            tvForget.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSmsCount();
                }
            }, 1000);
        }
    }
}

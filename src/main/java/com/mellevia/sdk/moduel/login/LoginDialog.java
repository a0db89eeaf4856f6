/*
 * Drives a three-mode login dialog built on BaseLoginDialog: account and password, quick register
 * with a generated account, and phone number with an SMS code. All three modes share one set of
 * views, and the inherited loginType (1, 2 or 3) decides how they look and behave. initDialog
 * picks the starting mode, onClick routes every tap, and login() checks the fields for the current
 * mode before handing off to doLogin, doNormalRegister or doPhoneLogin. A saved password is never
 * shown; the field holds SPECIAL_PWD while the real value sits in lastLoginPasswd. The static
 * findAccountCallback is set only between show() and dismiss(), so outside code can push an
 * account name into the open dialog.
 */
package com.mellevia.sdk.moduel.login;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.account.ForgetPwdDialog;
import com.mellevia.sdk.moduel.phone.MsgCountDown;
import com.mellevia.sdk.moduel.phone.SendSmsTask;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;
import com.mellevia.sdk.utils.CryptionUtil;
import com.mellevia.sdk.utils.DeviceUtil;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.NetworkUtils;
import com.mellevia.sdk.utils.PicUtil;
import com.mellevia.sdk.utils.VerifyFormatUtil;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.LoadingDialog;
import com.qq.gdt.action.ActionUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 账号登录、快速登录、手机登录界面
 */

public class LoginDialog extends BaseLoginDialog implements View.OnClickListener {
    /**
     * Placeholder put in the password field when a saved account has a stored password. login()
     * swaps it for lastLoginPasswd instead of hashing it, and typing exactly this text is handled
     * the same way.
     */
    private static final String SPECIAL_PWD = "###pwd###";
    private View rlAnchor;
    private View llwhole, llOprate, llShowpwd;
    private TextView tvAccountDes, tvPwdDes, tvForget, tvCbx, tvAgreement, tvKefu;
    private EditText editUser, editPwd;
    /**
     * Saved accounts from session.getUserList(), loaded in changeToLogin. Index 0 pre-fills the
     * fields, and the popup reads entries by list position. Stays null until account mode has been
     * opened.
     */
    private List<LoginUserInfo> listUsers;
    private UserListAdapter myBaseAdapter;
    private ListView lv_group;
    private PopupWindow popupWindow;

    private TextView btnLogin;
    private ImageView imgAccount, imgDel, imgFast, imgOperate, imgPhone, imgPwdShow;
    private CheckBox cbx;
    private boolean isPwdShowing = false;
    /**
     * Stored password of the account shown in editUser. It is sent unchanged, and only while the
     * password field holds SPECIAL_PWD.
     */
    private String lastLoginPasswd;

    /**
     * Static so other code can reach the dialog while it is open. Its value is non-null only
     * between show() and dismiss().
     */
    public static FindAccountCallback findAccountCallback;

    @Override
    public void show() {
        super.show();
        // Recreated on every show() and bound to this instance, so the most recently shown
        // LoginDialog receives found accounts.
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
        // Clearing the field stops the static reference from keeping a dismissed dialog reachable.
        findAccountCallback = null;
    }

    public LoginDialog(Activity activity, LoginCallBack callBack) {
        // The layout and every view in initDialog are looked up by resource name at runtime, not
        // through R constants.
        super(activity, callBack, ViewUtil.getLayoutRs(activity, "cw_dialog_login"));
    }

    @Override
    protected void initDialog() {
        // Views are fetched by name first, then every clickable one is wired to this onClick, and
        // only then is the starting mode applied.
        rlAnchor = getView("ch_dialog_login_anchor");
        llShowpwd = getView("ch_dialog_login_showpsd_layout");
        llOprate = getView("ch_dialog_login_operate_layout");
        llwhole = getView("ch_dialog_login_whole_layout");

        tvAccountDes = getView("ch_dialog_login_tv_account");
        editUser = getView("ch_dialog_login_edit_user");
        imgOperate = getView("ch_dialog_login_operate");
        imgDel = getView("ch_dialog_login_del");

        tvPwdDes = getView("ch_dialog_login_tv_pwd");
        editPwd = getView("ch_dialog_login_edit_pwd");
        tvForget = getView("ch_dialog_login_forget");

        cbx = getView("ch_dialog_login_cbx");
        tvCbx = getView("ch_dialog_login_cbx_des");
        tvAgreement = getView("ch_dialog_login_cbx_item");
        tvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tvAgreement.getPaint().setAntiAlias(true);// 抗锯齿
        tvKefu = getView("ch_dialog_login_kefu");

        btnLogin = getView("ch_dialog_login_entergame");

        imgFast = getView("ch_dialog_login_fast");
        imgAccount = getView("ch_dialog_login_account");
        imgPhone = getView("ch_dialog_login_Phone");
        imgPwdShow = getView("ch_dialog_login_showpsd");

        imgOperate.setOnClickListener(this);
        imgDel.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        tvCbx.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        btnLogin.setOnClickListener(this);

        imgFast.setOnClickListener(this);
        imgAccount.setOnClickListener(this);
        imgPhone.setOnClickListener(this);

        llShowpwd.setOnClickListener(this);
        tvKefu.setOnClickListener(this);

        // Any loginType other than 1 or 2 opens the phone screen. Register mode fills in an
        // account at once through createAccount(false), reusing a cached name if there is one.
        if (loginType == 1) {// 账号登录
            changeToLogin();
        } else if (loginType == 2) {// 注册登录
            changeToRegister();
            createAccount(false);
        } else {// 手机号登录
            changeToPhone();
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab button switches only when it is not already the active mode. Tapping the active
        // tab therefore neither wipes the typed fields nor requests a new generated account.
        if (v == imgOperate) {
            operate();
        } else if (v == imgDel) {
            // Clears both fields whatever the mode, although every mode method keeps imgDel
            // hidden.
            editUser.setText("");
            editPwd.setText("");
        } else if (v == tvForget) {
            forget();
        } else if (v == tvCbx) {
            // The text label toggles the checkbox too. All three login paths refuse to go on while
            // it is unchecked.
            cbx.setChecked(!cbx.isChecked());
        } else if (v == tvAgreement) {
            ProxyWebActivity.loadLocalHtml(activity, "Protocol");
        } else if (v == btnLogin) {// 点击登录
            login();
        } else if (v == imgFast) {
            if (loginType != 2) {
                changeToRegister();
                createAccount(false);
            }
        } else if (v == imgAccount) {
            if (loginType != 1) {
                changeToLogin();
            }
        } else if (v == imgPhone) {
            if (loginType != 3) {
                changeToPhone();
            }
        } else if (v == llShowpwd) {
            // The show-password area calls forget(), just as tvForget does. In account mode this
            // opens the password-recovery dialog.
            forget();
        } else if (v == tvKefu) {
            ProxyWebActivity.openKf(activity, true);
        }
    }

    /**
     * Resolves a drawable ID by its name through ViewUtil.
     */
    private int getDrawableId(String str) {
        return ViewUtil.getDrawableRs(activity, str);
    }

    // 账号登录界面
    private void changeToLogin() {
        // Set first, because operate, login, forget and updateSmsCount all branch on loginType.
        loginType = 1;

        llwhole.setBackgroundResource(getDrawableId("cw_dialog_login_account_bg"));
        imgFast.setImageResource(getDrawableId("cw_dialog_login_btn_fastlogin_n"));
        imgAccount.setImageResource(getDrawableId("cw_dialog_login_btn_accountlogin_s"));
        imgPhone.setImageResource(getDrawableId("cw_dialog_login_btn_phonelogin_n"));

        tvAccountDes.setText("账号：");
        tvPwdDes.setText("密码：");

        // Re-enables the link, which the SMS countdown may have left disabled in phone mode.
        tvForget.setEnabled(true);
        tvForget.setVisibility(View.GONE);
        tvForget.setText("忘记密码");
        llShowpwd.setVisibility(View.VISIBLE);

        llOprate.setVisibility(View.VISIBLE);
        imgOperate.setImageResource(getDrawableId("cw_dialog_autologin_expand"));
        imgDel.setVisibility(View.GONE);

        editUser.setText("");
        editUser.setHint("请输入账号");
        editUser.setInputType(InputType.TYPE_CLASS_TEXT);

        editPwd.setText("");
        editPwd.setHint("请输入密码");
        // Masks the typed password. The other two modes use HideReturnsTransformationMethod, which
        // shows the text as typed.
        editPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // Fetched on every switch to this mode. With a null or empty list the dropdown area is
        // hidden, because the popup would have nothing to show.
        listUsers = session.getUserList();
        if (listUsers != null && listUsers.size() != 0) {
            llOprate.setVisibility(View.VISIBLE);
            imgOperate.setImageResource(getDrawableId("cw_dialog_autologin_expand"));

            String userName = listUsers.get(0).userName;
            lastLoginPasswd = listUsers.get(0).passwd;
            editUser.setText(userName);
            if (!TextUtils.isEmpty(lastLoginPasswd)) {
                // The real value stays in lastLoginPasswd. For example, if the first entry has
                // passwd "abc", the field shows "###pwd###" and login() sends "abc" without MD5.
                editPwd.setText(SPECIAL_PWD);
            }
        } else {
            llOprate.setVisibility(View.GONE);
        }
        handleFocus();
    }

    // 快速登录界面
    private void changeToRegister() {
        // Clears both fields. Callers follow with createAccount to fill them, so this method alone
        // leaves them empty.
        loginType = 2;

        llwhole.setBackgroundResource(getDrawableId("cw_dialog_login_fast_bg"));
        imgFast.setImageResource(getDrawableId("cw_dialog_login_btn_fastlogin_s"));
        imgAccount.setImageResource(getDrawableId("cw_dialog_login_btn_accountlogin_n"));
        imgPhone.setImageResource(getDrawableId("cw_dialog_login_btn_phonelogin_n"));

        tvAccountDes.setText("账号：");
        tvPwdDes.setText("密码：");

        tvForget.setVisibility(View.GONE);
        llShowpwd.setVisibility(View.GONE);

        llOprate.setVisibility(View.VISIBLE);
        // In this mode the right-hand button asks for a new generated account instead of opening
        // the history list.
        imgOperate.setImageResource(getDrawableId("cw_dialog_login_btn_roll"));
        imgDel.setVisibility(View.GONE);

        editUser.setText("");
        editUser.setHint("请输入账号");
        editUser.setInputType(InputType.TYPE_CLASS_TEXT);

        editPwd.setText("");
        editPwd.setHint("请输入密码");
        editPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    // 手机登录界面
    private void changeToPhone() {
        // Here tvForget becomes the send-code button, and updateSmsCount controls its enabled
        // state and countdown text.
        loginType = 3;

        llwhole.setBackgroundResource(getDrawableId("cw_dialog_login_phone_bg"));
        imgFast.setImageResource(getDrawableId("cw_dialog_login_btn_fastlogin_n"));
        imgAccount.setImageResource(getDrawableId("cw_dialog_login_btn_accountlogin_n"));
        imgPhone.setImageResource(getDrawableId("cw_dialog_login_btn_phonelogin_s"));

        tvAccountDes.setText("号码：");
        tvPwdDes.setText("验证：");

        tvForget.setVisibility(View.VISIBLE);
        tvForget.setText("获取验证码");
        llShowpwd.setVisibility(View.GONE);

        llOprate.setVisibility(View.GONE);
        imgDel.setVisibility(View.GONE);

        editUser.setText("");
        editUser.setHint("请输入手机号");
        // The phone input type only picks the keyboard; the number is still checked with
        // VerifyFormatUtil.isPhoneNum in login() and forget().
        editUser.setInputType(InputType.TYPE_CLASS_PHONE);

        editPwd.setText("");
        editPwd.setHint("请输验证码");
        editPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

    }

    // 右侧操作按钮：历史账号列表 / 重新生成账号 / 清空输入
    private void operate() {
        if (loginType == 1) {
            showPopUp();
        } else if (loginType == 2) {
            // Passing true forces a server request even when a name is cached, so each tap yields
            // a new account name.
            createAccount(true);
        } else if (loginType == 3) {
            editPwd.setText("");
            editUser.setText("");
        }
    }

    // 创建新游戏账号
    private void createAccount(boolean clickMake) {
        // With clickMake false and a cached name, that name is reused with a new six-digit
        // password and no request is made. Otherwise AutoCreateAccountTask runs behind a
        // LoadingDialog. The name it returns is cached in the session until doNormalRegister
        // registers it.
        String autoUserName = session.getAutoUserName();
        if (!clickMake && !TextUtils.isEmpty(autoUserName)) {
            editUser.setText(autoUserName);
            editPwd.setText(DeviceUtil.getRandomSixNum());
            handleFocus();
        } else {
            final LoadingDialog loadDialog = new LoadingDialog(activity, "");
            loadDialog.show();
            // 自动生成
            AutoCreateAccountTask autoCreateTask = new AutoCreateAccountTask(new IRequestListener<String>() {
                @Override
                public void failed(int code, String errorMsg) {
                    // A failure is treated like an empty result, so a local random name is used
                    // and the fields are never left blank.
                    handlerResult(null);
                }

                @Override
                public void success(String result) {
                    handlerResult(result);
                }

                private void handlerResult(String result) {
                    // Closed first, so the loading dialog goes away on both the success and the
                    // failure path.
                    loadDialog.dismiss();
                    if (!TextUtils.isEmpty(result)) {
                        session.setAutoUserName(result);
                    } else {
                        result = DeviceUtil.getRandomUserName();
                        session.setAutoUserName(result);
                    }

                    editUser.setText(result);
                    // The password is generated locally on every call and is not cached together
                    // with the name.
                    editPwd.setText(DeviceUtil.getRandomSixNum());
                    handleFocus();
                }
            });
            autoCreateTask.execute();
        }
    }

    /**
     * passwd arrives either as an MD5 digest or as the stored value; see login(). On failure the
     * dialog stays open with a toast. On success it is dismissed, and callbackSuccess then reads
     * the user id and token from the session.
     */
    private void doLogin(final String userName, String passwd) {
        LoadingDialog.start(activity);
        LoginRequestApi.loginNormal(userName, passwd, new IRequestListener<String>() {

            @Override
            public void failed(int code, String errorMsg) {
                LoadingDialog.stop();
                CWToast.show(activity, "进入游戏失败：" + errorMsg);
                callbackFailed(errorMsg);
            }

            @Override
            public void success(String result) {
                LogUtil.debugLog("logResult" + result);
                LoadingDialog.stop();
                doSuccess();
                // ActionUtils.onRegister fires only when the result is exactly "1" and bit 0x20 of
                // the channel ID is set. Any other result skips it.
                if (!TextUtils.isEmpty(result) && "1".equals(result)
                        && (SdkSession.getInstance().getChannelInfo().getChannelID() & 0x20) == 0x20) {
                    ActionUtils.onRegister("Mobile", true);
                }
            }

            private void doSuccess() {
                dismiss();
                callbackSuccess(userName, session.getCurrentUserId(), session.getToken());
            }
        });
    }

    // 新账号登录
    private void doNormalRegister(final String userName, final String passwd) {
        // Registers the account with its MD5 password, and on success reports it and ends the
        // dialog just as doLogin does.
        LoadingDialog.start(activity);
        LoginRequestApi.loginRegister(userName, passwd, new IRequestListener<String>() {

            @Override
            public void failed(int code, String errorMsg) {
                LoadingDialog.stop();
                CWToast.show(activity, "进入游戏失败：" + errorMsg);
                callbackFailed(errorMsg);
            }

            @Override
            public void success(String result) {
                LoadingDialog.stop();
                doSuccess();
            }

            private void doSuccess() {
                // Unlike doLogin, this report ignores the result and fires on every success
                // whenever bit 0x20 is set.
                if ((SdkSession.getInstance().getChannelInfo().getChannelID() & 0x20) == 0x20) {
                    ActionUtils.onRegister("Mobile", true);
                }
                // The cached name is cleared only if it was the one registered. If the cache holds
                // "abc123" and the user registers "abc123", it is cleared; if the user edits it to
                // "myname", the cache is kept.
                if (userName.equals(session.getAutoUserName())) {
                    session.setAutoUserName(null);
                }
                // The capture thread is started before dismiss() runs; the capture itself happens
                // off the UI thread (see CutPhoto).
                CutPhoto(dialog.getWindow().getDecorView(), userName);//截屏
                dismiss();
                callbackSuccess(userName, session.getCurrentUserId(), session.getToken());
            }
        });
    }

    // 手机登录
    private void doPhoneLogin(final String userName, String passwd) {
        // The SMS code is sent as typed; only the other two flows hash the password field.
        LoadingDialog.start(activity);
        LoginRequestApi.phoneRegister(userName, passwd, new IRequestListener<String>() {

            @Override
            public void failed(int code, String errorMsg) {
                LoadingDialog.stop();
                CWToast.show(activity, "进入游戏失败：" + errorMsg);
                callbackFailed(errorMsg);
            }

            @Override
            public void success(String result) {
                LoadingDialog.stop();
                doSuccess();
                LogUtil.debugLog("phoneLoginResult" + result);
                // Uses the same result and channel-bit condition as doLogin.
                if (!TextUtils.isEmpty(result) && "1".equals(result)
                        && (SdkSession.getInstance().getChannelInfo().getChannelID() & 0x20) == 0x20) {
                    ActionUtils.onRegister("Mobile", true);
                }
            }

            private void doSuccess() {
                dismiss();
                callbackSuccess(userName, session.getCurrentUserId(), session.getToken());
            }
        });
    }

    private void login() {
        // Both inputs are trimmed, so surrounding spaces never reach validation or the server.
        // Each branch checks the agreement box first and stops at the first failing check, so one
        // tap shows at most one toast.
        String strUser = editUser.getText().toString().trim();
        String strPwd = editPwd.getText().toString().trim();
        if (loginType == 2) {//快速注册
            if (!cbx.isChecked()) {
                CWToast.show(activity, "请阅读并同意用户协议");
                return;
            }
            if (!VerifyFormatUtil.verifyUserName(strUser)) {
                CWToast.show(activity, "用户名需要输入5-12位");
                return;
            }

            // A name that passes verifyUserName is still refused here if it looks like a phone
            // number.
            if (VerifyFormatUtil.isPhoneNum(strUser)) {
                CWToast.show(activity, "不能使用手机号进行快速注册");
                return;
            }

            if (!VerifyFormatUtil.verifyPassWord(strPwd)) {
                CWToast.show(activity, "密码需要输入6-16位");
                return;
            }

            // A second pattern check after verifyPassWord allows only letters, digits, underscore
            // and dot. matches() needs the whole string to fit: "abc_123" passes, but "abc-123"
            // gets the illegal-character toast.
            Pattern p = Pattern.compile("[a-zA-Z0-9_.]{5,16}");
            Matcher m = p.matcher(strPwd);
            boolean verifyPWD = m.matches();
            if (!verifyPWD) {
                CWToast.show(activity, "密码包含非法字符");
                return;
            }

            DeviceUtil.hideSoftInput(activity.getApplicationContext(), editPwd);
            // Only the MD5 digest of the new password is sent.
            doNormalRegister(strUser, CryptionUtil.encodeMd5(strPwd));

        } else if (loginType == 1) {
            if (!cbx.isChecked()) {
                CWToast.show(activity, "请阅读并同意用户协议");
                return;
            }
            if (TextUtils.isEmpty(strUser)) {
                CWToast.show(activity, "用户名不能为空");
                return;
            }
            if (TextUtils.isEmpty(strPwd)) {
                CWToast.show(activity, "密码不能为空");
                return;
            }
            DeviceUtil.hideSoftInput(activity.getApplicationContext(), editPwd);
            // The placeholder maps to the stored value, sent as is, while any other text is newly
            // typed and is MD5-hashed. So "###pwd###" sends lastLoginPasswd, and "secret1" sends
            // encodeMd5("secret1").
            String pwd = SPECIAL_PWD.equals(strPwd) ? lastLoginPasswd : CryptionUtil.encodeMd5(strPwd);
            doLogin(strUser, pwd);

        } else if (loginType == 3) {
            if (!cbx.isChecked()) {
                CWToast.show(activity, "请阅读并同意用户协议");
                return;
            }
            if (!VerifyFormatUtil.isPhoneNum(strUser)) {
                CWToast.show(activity, "请输入正确的手机号");
                return;
            }
            if (TextUtils.isEmpty(strPwd)) {
                CWToast.show(activity, "请输入正确的验证码");
                return;
            }

            doPhoneLogin(strUser, strPwd);
        }
    }

    private void forget() {
        // In account mode the dialog is hidden, not dismissed, so its fields and the static
        // callback survive, and the Runnable shows it again when ForgetPwdDialog calls it. In
        // phone mode this sends a code. In mode 2 it does nothing.
        if (loginType == 1) {
            dialog.hide();
            new ForgetPwdDialog(activity, new Runnable() {

                @Override
                public void run() {
                    dialog.show();
                }
            }).showDialog();

        } else if (loginType == 3) {
            String strUser = editUser.getText().toString().trim();
            // The empty check runs before the format check, so a blank field gets its own message.
            if (TextUtils.isEmpty(strUser)) {
                CWToast.show(activity, "请输入手机号码");
                return;
            }
            if (!VerifyFormatUtil.isPhoneNum(strUser)) {
                CWToast.show(activity, "请输入正确的手机号码");
                return;
            }
            sendMsg(strUser);
        }
    }

    private void sendMsg(final String phoneNum) {
        // Connectivity is checked before any task is created. Only success records the send time
        // and starts the countdown; a failure leaves the button as it was.
        if (!NetworkUtils.isNetworkConnected(activity)) {
            CWToast.show(activity, "请检查您当前的网络");
            return;
        }
        SendSmsTask smsTask = new SendSmsTask(activity, phoneNum, SendSmsTask.TYPE_REGISTER, new IRequestListener<String>() {

            @Override
            public void success(String result) {
                MsgCountDown.setCurrentTime();
                updateSmsCount();
            }

            @Override
            public void failed(int code, String errorMsg) {
            }
        });

        smsTask.execute();
    }

    // 更新短信倒计时
    private void updateSmsCount() {
        // Reschedules itself every second through tvForget.postDelayed, but only while the dialog
        // is showing in phone mode; leaving either state ends the loop. Elapsed time comes from
        // MsgCountDown's stored time, not from counting ticks. A send 12.4 s ago gives t = 12, so
        // the button shows "48s" and stays disabled; at t = 60 it re-enables.
        if (dialog != null && dialog.isShowing() && loginType == 3) {
            int t = (int) ((System.currentTimeMillis() - MsgCountDown.getLastTime()) / 1000);
            if (t > 59) {
                tvForget.setEnabled(true);
                tvForget.setText("发送验证码");
            } else {
                tvForget.setEnabled(false);
                // Evaluated left to right, so 60 - t is computed before the string is joined:
                // "48s", not "6012s".
                tvForget.setText(60 - t + "s");
                tvForget.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        updateSmsCount();
                    }
                }, 1000);
            }
        }
    }

    private void setFindAccount(String account) {
        // Empty names are ignored. Otherwise the name is filled in with a cleared password, and
        // the stored password comes back only if the name matches a saved account; listUsers may
        // still be null if account mode was never opened.
        if (TextUtils.isEmpty(account)) {
            return;
        }
        editPwd.setText("");
        editUser.setText(account);
        if (listUsers != null && listUsers.size() > 0) {
            for (LoginUserInfo user : listUsers) {
                if (account.equals(user.userName)) {
                    lastLoginPasswd = user.passwd;
                    if (!TextUtils.isEmpty(lastLoginPasswd)) {
                        editPwd.setText(SPECIAL_PWD);
                    }
                    // The first matching entry wins; later duplicates are ignored.
                    break;
                }
            }
        }
    }

    // 显示历史账号列表
    private void showPopUp() {
        // A new content view and adapter are built on every call. The popup is sized to the
        // anchor's current width and dropped below it, and the arrow shows "pack" while open and
        // "expand" again after dismissal.
        imgOperate.setImageResource(ViewUtil.getDrawableRs(activity, "cw_dialog_autologin_pack"));
        final View contentView = LayoutInflater.from(activity).inflate(
                ViewUtil.getLayoutRs(activity, "cw_dialog_login_pop_list"), null);
        lv_group = contentView.findViewById(ViewUtil.getIdRs(activity, "ch_pop_list"));
        myBaseAdapter = new UserListAdapter(activity, listUsers, new UserListAdapter.DeleteListener() {
            @Override
            public void delete(String deleteUserName, boolean isEmpty) {
                String strUser = editUser.getText().toString();
                if (!TextUtils.isEmpty(strUser) && strUser.equals(deleteUserName)) {
                    editUser.setText("");
                    editPwd.setText("");
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (isEmpty) {
                    // INVISIBLE rather than GONE, so the button keeps its space in the layout.
                    imgOperate.setVisibility(View.INVISIBLE);
                } else if (listUsers != null && listUsers.size() > 0) {
                    String userName = listUsers.get(0).userName;
                    lastLoginPasswd = listUsers.get(0).passwd;
                    editUser.setText(userName);
                    if (!TextUtils.isEmpty(lastLoginPasswd)) {
                        editPwd.setText(SPECIAL_PWD);
                    }
                }
            }
        });
        String strUser = editUser.getText().toString().trim();
        // Highlights the entry whose name matches the current account text.
        myBaseAdapter.setSelected(strUser);
        lv_group.setAdapter(myBaseAdapter);
        popupWindow = new PopupWindow(contentView, rlAnchor.getWidth(), LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take touches and key events while it is open. The background is
        // a fully transparent color drawable.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));

        imgOperate.setImageResource(ViewUtil.getDrawableRs(activity, "cw_dialog_autologin_pack"));
        popupWindow.showAsDropDown(rlAnchor);
        popupWindow.update();

        // 关闭弹窗时重置下拉按钮图标
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                imgOperate.setImageResource(ViewUtil
                        .getDrawableRs(activity, "cw_dialog_autologin_expand"));
            }
        });

        // 点击历史账号时填入账号和密码
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes listUsers directly, the same list handed to the adapter. An
                // entry without a stored password clears the field, so a placeholder left by an
                // earlier pick cannot be sent.
                String userName = listUsers.get(position).userName;
                editUser.setText(userName);
                lastLoginPasswd = listUsers.get(position).passwd;
                if (!TextUtils.isEmpty(lastLoginPasswd)) {
                    editPwd.setText(SPECIAL_PWD);
                } else {
                    editPwd.setText("");
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

    }

    private void handleFocus() {
        // Focus goes to the account field only when it is empty; a pre-filled field loses focus
        // instead.
        if (!editUser.getText().toString().isEmpty()) {
            editUser.clearFocus();
        } else {
            editUser.requestFocus();
        }
    }

    /**
     * Single-method hook, reached through the static findAccountCallback.
     */
    public interface FindAccountCallback {
        void findAccount(String userName);
    }

    /**
     * 注册成功时截取当前对话框画面（包含账号和密码）
     * @param decorView 当前对话框
     * @param userName 账号
     */
    private void CutPhoto(final View decorView, final String userName) {
        // PicUtil.cropPic runs on a new thread with the decor view and account name. A non-empty
        // return counts as saved, and the toast is posted back through runOnUiThread; an empty
        // return shows nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (null != activity) {
                    if (!TextUtils.isEmpty(PicUtil.cropPic(activity.getApplicationContext(), decorView, userName))) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != activity) {
                                    CWToast.show(activity, "您的账号密码的截图以保存到您的手机相册中");
                                }
                            }
                        });
                    }
                }
            }
        }).start();
    }
}

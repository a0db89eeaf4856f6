/*
 * Tests each login route: phone and SMS code, account and password, registration, guest, automatic
 * login with the saved password or the auto token, TapTap, password recovery, deleting a saved
 * account, the find-account web page, and the failure cases. Success is judged by the latest
 * mellevia_login_success message to Unity, by request counts from count(), and by the row
 * UserDBHelper keeps for the account. Tests that call Login again first sleep for more than a
 * second, because a Login within 1000 ms of the previous one is dropped.
 */
package com.cs.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.mellevia.sdk.local.UserDBHelper;
import com.mellevia.sdk.moduel.login.LoginUserInfo;
import com.mellevia.sdk.moduel.phone.MsgCountDown;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Every way into the game through MelleViaManager.Login, against the stand-in server. */
public class LoginTest extends AppTestBase {

    /** The server outlives a test: each test takes new names. */
    private static int serial = 10000 + (int) (System.nanoTime() % 80000);

    /**
     * serial starts between 10000 and 89999 and is increased before each use. For example, serial
     * 52340 makes fresh("138000") return 13800052341, an 11-digit number.
     */
    private static String fresh(String prefix) {
        return prefix + (++serial);
    }

    @Test
    public void phoneNumberAndSmsCode() throws Exception {
        String phone = fresh("138000");
        launchAgreed();
        host.perform("Login");
        host.perform("type fjd_dialog_login_phone_edit " + phone);
        host.perform("click fjd_dialog_phonelogin_ok");
        assertTrue(shown("fjd_dialog_agreenment_content")); // the box is unticked: the tip first
        host.perform("click ch_dialog_bound_btn_ok");
        MsgCountDown.reset(); // the resend countdown is over
        host.perform("wait 1000");
        // Once the countdown is reset and a second has passed, the code link shows its resend
        // text.
        assertEquals("重新发送", text("ch_dialog_pwd_code_text"));
        host.perform("click ch_dialog_pwd_code_text");
        // Two sends: the one made on reaching the code page, and this resend.
        assertEquals(2, count("/an/sms/send"));
        host.perform("click ch_dialog_info_goback");
        // Going back keeps the typed number in the phone field.
        assertEquals(phone, text("fjd_dialog_login_phone_edit"));
        host.perform("click ch_dialog_login_cbx");
        host.perform("click fjd_dialog_phonelogin_ok");
        host.perform("type ch_dialog_bound_edit_phone " + server.lastSmsCode(phone));
        host.perform("click ch_dialog_bound_btn_ok");
        assertLoggedIn(phone);
        assertEquals(1, count("/an/sms/login"));
        // After an SMS login the account is saved with a non-empty password.
        assertTrue(saved(phone).passwd.length() > 0);
    }

    @Test
    public void accountAndPassword() throws Exception {
        String name = guestLogin();
        Thread.sleep(1100);
        host.perform("Login");
        host.perform("click ch_dialog_change_user"); // the auto-login is cancelled
        host.perform("wait 2500");
        assertTrue(shown("fjd_dialog_login_phone_edit"));
        // No account login was sent, which shows that the auto-login was stopped.
        assertEquals(0, count("/an/account/login"));
        host.perform("click fjd_dialog_phonelogin_swith");
        // A type command with no text clears the field.
        host.perform("type fjd_dialog_login_account_edit");
        host.perform("type fjd_dialog_login_pwd_edit");
        host.perform("click fjd_dialog_login_account_pull");
        host.perform("click ch_list_username");
        assertEquals(name, text("fjd_dialog_login_account_edit"));
        // Picking the saved name fills in its saved password as well.
        assertEquals(saved(name).passwd, text("fjd_dialog_login_pwd_edit"));
        EditText pwd = (EditText) host.find("fjd_dialog_login_pwd_edit", 0);
        // The show toggle switches the password between plain and masked text.
        host.perform("click fjd_dialog_login_pwd_show");
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        host.perform("click fjd_dialog_login_pwd_show");
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        host.perform("click ch_dialog_login_cbx");
        host.perform("click fjd_dialog_phonelogin_ok");
        assertLoggedIn(name);
        assertEquals(1, count("/an/account/login"));
    }

    @Test
    public void registerAnAccount() throws Exception {
        String name = fresh("player");
        launchAgreed();
        host.perform("Login");
        host.perform("click fjd_dialog_phonelogin_swith");
        host.perform("click fjd_dialog_accountlogin_regist");
        // Back from the register page returns to the account screen.
        host.perform("click ch_dialog_info_goback");
        assertTrue(shown("fjd_dialog_login_account_edit"));
        host.perform("click fjd_dialog_accountlogin_regist");
        host.perform("type fjd_dialog_regist_account " + name);
        host.perform("type fjd_dialog_regist_pwd secret123");
        host.perform("click ch_dialog_login_cbx");
        host.perform("click ch_dialog_bound_btn_ok");
        assertLoggedIn(name);
        // The password is saved exactly as it was typed at registration.
        assertEquals("secret123", saved(name).passwd);
    }

    @Test
    public void guestThenAutoLoginWithTheSavedPasswordOrAutoToken() throws Exception {
        String name = guestLogin();
        Thread.sleep(1100);
        host.perform("Login");
        // The next Login shows the saved user on the auto-login screen and logs in after a pause:
        // two successes in all, and still only one account login request.
        assertEquals(name, text("ch_dialog_login_user"));
        host.perform("wait 2500");
        assertEquals(2, unityCount("mellevia_login_success"));
        assertEquals(1, count("/an/account/login"));

        LoginUserInfo info = saved(name);
        assertTrue(info.autoToken.length() > 0);
        // With the saved password cleared, auto-login uses the auto token and calls
        // /an/login/autoLogin instead.
        info.passwd = "";
        UserDBHelper.updateUser(RuntimeEnvironment.getApplication(), info);
        Thread.sleep(1100);
        host.perform("Login");
        host.perform("wait 2500");
        assertEquals(3, unityCount("mellevia_login_success"));
        assertEquals(1, count("/an/login/autoLogin"));
    }

    @Test
    public void tapTap() throws Exception {
        launchAgreed();
        host.perform("Login");
        host.perform("click fjd_dialog_login_taptap");
        // One TapTap login request is made. The user name comes from Unity's success message,
        // because the test did not choose it.
        assertEquals(1, count("/an/ly/login"));
        String name = unity("mellevia_login_success").getString("userName");
        assertLoggedIn(name);
        assertNull(saved(name)); // the TapTap mac key is no password
    }

    @Test
    public void forgotPasswordAndSupportLeadBackToTheLoginScreen() throws Exception {
        String phone = fresh("139000");
        launchAgreed();
        phoneLogin(phone);
        Thread.sleep(1100);
        host.perform("Login");
        host.perform("click ch_dialog_change_user");
        host.perform("click fjd_dialog_phonelogin_swith");

        // Forgot password: number, code, then the new password twice; the saved row then holds the
        // new password.
        host.perform("click fjd_dialog_accountlogin_forget");
        host.perform("type ch_dialog_bound_edit_phone " + phone);
        host.perform("click ch_dialog_bound_btn_ok");
        // The countdown is reset so the resend link works at once; the code is read after the
        // resend.
        MsgCountDown.reset();
        host.perform("wait 1000");
        host.perform("click ch_dialog_pwd_code_text");
        host.perform("type ch_dialog_bound_edit_phone " + server.lastSmsCode(phone));
        host.perform("click ch_dialog_bound_btn_ok");
        host.perform("type fjd_dialog_findpwd_newpsd newpass1");
        host.perform("type fjd_dialog_findpwd_confirmPwd newpass1");
        host.perform("click fjd_dialog_certification_confirm");
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass1", saved(phone).passwd);
        assertTrue(shown("fjd_dialog_login_account_edit"));

        // The support page and its official-account popup each go back to the screen beneath them.
        host.perform("click fjd_dialog_login_kefu");
        host.perform("click fjd_kefu_gzh_copy");
        assertTrue(shown("gongzhonghao"));
        host.perform("click gongzhonghao_close");
        assertTrue(shown("fjd_kefu_qq"));
        host.perform("click ch_dialog_info_goback");
        assertTrue(shown("fjd_dialog_login_account_edit"));
        host.perform("type fjd_dialog_login_pwd_edit newpass1");
        host.perform("click ch_dialog_login_cbx");
        host.perform("click fjd_dialog_phonelogin_ok");
        // The new password logs in, giving the second success after phoneLogin's.
        assertEquals(2, unityCount("mellevia_login_success"));
        assertLoggedIn(phone);
    }

    @Test
    public void aSavedAccountDeletedFromTheListIsGone() throws Exception {
        launchAgreed();
        String name = register();
        host.perform("SwitchAccount");
        Thread.sleep(1100);
        host.perform("Login");
        host.perform("click fjd_dialog_login_account_pull");
        // Deleting the only saved account empties the name field, hides the list arrow and removes
        // the saved row.
        host.perform("click ch_list_delete");
        assertEquals("", text("fjd_dialog_login_account_edit"));
        assertFalse(shown("fjd_dialog_login_account_pull"));
        assertNull(saved(name));

        host.perform("click fjd_dialog_login_close");
        Thread.sleep(1100);
        host.perform("Login");
        // With no saved account left, Login opens on the phone screen instead of auto-login.
        assertTrue(shown("fjd_dialog_login_phone_edit"));
    }

    @Test
    public void theFindAccountPageFillsTheOpenLoginScreen() {
        launchAgreed();
        host.perform("Login");
        host.perform("click fjd_dialog_phonelogin_swith");
        host.perform("click fjd_dialog_login_kefu");
        host.perform("click fjd_kefu_zaixian_copy");
        // link commands follow links in the web page. The last one carries account=player77, which
        // fills the login screen once the page closes.
        host.perform("link http://file/ForgetPwd.html");
        host.perform("link GetPwsList.html");
        host.perform("link http://file/findAccountList.html?account=player77");
        host.perform("click ch_dialog_info_goback");
        assertEquals("player77", text("fjd_dialog_login_account_edit"));
    }

    @Test
    public void failures() throws Exception {
        launchAgreed();
        MelleViaManager game = (MelleViaManager) host.topActivity();
        // Called directly rather than through host.perform, so the loop below waits up to 200
        // rounds of 2 ms for the login screen.
        game.Login();
        for (int i = 0; i < 200 && !shown("fjd_dialog_login_close"); i++) {
            Thread.sleep(2); // the call hops through a worker thread to the UI thread
            ShadowLooper.idleMainLooper();
        }
        host.find("fjd_dialog_login_close", 0).performClick();
        // Closing the login screen is reported to Unity as a failed login with this message.
        assertEquals("取消登录", unity("mellevia_login_failed").getString("msg"));
        game.Login(); // within 1000 ms of the last one: dropped
        host.perform("wait 0");
        assertFalse(shown("fjd_dialog_login_close"));

        Thread.sleep(1100);
        host.perform("Login"); // a Login after a finished one opens again
        String phone = fresh("137000");
        host.perform("type fjd_dialog_login_phone_edit " + phone);
        host.perform("click ch_dialog_login_cbx");
        host.perform("click fjd_dialog_phonelogin_ok");
        // A code of x is refused with a toast, and the code page stays open.
        host.perform("type ch_dialog_bound_edit_phone x");
        host.perform("click ch_dialog_bound_btn_ok");
        assertEquals("进入游戏失败：验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(shown("ch_dialog_pwd_code_text"));

        host.perform("click ch_dialog_info_goback");
        host.perform("click fjd_dialog_phonelogin_swith");
        host.perform("type fjd_dialog_login_account_edit nobody");
        host.perform("type fjd_dialog_login_pwd_edit wrong");
        host.perform("click ch_dialog_login_cbx");
        host.perform("click fjd_dialog_phonelogin_ok");
        // An unknown account is reported both by toast and to Unity, and no success message was
        // ever sent.
        assertEquals("进入游戏失败：账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("账号或密码错误", unity("mellevia_login_failed").getString("msg"));
        assertEquals(0, unityCount("mellevia_login_success"));
    }

    /** Guest login from a first Login: phone screen, account screen, the tip, auto/login. */
    private String guestLogin() throws Exception {
        launchAgreed();
        host.perform("Login");
        host.perform("click fjd_dialog_phonelogin_swith");
        // Confirming the dialog that follows starts the guest login.
        host.perform("click fjd_dialog_accountlogin_auto");
        host.perform("click ch_dialog_bound_btn_ok");
        String name = unity("mellevia_login_success").getString("userName");
        assertLoggedIn(name);
        assertEquals(1, count("/an/auto/login"));
        return name;
    }

    private void assertLoggedIn(String userName) throws Exception {
        JSONObject ok = unity("mellevia_login_success");
        assertEquals(userName, ok.getString("userName"));
        // uid and token must both be non-empty.
        assertTrue(ok.getString("uid").length() > 0 && ok.getString("token").length() > 0);
    }

    private LoginUserInfo saved(String userName) {
        // Returns null when no row is saved for the name, as the TapTap and delete tests expect.
        return UserDBHelper.getUser(RuntimeEnvironment.getApplication(), userName);
    }

    private String text(String id) {
        return ((TextView) host.find(id, 0)).getText().toString();
    }

    private int unityCount(String callbackType) {
        int n = 0;
        for (String m : UnityPlayer.messages) {
            // Counts substring matches of the quoted type, so a message counts if that quoted name
            // appears anywhere in it, not only as its callbackType. Unlike unity(), this reads the
            // list without locking it.
            n += m.contains("\"" + callbackType + "\"") ? 1 : 0;
        }
        return n;
    }

}

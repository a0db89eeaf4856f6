/*
 * Tests the float ball after a login: opening and closing its panel, dragging and docking, the
 * pages and dialogs the panel leads to, logging off, and hiding the ball and shaking it back. Most
 * tests start with launchAgreed and register, so a new account with no phone bound is logged in
 * and the ball is present. Views are checked two ways: shown() goes through host.find, while
 * panelShown() searches every window. Real-time timers and sensor events are driven by hand
 * through the shadow looper and the shadow sensor manager.
 */
package com.cs.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.mellevia.sdk.moduel.web.ProxyWebActivity;
import com.talbevia.mnxka.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** The float ball and the account centre behind it, from a login through MelleViaManager. */
public class FloatBallTest extends AppTestBase {

    /** Whether any shown window, not only the top one, has the float panel. */
    private static boolean panelShown() {
        // Looks through every root the window manager holds, because the panel and other SDK
        // windows are separate roots. A root passes only if it is attached and the panel and all
        // its ancestors are visible, so a panel left in a hidden or detached window does not
        // count.
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            View panel = root == null ? null : root.findViewById(R.id.fjd_floatmain_account);
            if (panel != null && root.isAttachedToWindow() && panel.isShown()) {
                return true;
            }
        }
        return false;
    }

    /** A tap on the ball; one that has docked at the side by now needs a first tap to come out. */
    private void openPanel() {
        // The second tap is made only when the first did not show the panel, so the helper works
        // whether or not the ball was docked.
        host.perform("ball");
        if (!shown("fjd_floatmain_account")) {
            host.perform("ball");
        }
    }

    /** Dropped on the hide target at the top centre, then 确定 in FloatHideDialog. */
    private void hideBall() {
        host.perform("drag 160 100");
        host.perform("click ch_dialog_bound_btn_ok");
    }

    private String text(String id) {
        return text(id, 0);
    }

    /**
     * n picks among views that share the id, with 0 for the first. The view must be a TextView, or
     * the cast throws.
     */
    private String text(String id, int n) {
        return ((TextView) host.find(id, n)).getText().toString();
    }

    private static String clipboard() {
        Context app = RuntimeEnvironment.getApplication();
        // Throws if nothing has been copied yet, since getPrimaryClip() is then null; the tests
        // call it only after a copy.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The ball's timers run on real time: lets it pass until the ball shows the image (4 s at most). */
    private boolean ballTurnsTo(int drawable) throws InterruptedException {
        // getDrawable returns a new Drawable on every call, but drawables from one resource share
        // a ConstantState, so the test compares states rather than objects.
        Drawable.ConstantState image = RuntimeEnvironment.getApplication().getDrawable(drawable).getConstantState();
        long end = System.currentTimeMillis() + 4000;
        while (!host.ball().getDrawable().getConstantState().equals(image) && System.currentTimeMillis() < end) {
            Thread.sleep(40);
            // Runs the main-looper tasks that fell due while the thread slept; this is how the
            // ball's timed changes happen under Robolectric.
            ShadowLooper.idleMainLooper();
        }
        // Checked once more after the loop, so a time-out returns false rather than throwing.
        return host.ball().getDrawable().getConstantState().equals(image);
    }

    @Test
    public void aTapOnTheBallOpensThePanelWithTheUsersState() {
        launchAgreed();
        String user = register();
        assertNotNull(host.ball());
        openPanel();
        // A new account shows its name, the label for an unbound phone and the label for a missing
        // real-name check.
        assertEquals(user, text("fjd_floatmain_account"));
        assertEquals("绑定手机", text("fjd_floatmain_phone"));
        assertEquals("未实名认证", text("fjd_floatmain_identify"));

        // The close button hides the panel but leaves the ball in place.
        host.perform("click fjd_dialog_login_close");
        assertFalse(panelShown());
        assertNotNull(host.ball());
    }

    @Test
    public void aDraggedBallDocksToTheNearerSideDimsAndHalfHides() throws Exception {
        launchAgreed();
        register();
        host.perform("drag 250 300");
        int[] at = new int[2];
        host.ball().getLocationOnScreen(at);
        // 320 is the screen width this test assumes. Docked on the right means the ball's left
        // edge is within one ball width of that edge; for a 40-pixel ball, at 280 or more.
        assertTrue(at[0] >= 320 - host.ball().getWidth());
        assertTrue(host.ball().isRight());
        // With the service's QR code the images carry the red dot until the panel is first opened.
        assertTrue(ballTurnsTo(R.drawable.cw_dialog_floating_logo_dot));
        // The images must appear in this order: bright with the dot, dimmed, then the half-hidden
        // right-edge image.
        assertTrue(ballTurnsTo(R.drawable.cw_dialog_float_dark_dot));
        assertTrue(ballTurnsTo(R.drawable.cw_dialog_float_dark_right_dot));
        assertTrue(host.ball().isHide());

        // A tap on a docked ball only brings it out; the next tap opens the panel.
        host.perform("ball");
        assertFalse(panelShown());
        assertFalse(host.ball().isHide());
        host.perform("ball");
        assertTrue(shown("fjd_floatmain_account"));

        host.perform("click fjd_dialog_login_close");
        // Dropped at x 100, left of the centre, the ball docks to the left side.
        host.perform("drag 100 200");
        assertFalse(host.ball().isRight());
    }

    @Test
    public void theDocumentsOpenInTheWebPageAndThePanelComesBack() {
        launchAgreed();
        register();
        openPanel();
        // Each pair holds the panel's button id and the page name, which is loaded as
        // doc/<name>.html under the server's base URL.
        String[][] docs = {{"float_yonghuxieyi", "user"}, {"float_yinsi", "private"}, {"float_ertongyinsi", "child"}};
        for (String[] doc : docs) {
            host.perform("click " + doc[0]);
            assertEquals(ProxyWebActivity.class, host.topActivity().getClass());
            assertEquals(server.baseUrl() + "doc/" + doc[1] + ".html", host.topActivity().getIntent().getStringExtra("url"));
            // While a document page is open the panel window is gone, and back brings it back.
            assertFalse(panelShown());
            host.perform("back");
            assertTrue(shown("fjd_floatmain_account"));
        }
    }

    @Test
    public void bindingAPhoneFromThePanel() {
        launchAgreed();
        register();
        openPanel();
        host.perform("click fjd_floatmain_phone");
        host.perform("type ch_dialog_bound_edit_phone 13700000001");
        host.perform("click ch_dialog_bound_btn_send");
        // A wrong code keeps the dialog open on the code field, so the user can try again.
        host.perform("type ch_dialog_bound_edit_code 000000");
        host.perform("click ch_dialog_bound_btn_ok");
        assertEquals("绑定失败:验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(shown("ch_dialog_bound_edit_code"));

        host.perform("type ch_dialog_bound_edit_code " + server.lastSmsCode("13700000001"));
        host.perform("click ch_dialog_bound_btn_ok");
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已绑定手机", text("fjd_floatmain_phone"));
        // With a phone bound, tapping the phone entry opens nothing that hides the panel.
        host.perform("click fjd_floatmain_phone");
        assertTrue(shown("fjd_floatmain_account"));
    }

    @Test
    public void realNameFromThePanel() {
        launchAgreed();
        register();
        openPanel();
        host.perform("click fjd_floatmain_identify");
        host.perform("type fjd_dialog_certification_realname 张三");
        host.perform("type fjd_dialog_certification_idnum 11010519491231002X");
        host.perform("click fjd_dialog_certification_confirm");
        assertEquals("已实名认证", text("fjd_floatmain_identify"));
        // After a pause, tapping the entry for a verified account leaves the panel showing.
        host.perform("wait 500");
        host.perform("click fjd_floatmain_identify");
        assertTrue(panelShown());
    }

    @Test
    public void customerServiceChangesThePasswordWithoutAPhoneAndShowsTheContacts() {
        launchAgreed();
        register();
        openPanel();
        // A document page first: its Runnable must not run again when another page closes.
        host.perform("click float_yinsi");
        host.perform("back");
        host.perform("click fjd_floatmain_kefuLayout");
        // Two clicks on the account item, with no phone bound, end in the toast below.
        host.perform("click kefu_account_layout");
        host.perform("click kefu_account_layout");
        assertEquals("您还未绑定手机", ShadowToast.getTextOfLatestToast());
        host.perform("click kefu_notice_layout");
        // The wrong old password is refused with a toast. The other fields stay filled, so only
        // the old password is typed again.
        host.perform("type fjd_dialog_findpwd_psdold wrong");
        host.perform("type fjd_dialog_findpwd_psdnew newpass1");
        host.perform("type fjd_dialog_findpwd_psdconfirm newpass1");
        host.perform("click fjd_dialog_certification_confirm");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        host.perform("type fjd_dialog_findpwd_psdold secret123");
        host.perform("click fjd_dialog_certification_confirm");
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shown("kefu_notice_layout"));

        // Opens the contacts page; the test reads the number shown there and copies it.
        host.perform("click ch_dialog_bound_btn_ok");
        assertEquals("800012345", text("fjd_kefu_qq"));
        host.perform("click fjd_kefu_qq_copy");
        assertEquals("800012345", clipboard());
        host.perform("click fjd_kefu_gzh_copy");
        assertTrue(shown("gongzhonghao"));
        host.perform("click gongzhonghao_close");
        // The online support entry opens the kefu page in the web activity. Back returns to the
        // contacts page, with the panel still hidden.
        host.perform("click fjd_kefu_zaixian_copy");
        assertEquals(server.baseUrl() + "doc/kefu.html", host.topActivity().getIntent().getStringExtra("url"));
        host.perform("back");
        assertTrue(shown("fjd_kefu_qq"));
        assertFalse(panelShown());
    }

    @Test
    public void customerServiceChangesTheBoundPhoneAndThePassword() {
        launchAgreed();
        // Logs in by SMS, so this account has the phone bound from the start.
        phoneLogin("13700000002");
        openPanel();
        assertEquals("已绑定手机", text("fjd_floatmain_phone"));
        host.perform("click fjd_floatmain_kefuLayout");
        host.perform("click kefu_account_layout");
        host.perform("click kefu_account_layout");
        assertEquals("当前手机号：13700000002", text("fjd_pwd_account"));
        // Changing the phone takes two codes: one sent to the old number, typed into psdold, and
        // one sent to the new number, typed into psdconfirm.
        host.perform("click ch_dialog_bound_btn_send");
        host.perform("type fjd_dialog_findpwd_psdold " + server.lastSmsCode("13700000002"));
        host.perform("type fjd_dialog_findpwd_psdnew 13700000003");
        host.perform("click ch_dialog_bound_btn_send2");
        host.perform("type fjd_dialog_findpwd_psdconfirm " + server.lastSmsCode("13700000003"));
        host.perform("click fjd_dialog_certification_confirm");
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shown("kefu_notice_layout"));

        // With a phone bound, the password is changed through a code sent to it at once.
        host.perform("click kefu_notice_layout");
        // The code is read for the new number, because the account is now bound to it.
        host.perform("type ch_dialog_bound_edit_phone " + server.lastSmsCode("13700000003"));
        host.perform("click ch_dialog_bound_btn_ok");
        host.perform("type fjd_dialog_findpwd_newpsd newpass2");
        host.perform("type fjd_dialog_findpwd_confirmPwd newpass2");
        host.perform("click fjd_dialog_certification_confirm");
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shown("kefu_notice_layout"));
    }

    @Test
    public void aGiftCodeIsFetchedAndCopied() {
        launchAgreed();
        register();
        openPanel();
        host.perform("click fjd_floatmain_settingLayout");
        assertEquals("立即领取", text("fjd_dialog_gift_button"));
        // Index 1 is the second gift's button. Its code must end in -2, and only that button
        // changes to the claimed label afterwards.
        host.perform("click fjd_dialog_gift_button 1");
        assertEquals("每日礼包", text("ch_dialog_pwd_title"));
        // The label prefix is stripped so the bare code can be compared with the clipboard.
        String code = text("ch_dialog_gift_code").replace("兑换码：", "");
        assertTrue(code.endsWith("-2"));
        host.perform("click fjd_dialog_gift_ok");
        assertEquals(code, clipboard());
        host.perform("click ch_dialog_info_goback");
        assertEquals("已领取", text("fjd_dialog_gift_button", 1));
    }

    @Test
    public void loggingOffDeletesTheAccountAndSwitches() throws Exception {
        launchAgreed();
        register();
        openPanel();
        host.perform("click float_zhuxiao");
        host.perform("click fjd_dialog_logoff_confirm");
        // Checks that the delete request was sent, that Unity was told to switch account, and that
        // the ball and panel are gone.
        assertTrue(count("/an/user/del") > 0);
        assertNotNull(unity("mellevia_switch_account"));
        assertEquals(null, host.ball());
        assertFalse(panelShown());
    }

    @Test
    public void aHiddenBallComesBackWithAShake() {
        // The accelerometer is added before launch, so the app finds one when the ball is hidden.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Shadows.shadowOf(sensors).addSensor(accelerometer);
        launchAgreed();
        register();
        host.perform("drag 160 100");
        // Dropping the ball on the hide target and cancelling the dialog leaves the ball in place.
        host.perform("click ch_dialog_bound_btn_cancel");
        assertNotNull(host.ball());
        hideBall();
        assertEquals(null, host.ball());

        ShadowSensorManager device = Shadows.shadowOf(sensors);
        // A single reading close to gravity is not a shake, so the ball stays hidden.
        device.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{3, 2, 9.8f}).build());
        host.perform("wait 100");
        assertEquals(null, host.ball());
        host.perform("shake");
        // Once the ball is back, the shake listener is unregistered.
        assertNotNull(host.ball());
        assertTrue(device.getListeners().isEmpty());

        // Logging out while the ball is hidden ends shake detection too.
        hideBall();
        host.perform("SwitchAccount");
        assertTrue(device.getListeners().isEmpty());
    }

    @Test
    public void withoutAnAccelerometerHidingSaysAShakeCannotBringItBack() {
        launchAgreed();
        register();
        hideBall();
        assertEquals(null, host.ball());
        // With no accelerometer added, hiding the ball brings up a warning that shaking cannot
        // restore it.
        assertEquals("您的设备不支持通过摇一摇开启悬浮窗", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Exercises FjdSdk's library API and its public screens directly, without the Unity bridge. Each
 * test builds the dialogs, managers or activities itself and drives them with host.perform command
 * lines. The callback fields all append to the shared got list, so assertions read the order in
 * which the SDK called back. Tests also check SdkSession, toasts and the test server's request
 * count for each path. Some tests change shared state: the server URL property, the server's minor
 * play limit, a static throttle field and the display qualifiers. They restore or reset it
 * wherever later tests depend on it.
 */
package com.cs.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.widget.ViewPager;
import com.mellevia.sdk.api.*;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.account.*;
import com.mellevia.sdk.moduel.floatview.AccountDialog;
import com.mellevia.sdk.moduel.game.RoleInfo;
import com.mellevia.sdk.moduel.game.TokenRefresh;
import com.mellevia.sdk.moduel.login.*;
import com.mellevia.sdk.moduel.logout.EggHelper;
import com.mellevia.sdk.moduel.pay.*;
import com.mellevia.sdk.moduel.phone.*;
import com.mellevia.sdk.utils.ApkUtil;
import com.mellevia.sdk.utils.PicUtil;
import com.talbevia.mnxka.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * FjdSdk as a library a game calls: its calls the Unity bridge doesn't make, and its public screens
 * no path in the app opens, opened by the game as a library user would.
 */
public class SdkLibraryTest extends AppTestBase {

    /**
     * An ID the real-name check accepts; the tests use another with a wrong check digit to get a
     * refusal.
     */
    static final String ADULT_ID = "11010519491231002X";
    /**
     * JUnit 4 makes a new instance for every test method, so got starts empty in each test.
     */
    final List<String> got = new ArrayList<>();

    /**
     * Success records only the user name, so a test can compare got with the names it expects, in
     * order.
     */
    final LoginCallBack login = new LoginCallBack() {
        public void success(String userName, String uid, String token) { got.add(userName); }
        public void failed(String msg) { got.add("failed " + msg); }
        public void exit() { got.add("exit"); }
    };

    final CertificationListener certification = new CertificationListener() {
        public void success() { got.add("success"); }
        public void faild() { got.add("faild"); }
    };

    /**
     * Records the sort value or coupon index that a pay manager reports as picked.
     */
    final PayTypeSelectedListener picked = paySort -> got.add(String.valueOf(paySort));

    /**
     * Runs each command in turn, each before the next starts.
     */
    void act(String... lines) {
        for (String line : lines) {
            host.perform(line);
        }
    }

    String text(String id, int n) {
        return ((TextView) host.find(id, n)).getText().toString();
    }

    /**
     * Builds an 11-character number that differs from call to call. For example, a nanoTime of
     * 123456789012 gives 56789012 mod 10^8, which makes "13956789012"; smaller remainders are
     * zero-padded to eight digits.
     */
    static String phone() {
        return "139" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    /** Launched and agreed, a new (minor, unverified) account registered through the login screens. */
    Activity loggedIn() {
        launchAgreed();
        register();
        return host.topActivity();
    }

    @Test
    public void loginDialogRegistersTheProposedNameThenLogsInByAccountAndByPhone() {
        launchAgreed();
        new LoginDialog(host.topActivity(), login).show();
        // "wait 0" lets pending work run so the dialog is on screen before the clicks.
        act("wait 0", "click ch_dialog_login_fast");
        String name = text("ch_dialog_login_edit_user", 0);
        assertTrue(name.startsWith("yk")); // the name auto/login proposed
        // Every login here ticks the checkbox before entering the game.
        act("click ch_dialog_login_cbx", "click ch_dialog_login_entergame");
        assertEquals(Arrays.asList(name), got);

        host.launch(); // a later start, with the account saved
        new LoginDialog(host.topActivity(), login).show();
        // The typed "x" is replaced once the saved name is picked from the operate list, as the
        // next check shows.
        act("wait 0", "type ch_dialog_login_edit_user x", "click ch_dialog_login_operate", "click ch_list_username");
        assertEquals(name, text("ch_dialog_login_edit_user", 0));
        act("click ch_dialog_login_cbx", "click ch_dialog_login_entergame");

        String mobile = phone();
        new LoginDialog(host.topActivity(), login).show();
        // The click on ch_dialog_login_forget must get the server to send a code, since the next
        // line reads it back with lastSmsCode.
        act("wait 0", "click ch_dialog_login_Phone", "type ch_dialog_login_edit_user " + mobile, "click ch_dialog_login_forget");
        act("type ch_dialog_login_edit_pwd " + server.lastSmsCode(mobile), "click ch_dialog_login_cbx", "click ch_dialog_login_entergame");
        // One success each for the proposed-name registration, the saved-account login and the
        // phone login.
        assertEquals(Arrays.asList(name, name, mobile), got);
    }

    @Test
    public void phoneCodeDialogLogsInWithTheSentCode() {
        launchAgreed();
        String mobile = phone();
        // The code is sent first so that lastSmsCode has one for this number. The task gets a null
        // listener.
        new SendSmsTask(host.topActivity(), mobile, SendSmsTask.TYPE_REGISTER, null).execute();
        PhoneCodeDialog dialog = new PhoneCodeDialog(host.topActivity(), mobile, 1);
        dialog.showDialog();
        act("wait 0", "type ch_dialog_bound_edit_phone 000000", "click ch_dialog_bound_btn_ok");
        // The wrong code 000000 keeps the dialog open.
        assertTrue(shown("ch_dialog_bound_edit_phone"));
        act("type ch_dialog_bound_edit_phone " + server.lastSmsCode(mobile), "click ch_dialog_bound_btn_ok");
        assertFalse(shown("ch_dialog_bound_edit_phone"));
        assertFalse(dialog.getResultModle().isBack);
        assertEquals(mobile, SdkSession.getInstance().getUserName());
    }

    @Test
    public void realnameActivityVerifiesTheUserAndTellsItsListener() {
        Activity game = loggedIn();
        // RealnameActivity takes its listener from a static field, so the field must be set before
        // the activity starts.
        RealnameActivity.listener = certification;
        game.startActivity(new Intent(game, RealnameActivity.class));
        act("wait 0");
        assertEquals(SdkSession.getInstance().getUserName(), text("fjd_dialog_certification_account", 0));
        act("type fjd_dialog_certification_realname 张三", "type fjd_dialog_certification_idnum 110105194912310021",
                "click fjd_dialog_certification_confirm");
        assertTrue(got.isEmpty()); // a wrong check digit
        act("type fjd_dialog_certification_idnum " + ADULT_ID, "click fjd_dialog_certification_confirm");
        // Only one entry: the refused attempt did not call faild.
        assertEquals("[success]", got.toString());
        assertTrue(SdkSession.getInstance().isAuthed());
        // Once verified, the activity is gone and MelleViaManager is back on top.
        assertEquals(MelleViaManager.class, host.topActivity().getClass());
    }

    @Test
    public void myInfoDialogSavesTheProfileAndBindsThenChangesThePhone() {
        Activity game = loggedIn();
        AccountEntry entry = SdkSession.getInstance().getAccountEntry();
        new MyInfoDialog(game, new AccountDialog(game)).showDialog();
        act("wait 0");
        // A fresh account starts with no bound phone.
        assertEquals("未绑定", text("ch_dialog_my_info_state", 0));
        act("type ch_dialog_my_info_nick 小明", "click ch_dialog_my_info_female_des", "click ch_dialog_my_info_commit");
        // Picking the female option stores gender 2 in the session's account entry.
        assertEquals("小明 2", entry.nickName + " " + entry.getGender());
        assertTrue(count("/an/ucenter/modifyInfo") > 0);

        String first = phone();
        new MyInfoDialog(game, new AccountDialog(game)).showDialog();
        // Binding sends a code to the first number, and the confirm then binds it.
        act("wait 0", "click ch_dialog_my_info_bound", "type ch_dialog_bound_edit_phone " + first, "click ch_dialog_bound_btn_send");
        act("type ch_dialog_bound_edit_code " + server.lastSmsCode(first), "click ch_dialog_bound_btn_ok");
        assertEquals(first, SdkSession.getInstance().getAccountEntry().boundMobile);

        String second = phone();
        act("click ch_dialog_my_info_bound");
        assertEquals("原绑定号码：" + first, text("ch_dialog_bound_change_show_phone", 0));
        // Changing the number needs a code for the old number and one for the new number.
        act("click ch_dialog_bound_btn_send_old", "type ch_dialog_bound_edit_new_phone " + second, "click ch_dialog_bound_btn_send_new");
        act("type ch_dialog_bound_edit_old_code " + server.lastSmsCode(first),
                "type ch_dialog_bound_edit_new_code " + server.lastSmsCode(second), "click ch_dialog_bound_btn_ok");
        assertEquals("更换成功", ShadowToast.getTextOfLatestToast());
        // The session keeps the new number masked: "13956789012" becomes "139****9012", the first
        // three characters and then everything from index 7.
        assertEquals(second.substring(0, 3) + "****" + second.substring(7), SdkSession.getInstance().getAccountEntry().boundMobile);
    }

    @Test
    public void kfDialogShowsTheContactsAndATapCopiesOne() {
        Activity game = loggedIn();
        AccountEntry entry = SdkSession.getInstance().getAccountEntry();
        // The contacts are set on the session's entry before the dialog opens, so it shows these
        // values.
        entry.qq = "800012345";
        entry.wx = "standin_gzh";
        new KfDialog(game).showDialog();
        act("wait 0");
        assertEquals("800012345", text("ch_dialog_kf_qq", 0));
        act("click ch_dialog_kf_item_wx");
        ClipboardManager cm = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the wx row puts that value on the clipboard.
        assertEquals("standin_gzh", cm.getPrimaryClip().getItemAt(0).getText().toString());
        act("click ch_dialog_kf_close");
        assertFalse(shown("ch_dialog_kf_qq"));
    }

    @Test
    public void certificationTipsDialogCancelsOrLeadsToTheCertification() {
        Activity game = loggedIn();
        new CertificationTipsDialog(game, certification).showDialog();
        act("wait 0", "click cw_dialog_cetip_cancel");
        new CertificationTipsDialog(game, certification).showDialog();
        act("wait 0", "click cw_dialog_cetip_confirm", "type fjd_dialog_certification_realname 张三",
                "type fjd_dialog_certification_idnum " + ADULT_ID, "click fjd_dialog_certification_confirm");
        // The cancel calls faild. The second dialog's confirm leads to the certification form,
        // which calls success once the valid ID passes.
        assertEquals("[faild, success]", got.toString());
        assertTrue(SdkSession.getInstance().isAuthed());
    }

    static CouponModel coupon(int type, String value, int form) throws Exception {
        // Each value is set by reflection through the field of the same index in names. The int
        // values are boxed and are unboxed again by Field.set.
        CouponModel c = new CouponModel(); // its fields come from the server's JSON; it has no setters
        Object[] values = {type, value, form, "满减券", "2026-12-31"};
        String[] names = {"type", "value", "form", "desc", "expire_time"};
        for (int i = 0; i < names.length; i++) {
            Field f = CouponModel.class.getDeclaredField(names[i]);
            f.setAccessible(true);
            f.set(c, values[i]);
        }
        return c;
    }

    /** Launched and agreed, the session holding coupons and a balance of 88. */
    Activity withMyb() throws Exception {
        launchAgreed();
        MYBReturnModel m = new MYBReturnModel();
        m.setMyb("88");
        // One usable coupon and two unusable ones (one used, one expired). These give the counts 1
        // and 2 on the coupon tabs.
        m.setUseful(Arrays.asList(coupon(0, "8.5", 1)));
        m.setUsed(Arrays.asList(coupon(1, "5", 2)));
        m.setExpired(Arrays.asList(coupon(2, "10", 2)));
        SdkSession.getInstance().setMyb(m);
        return host.topActivity();
    }

    void show(View view) {
        // The managers hand back bare views, so each view is put in a plain Dialog to be shown and
        // found.
        Dialog d = new Dialog(host.topActivity());
        d.setContentView(view);
        d.show();
        act("wait 0");
    }

    @Test
    public void payTypeManagerListsTheTypesWithTheSessionsBalance() throws Exception {
        Activity game = withMyb();
        SparseIntArray sorts = new SparseIntArray();
        // Keys are list positions and values are the sort values the listener reports, so picking
        // the type at position 2 reports 26.
        sorts.put(0, 27);
        sorts.put(1, 2);
        sorts.put(2, 26);
        show(new PayTypeManager(game, sorts, 2, picked).getTypeView());
        assertEquals("(剩余88个)", text("ch_dialog_pay_select_type_des", 0));
        // With 2 passed in, the selection image starts on the row at position 1, whose sort is 2.
        assertEquals(host.find("ch_dialog_pay_select_type_name", 1).getParent(), host.find("ch_dialog_pay_select_type_img", 0).getParent());
        ListView list = (ListView) host.find("ch_layout_new_pay_select_type_list", 0);
        assertEquals(3, list.getCount()); // two of the three types, then "更多"
        list.getChildAt(2).performClick();
        act("wait 0");
        // After the click on the third row the list has four rows, with the third type's name at
        // index 2.
        assertEquals(4, list.getCount());
        assertEquals("微信", text("ch_dialog_pay_select_type_name", 2));
        act("click ch_dialog_pay_select_type_name 2");
        // The selection image moved to row 2, and picked received that row's sort, 26.
        assertEquals(host.find("ch_dialog_pay_select_type_name", 2).getParent(), host.find("ch_dialog_pay_select_type_img", 0).getParent());
        assertEquals("[26]", got.toString());
    }

    @Test
    public void payCouponManagerShowsTheSessionsCouponsOnTwoPages() throws Exception {
        show(new PayCouponManager(withMyb(), picked).getCouponView());
        assertEquals("可使用(1) 不可使用(2)", text("ch_layout_coupon_tv_available", 0) + " " + text("ch_layout_coupon_tv_unavailable", 0));
        assertEquals("有效期至：2026-12-31", text("ch_dialog_coupon_list_item_time", 0));
        // The checkbox stays hidden until the usable coupon is tapped; the tap then reports index
        // 0.
        assertFalse(shown("ch_dialog_coupon_list_item_cbox"));
        act("click ch_dialog_coupon_list_item_name");
        assertTrue(shown("ch_dialog_coupon_list_item_cbox"));
        assertEquals("[0]", got.toString());
        act("click ch_layout_coupon_tv_unavailable");
        // Tapping the unusable tab moves the pager to page 1.
        assertEquals(1, ((ViewPager) host.find("ch_layout_coupon_pager", 0)).getCurrentItem());
        assertEquals("已使用", text("ch_dialog_coupon_list_item_time", 1));
        // Row 2 is the expired coupon. Tapping it gives only a toast, and got stays unchanged.
        act("click ch_dialog_coupon_list_item_name 2");
        assertEquals("该券已过期", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payCouponManagerWithoutCouponsShowsTheEmptyImageOnBothPages() {
        launchAgreed();
        MYBReturnModel none = new MYBReturnModel();
        none.setUseful(new ArrayList<CouponModel>());
        none.setUsed(new ArrayList<CouponModel>());
        SdkSession.getInstance().setMyb(none);
        show(new PayCouponManager(host.topActivity(), picked).getCouponView());
        ListView usable = (ListView) host.find("ch_layout_pay_coupon_item_list", 0);
        ListView unusable = (ListView) host.find("ch_layout_pay_coupon_item_list", 1);
        assertSame(usable, usable.getChildAt(0).getParent()); // each page has an empty image of its own
        assertSame(unusable, unusable.getChildAt(0).getParent());
        usable.performItemClick(usable.getChildAt(0), 0, usable.getItemIdAtPosition(0)); // a tap on the image
        // A tap on an empty page reports nothing.
        assertTrue(got.isEmpty());
    }

    @Test
    public void eggHelperShowsTheSdkAndGameVersions() {
        launchAgreed();
        EggHelper.showMsg(host.topActivity());
        View toast = ShadowToast.getLatestToast().getView();
        // The toast lists the SDK version, package name, version name and code, AppId and AppKey
        // on separate lines.
        assertEquals("sdk版本(Juhe):2.0\n游戏包名:com.talbevia.mnxka\n游戏版本Name:1.6\n游戏版本Code:10006\nAppId:1001\nAppKey:mnxka-app-key",
                ((TextView) toast.findViewById(R.id.toast_message)).getText().toString());
    }

    @Test
    public void enterGameSucceedsThenAMinorWhosePlayTimeIsUsedUpIsStopped() throws Exception {
        Activity game = loggedIn();
        // TokenRefresh's 10 s throttle is static: a kid/check of an earlier test must not hold this one back.
        Field last = TokenRefresh.class.getDeclaredField("lastRefreshTime");
        last.setAccessible(true);
        // The field is static, so the target is null. A value of 0 lets the next refresh through
        // at once.
        last.setLong(null, 0);
        int checks = count("/an/kid/check");
        // Zero minutes a day makes the minor's play time already used up. The finally block
        // restores 90 so later tests get play time even if enterGame throws.
        server.minorMinutesPerDay = 0;
        try {
            FjdSdk.enterGame(game, "s1", "一区", "r1", "勇者", 3, new EnterGameCallBack() {
                public void success() { got.add("success"); }
                public void exit() { got.add("exit"); }
            });
            act("wait 0");
        } finally {
            server.minorMinutesPerDay = 90;
        }
        // enterGame reports success first; the kid/check result then opens the exit dialog.
        assertEquals("[success]", got.toString());
        assertEquals("3", SdkSession.getInstance().getGameInfo().roleLevel);
        // Exactly one kid/check, because the throttle was reset.
        assertEquals(checks + 1, count("/an/kid/check"));
        assertTrue(text("exit_msg", 0).contains("已用完"));
        act("click fjd_dialog_certification_confirm");
        // Confirming the exit dialog ends the host.
        assertTrue(host.ended());
    }

    @Test
    public void logOffDeletesTheAccountOrReportsAFailure() {
        Activity game = loggedIn();
        LogOffCallBack cb = new LogOffCallBack() {
            public void success(String uid) { got.add(uid); }
            public void faild() { got.add("faild"); }
        };
        int deletes = count("/an/user/del");
        // With the server unreachable the first logOff reports faild. The URL properties are
        // restored before the second call, which deletes the account.
        System.setProperty("fjd.passport.url", "http://127.0.0.1:1/an/"); // the server can't be reached
        FjdSdk.logOff(game, cb);
        act("wait 0");
        server.setUrlProperties();
        FjdSdk.logOff(game, cb);
        act("wait 0");
        // Success reports the current user id.
        assertEquals("[faild, " + SdkSession.getInstance().getCurrentUserId() + "]", got.toString());
        assertEquals(deletes + 1, count("/an/user/del"));

        // The deleted account's token is refused, and so is the kid/check it tries: the report fails.
        RoleInfo role = new RoleInfo();
        role.roleLevel = "1";
        FjdSdk.updateLevel(role, new UpdateRoleCallBack() {
            public void success() { got.add("success"); }
            public void failed(String msg) { got.add(msg); }
        });
        act("wait 0");
        // The failure message is the last entry in got.
        assertEquals("登录已失效,请重新登录", got.get(got.size() - 1));
    }

    @Test
    public void orientationChangedRebuildsTheFloatBallWhenTheScreenTurned() {
        Activity game = loggedIn();
        View ball = host.ball();
        FjdSdk.orientationChanged(game);
        act("wait 0");
        // The screen did not turn, so the same ball view is kept.
        assertSame(ball, host.ball());
        RuntimeEnvironment.setQualifiers("+land");
        FjdSdk.orientationChanged(game);
        act("wait 0");
        // After the switch to landscape the ball is a new view, and it is shown.
        assertNotSame(ball, host.ball());
        assertTrue(host.ball().isShown());
    }

    @Test
    public void reInitRunsTheInitRequestsAgainInTheGamesOrientation() {
        launchAgreed();
        int devices = count("/an/active/device");
        int kefus = count("/an/kefu");
        // The game's own init runs after launchAgreed; reInit then repeats it, so device and kefu
        // each gain two requests.
        FjdSdk.init(host.topActivity(), FjdSdk.LANDSCAPE, null); // a landscape game
        FjdSdk.reInit();
        // The longer wait leaves time for both rounds of init requests before they are counted.
        act("wait 2500");
        assertEquals(devices + 2, count("/an/active/device"));
        assertEquals(kefus + 2, count("/an/kefu"));
        assertEquals(FjdSdk.LANDSCAPE, SdkSession.getInstance().getOrientation());
    }

    @Test
    public void downloadPicReportsTheImageSizeScaledByTheDensity() {
        launchAgreed();
        RuntimeEnvironment.setQualifiers("+440dpi"); // a density of 2.75
        PicUtil.downloadPic(host.topActivity(), server.baseUrl() + "doc/qrcode.png", new IRequestListener<List<String>>() {
            public void success(List<String> sizes) { got.addAll(sizes); }
            public void failed(int code, String msg) { got.add("failed"); }
        });
        act("wait 0");
        // 160 × 2.75 = 440 for both width and height.
        assertEquals("[440, 440]", got.toString()); // the 160 px square
    }

    @Test
    public void installApkHandsTheInstallerAContentUriItMayRead() {
        Context app = RuntimeEnvironment.getApplication();
        ApkUtil.installApk(app, new File(app.getExternalCacheDir(), "update.apk").getPath());
        // installApk starts an activity, and the test takes it from the shadow application's queue
        // of started activities.
        Intent install = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        // Without the read grant, the installer could not open the content uri.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}

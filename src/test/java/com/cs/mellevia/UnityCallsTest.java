/*
 * Drives the game activity the way Unity's scripts do, with the user agreement already accepted.
 * Each test sends command strings through host.perform, then checks the messages that reached
 * UnityPlayer, the requests the test server counted, and the dialogs, toasts and activities left
 * on screen. The Robolectric package manager is changed partway through some tests to install
 * packages and register activities, so one call's answer can be checked before and after the
 * device changes. Tests that need a signed-in user call register() first. UnityPlayer.messages and
 * TapOpenlog.reports are shared static lists, so tests clear them before the step whose output
 * they read.
 */
package com.cs.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.TextView;

import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.floatview.FloatView;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;
import com.taptap.sdk.kit.internal.openlog.TapOpenlog;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The game activity's calls from Unity other than Login and StartPay, as Unity's scripts make them. */
public class UnityCallsTest extends AppTestBase {

    /**
     * A Unity command is its name, a space and a JSON argument; the keys here are the ones Unity
     * sends, and the share report renames them, as the checks below show.
     */
    private static final String SHARE = "Share {\"title\":\"新角色\",\"content\":\"来玩\",\"hashtagIds\":\"11,12\",\"groupIds\":\"7\"}";
    private static final String CAMERA = "android.permission.CAMERA";

    @Test
    public void shareTellsUnityWhetherTapTapTookIt() throws Exception {
        launchAgreed();
        host.perform("Initialize");
        // Cleared after Initialize so that index 0 is the share's start report and index 1 its
        // failure, not anything Initialize logged.
        TapOpenlog.reports.clear();
        host.perform(SHARE);
        // With no com.taptap package installed, the share fails at once and Unity is told it is
        // not installed.
        assertNotNull(unity("mellevia_share_failed_not_install"));
        assertTrue(TapOpenlog.reports.get(0).startsWith("TapOpenlog TapShare start"));
        // The report carries the share with its keys renamed: content becomes contents, hashtagIds
        // becomes hashtag_ids and groupIds becomes group_label_id; the values pass through
        // unchanged.
        assertTrue(TapOpenlog.reports.get(0).contains("\"title\":\"新角色\",\"contents\":\"来玩\",\"hashtag_ids\":\"11,12\",\"group_label_id\":\"7\""));
        assertTrue(TapOpenlog.reports.get(1).startsWith("TapOpenlog TapShare fail"));
        assertTrue(TapOpenlog.reports.get(1).contains("\"error_code\":\"-1\""));

        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // A bare package changes the answer to not_support: the package exists, but nothing in it
        // answers the share yet, and no success may have been sent.
        pm.installPackage(packageInfo("com.taptap"));
        host.perform(SHARE);
        assertNotNull(unity("mellevia_share_failed_not_support"));
        assertNull(unity("mellevia_share_success"));

        ComponentName page = new ComponentName("com.taptap", "com.taptap.SharePage");
        pm.addActivityIfNotPresent(page);
        // Only an activity whose filter takes ACTION_VIEW, CATEGORY_DEFAULT and the https scheme
        // makes the share succeed; Android matches an implicit startActivity only against filters
        // with CATEGORY_DEFAULT, so leaving that out would keep the answer at not_support.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        pm.addIntentFilterForActivity(page, filter);
        host.perform(SHARE);
        assertNotNull(unity("mellevia_share_success"));
        // The success report is the last one written, after the reports from the two failed
        // attempts.
        assertTrue(TapOpenlog.reports.get(TapOpenlog.reports.size() - 1).startsWith("TapOpenlog TapShare success"));
    }

    @Test
    public void requestPermissionExplainsThenAsksTheSystem() throws Exception {
        launchAgreed();
        host.perform("IsGrant " + CAMERA);
        // host.returned holds what the Unity call returned, boxed, so false is compared as a
        // Boolean.
        assertEquals(false, host.returned);
        // isShowDes brings up the explanation dialog first; the content is HTML, so its <b> tags
        // are rendered and only the plain text 拍照需要相机 is shown.
        host.perform("RequestPermission {\"permission\":\"" + CAMERA + "\",\"content\":\"拍照需要<b>相机</b>\",\"isShowDes\":true,\"isRequest\":true}");
        assertTrue(shown("使用权限说明"));
        assertTrue(shown("拍照需要相机"));
        // The dialog is 40% of the screen height, truncated to int: with heightPixels 854, 0.4 ×
        // 854 = 341.6, which gives 341.
        assertEquals((int) (0.4f * host.topWindow().getResources().getDisplayMetrics().heightPixels),
                ShadowDialog.getLatestDialog().getWindow().getAttributes().height);

        // Agreeing keeps the explanation on screen while the system prompt is asked.
        host.perform("click 同意");
        assertTrue(shown("使用权限说明"));
        // The grant reaches Unity as sdk_grant_result with permissionStr and isGrant, and only
        // then does the explanation close.
        host.perform("allow");
        JSONObject result = unity("sdk_grant_result");
        assertEquals(CAMERA, result.getString("permissionStr"));
        assertTrue(result.getBoolean("isGrant"));
        assertFalse(shown("使用权限说明"));
        // The grant is real afterwards: IsGrant now answers true.
        host.perform("IsGrant " + CAMERA);
        assertEquals(true, host.returned);
    }

    @Test
    public void requestPermissionRefusedUnexplainedOrNotAsked() throws Exception {
        launchAgreed();
        host.perform("RequestPermission {\"permission\":\"" + CAMERA + "\",\"content\":\"相机\",\"isShowDes\":true,\"isRequest\":true}");
        // Refusing the explanation answers isGrant false at once and never reaches the system,
        // because no permission request was made.
        host.perform("click 拒绝");
        assertFalse(unity("sdk_grant_result").getBoolean("isGrant"));
        assertFalse(shown("使用权限说明"));
        assertNull(Shadows.shadowOf(host.topActivity()).getLastRequestedPermission());

        // Without the explanation the system is asked at once.
        host.perform("RequestPermission {\"permission\":\"" + CAMERA + "\",\"content\":\"\",\"isShowDes\":false,\"isRequest\":true}");
        // With isShowDes false the system prompt comes at once, and a denial there is reported the
        // same way.
        host.perform("deny");
        assertFalse(unity("sdk_grant_result").getBoolean("isGrant"));

        // Earlier answers are cleared, so the grant found below can only belong to this request.
        UnityPlayer.messages.clear();
        // With isRequest false, agreeing to the explanation is reported as granted even though the
        // system is never asked, so IsGrant still answers false.
        host.perform("RequestPermission {\"permission\":\"android.permission.READ_CONTACTS\",\"content\":\"通讯录\",\"isShowDes\":true,\"isRequest\":false}");
        host.perform("click 同意");
        assertTrue(unity("sdk_grant_result").getBoolean("isGrant"));
        host.perform("IsGrant android.permission.READ_CONTACTS");
        assertEquals(false, host.returned);
        assertFalse(shown("使用权限说明"));

        // Unity closes the explanation while the system's prompt is up; the prompt is then
        // interrupted (empty arrays), which is a refusal.
        host.perform("RequestPermission {\"permission\":\"" + CAMERA + "\",\"content\":\"相机\",\"isShowDes\":true,\"isRequest\":true}");
        host.perform("click 同意");
        host.perform("CloseDialog");
        assertFalse(shown("使用权限说明"));
        Activity game = host.topActivity();
        Shadows.shadowOf(game).receiveResult(game.getPackageManager().buildRequestPermissionsIntent(new String[]{CAMERA}), Activity.RESULT_CANCELED, null);
        // Closing the explanation must not swallow the answer: Unity still gets a refusal when the
        // prompt comes back cancelled.
        assertFalse(unity("sdk_grant_result").getBoolean("isGrant"));
    }

    @Test
    public void updateLevelReportsTheRole() {
        launchAgreed();
        String user = register();
        // Every field is sent as a string, numbers included, and the server stores the strings
        // unchanged.
        host.perform("UpdateLevel {\"roleId\":\"r7\",\"roleName\":\"剑士\",\"roleLevel\":\"12\",\"serverId\":\"s1\","
                + "\"serverName\":\"一区\",\"diamonds\":\"50\",\"online\":\"300\"}");
        // The server files a role under serverId/roleId, here s1/r7, so the same role id on
        // another server would be a separate entry.
        java.util.Map<String, String> role = server.roles(user).get("s1/r7");
        assertEquals("剑士", role.get("role_name"));
        assertEquals("12", role.get("level"));
        assertEquals("一区", role.get("server_name"));
        assertEquals("50", role.get("diamonds"));
        assertEquals("300", role.get("online"));
    }

    @Test
    public void switchAccountLogsOutAndTheNextLoginOffersTheSavedAccount() throws Exception {
        launchAgreed();
        String user = register();
        host.perform("SwitchAccount");
        // SwitchAccount sends a logout to the server, removes the floating ball, clears the
        // session's user id and tells Unity.
        assertTrue(count("/an/user/logout") > 0);
        assertNull(host.ball());
        assertTrue(TextUtils.isEmpty(SdkSession.getInstance().getCurrentUserId()));
        assertNotNull(unity("mellevia_switch_account"));
        // A local page must still open with nobody signed in, and must not bring up the generic
        // error toast.
        ProxyWebActivity.loadLocalHtml(host.topActivity(), "ForgetPwd");
        // wait 0 lets the page's posted start run before the top activity is checked.
        host.perform("wait 0");
        assertEquals(ProxyWebActivity.class, host.topActivity().getClass());
        assertNotEquals("未知错误,请您重新进入游戏重试", ShadowToast.getTextOfLatestToast());
        host.perform("back");

        // The next Login fills in the account that was just logged out and shows the pull-down of
        // saved accounts.
        host.perform("Login");
        assertEquals(user, ((TextView) host.find("fjd_dialog_login_account_edit", 0)).getText().toString());
        assertTrue(shown("fjd_dialog_login_account_pull"));
    }

    @Test
    public void exitGameAsksThenLogsOutAndFinishes() throws Exception {
        launchAgreed();
        register();
        Activity game = host.topActivity();
        host.perform("ExitGame");
        // ExitGame asks first; the confirm button reads 退出.
        assertEquals("退出", ((TextView) host.find("fjd_dialog_phonelogin_ok", 0)).getText().toString());
        // Closing the dialog cancels the exit: the game stays, Unity hears nothing and no logout
        // is sent.
        host.perform("click fjd_dialog_login_close");
        assertFalse(shown("fjd_dialog_phonelogin_ok"));
        assertFalse(game.isFinishing());
        assertNull(unity("mellevia_exitGame_success"));
        assertEquals(0, count("/an/user/logout"));

        host.perform("ExitGame");
        // A ball message is still queued when the exit runs: the ball is dragged and let go, and
        // its slide waits in the main queue, 16 ms ahead, while 退出 logs out. Only what is due
        // runs until the exit has finished the activity.
        FloatView ball = host.ball();
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The ball is pressed at x 5, then moved and released at x 60, a 55 px drag, so
            // letting go starts its slide.
            ball.dispatchTouchEvent(MotionEvent.obtain(now, now, action, action == MotionEvent.ACTION_DOWN ? 5 : 60, 5, 0));
        }
        // The button is clicked on the view itself, which leaves the main queue as it is.
        host.find("fjd_dialog_phonelogin_ok", 0).performClick();
        // Waits up to 10 s of real time, because the exit waits on work done outside the main
        // looper; each pass runs only main-looper work already due, so the slide queued 16 ms
        // ahead keeps waiting.
        for (long end = System.currentTimeMillis() + 10000; !game.isFinishing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(40);
            ShadowLooper.idleMainLooper();
        }
        // The clock now moves 500 ms, so the queued slide runs against an activity that is already
        // finishing; the ball must still be gone afterwards.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(count("/an/user/logout") > 0);
        assertTrue(game.isFinishing());
        assertNotNull(unity("mellevia_exitGame_success"));
        assertNull(host.ball());
    }

    @Test
    public void backKeyAndResumeReachUnity() throws Exception {
        launchAgreed();
        Activity game = host.topActivity();
        // Back on the game screen is passed to Unity as callKeyUpBack instead of finishing the
        // activity.
        host.perform("back");
        assertNotNull(unity("callKeyUpBack"));
        assertFalse(game.isFinishing());

        // The user agreement is opened over the login, and back then returns from it to the game.
        host.perform("Login");
        host.perform("click fjd_dialog_phonelogin_useragreement");
        // Cleared so that sdkOnResume must come from this return and not from the launch.
        UnityPlayer.messages.clear();
        host.perform("back");
        assertEquals(game, host.topActivity());
        assertNotNull(unity("sdkOnResume"));
    }

    @Test
    public void xiaoLuAndCutoutAnswer() {
        launchAgreed();
        // The answer follows whether the com.xiaolu package is installed, so it is checked again
        // after installing it.
        host.perform("IsXiaoLuInstalled");
        assertEquals(false, host.returned);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo("com.xiaolu"));
        host.perform("IsXiaoLuInstalled");
        assertEquals(true, host.returned);

        // At the default qualifiers there is no cutout.
        host.perform("IsDisplayCutout");
        assertEquals(false, host.returned);
        // The standard 24 dp status bar is no cutout at any density: at xxxhdpi it is 96 px.
        RuntimeEnvironment.setQualifiers("+xxxhdpi");
        host.perform("IsDisplayCutout");
        assertEquals(false, host.returned);
    }

    /**
     * A PackageInfo with only its package name is enough for ShadowPackageManager.installPackage
     * to make the package visible to lookups.
     */
    private static PackageInfo packageInfo(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        return info;
    }
}

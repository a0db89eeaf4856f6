/*
 * Drives the SDK's payment flow from end to end on a Robolectric host. Each test logs in with
 * launchAgreed and register, sends a StartPay line the way the Unity bridge would, and then taps
 * through the real-name form and the pay dialogs by view id. The tests check three things: how
 * many requests the test server counted on each path, the PayCallBack lines MelleViaManager writes
 * to the log, and which activity or dialog is on top. Any step in the pay dialog needs payDialog
 * first, because an unverified account only reaches the pay dialog after passing the certification
 * form.
 */
package com.cs.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Unity's StartPay after a login, through the real-name check and the pay dialogs, to PayCallBack. */
public class PayTest extends AppTestBase {

    /**
     * The productPrice of 600 is shown as "6.00" in fjd_pay_amount, so the price is given in
     * hundredths: 600 / 100 = 6.00.
     */
    private static final String PAY = "StartPay {\"orderId\":\"g1\",\"productPrice\":600,\"roleId\":\"r1\","
            + "\"productId\":\"p1\",\"productName\":\"60钻石\"}";
    /**
     * An ID number that the real-name check accepts, used by every test that has to get past
     * certification.
     */
    private static final String ADULT_ID = "110105199003070017";

    /**
     * Fills the certification form that StartPay opens for an unverified account, then submits it.
     * If the check refuses the ID, the form stays on screen.
     */
    private void certify(String name, String id) {
        host.perform("type fjd_dialog_certification_realname " + name);
        host.perform("type fjd_dialog_certification_idnum " + id);
        host.perform("click fjd_dialog_certification_confirm");
    }

    /** A login, StartPay and the real-name check passed: the pay dialog is on screen. */
    private void payDialog() {
        launchAgreed();
        register();
        host.perform(PAY);
        certify("张三", ADULT_ID);
    }

    /** What MelleViaManager's PayCallBack logged. */
    private List<String> payResults() {
        List<String> out = new ArrayList<>();
        // Keeps only the entries under this tag that start with "Pay", so other lines logged under
        // the same tag are ignored. The list stays in log order, so tests can compare it with an
        // exact expected list.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mellevia_Test")) {
            if (item.msg.startsWith("Pay")) {
                out.add(item.msg);
            }
        }
        return out;
    }

    /** The order the pay page shows: its pay_url ends with the trade id. */
    private String pageTradeId() {
        // Makes sure the pay web page really opened before its url is read.
        assertEquals(ProxyWebActivity.class, host.topActivity().getClass());
        String url = host.topActivity().getIntent().getStringExtra("url");
        // A url ending in "/T123" gives "T123".
        return url.substring(url.lastIndexOf('/') + 1);
    }


    @Test
    public void anUnpaidOrderReportsItsStatusWhenThePageCloses() {
        payDialog();
        assertEquals("6.00", ((TextView) host.find("fjd_pay_amount", 0)).getText().toString());
        host.perform("click fjd_dialog_pay_name 1"); // 支付宝扫码支付, pay type 2
        host.perform("click ch_dialog_bound_btn_ok");
        // Called only for its check that the pay page is on top.
        pageTradeId();
        assertEquals(1, count("/an/trade/create"));
        // Nothing has been reported yet: the result only comes once the page closes.
        assertTrue(payResults().isEmpty());

        host.perform("back");
        assertEquals(MelleViaManager.class, host.topActivity().getClass());
        // Closing the page sends exactly one trade search. Its unpaid status 0 becomes the
        // PayFailed line below.
        assertEquals(1, count("/an/trade/search"));
        assertEquals(Arrays.asList("PayFailed  msg--payStatuc=0"), payResults());
    }

    @Test
    public void anOrderPaidOnTheServerReportsItsTradeIdInTheSpringDialog() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // The package may declare no metadata, so a Bundle is created first. The flag is set
        // before login so that the later pay dialog sees it.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putBoolean("FJD_IS_SPRING", true);
        payDialog();
        assertEquals("60钻石", ((TextView) host.find("fjd_pay_product", 0)).getText().toString());
        host.perform("click pay_wechat_layout");
        String tradeId = pageTradeId();
        // The trade is marked paid before the page closes, so the search on close finds it paid
        // and reports PaySuccess with this trade id.
        server.markPaid(tradeId);

        host.perform("click ch_web_title_back");
        assertEquals(MelleViaManager.class, host.topActivity().getClass());
        assertEquals(Arrays.asList("PaySuccess  chSdkOrderNo--" + tradeId), payResults());
    }

    @Test
    public void anOrderThatFailedCanBeTriedAgain() {
        payDialog();
        // With the server unreachable the first confirm cannot create a trade, and the pay dialog
        // stays open for another try.
        System.setProperty("fjd.passport.url", "http://127.0.0.1:1/an/"); // the server can't be reached
        host.perform("click ch_dialog_bound_btn_ok");
        server.setUrlProperties();
        assertTrue(shown("fjd_pay_amount"));
        host.perform("click ch_dialog_bound_btn_ok");
        pageTradeId();
        // One create in all: the failed attempt never reached the server, and the retry made
        // exactly one order.
        assertEquals(1, count("/an/trade/create"));
    }

    @Test
    public void theCloseButtonCancelsWithoutAnOrder() {
        payDialog();
        host.perform("click ch_dialog_info_goback");
        assertFalse(shown("fjd_pay_amount"));
        assertEquals(Arrays.asList("PayFailed  msg--支付取消"), payResults());
        assertEquals(0, count("/an/trade/create"));
    }

    @Test
    public void theRealNameCheckComesFirst() {
        launchAgreed();
        register();
        host.perform(PAY);
        assertTrue(shown("fjd_dialog_certification_idnum"));
        assertFalse(shown("fjd_pay_amount"));

        certify("李小明", ADULT_ID);
        assertEquals(1, count("/an/user/realname"));
        assertTrue(SdkSession.getInstance().isAuthed());
        assertTrue(shown("fjd_pay_amount"));

        // Verified now: the next payment goes straight to the pay dialog.
        host.perform("click ch_dialog_info_goback");
        // The session is authed now, so no second certification request follows.
        host.perform(PAY);
        assertTrue(shown("fjd_pay_amount"));
        assertEquals(1, count("/an/user/realname"));
    }

    @Test
    public void aRefusedRealNameEndsThePaymentAndAnIncompleteOrderIsDropped() {
        launchAgreed();
        register();
        // This StartPay has no productName. It opens neither dialog, and no order is created.
        host.perform("StartPay {\"orderId\":\"g1\",\"productPrice\":600,\"roleId\":\"r1\",\"productId\":\"p1\"}");
        assertFalse(shown("fjd_dialog_certification_idnum"));
        assertFalse(shown("fjd_pay_amount"));

        host.perform(PAY);
        certify("张三", "110105199003070018"); // a wrong check digit
        assertEquals("身份信息不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(shown("fjd_dialog_certification_idnum"));
        assertFalse(SdkSession.getInstance().isAuthed());

        // Closing the form without passing the check ends the payment with a PayFailed line.
        host.perform("click ch_dialog_info_goback");
        assertFalse(shown("fjd_dialog_certification_idnum"));
        assertFalse(shown("fjd_pay_amount"));
        assertEquals(Arrays.asList("PayFailed  msg--未完成实名认证"), payResults());
        assertEquals(0, count("/an/trade/create"));
    }
}

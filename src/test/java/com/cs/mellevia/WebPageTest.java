/*
 * Opens the SDK's web pages in ProxyWebActivity, either from the login dialogs or through its
 * static open methods, and plays the page's part by hand. web() finds the WebView of the page on
 * top, and its shadow gives the last loaded URL, the clients and the registered JS objects. js()
 * calls a method of a JS object by name. "wait 0" lets posted work run before the top activity or
 * the clipboard is checked. Each test checks where control goes when a page closes: back to the
 * dialog that opened it, or to the game activity MelleViaManager.
 */
package com.cs.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

/**
 * The SDK's web pages. Robolectric's WebView runs no script and calls no client callbacks, so the
 * tests call the WebViewClient and the pages' JS objects as the WebView and the pages' scripts would.
 */
public class WebPageTest extends AppTestBase {

    /**
     * Fails fast unless a ProxyWebActivity is on top; the WebView is taken as the first child of
     * ch_web_layout, so adding a view ahead of it there would break every test.
     */
    private WebView web() {
        assertEquals(ProxyWebActivity.class, host.topActivity().getClass());
        return (WebView) ((ViewGroup) host.find("ch_web_layout", 0)).getChildAt(0);
    }

    /**
     * Matches on name and argument count only, so between two overloads with the same count it
     * uses whichever getMethods lists first, and that order is not defined. getMethods sees public
     * methods only, inherited ones included. setAccessible is needed because the JS object's class
     * may itself be non-public, and a reflective call through such a class fails otherwise.
     * Primitive results come back boxed.
     */
    private static Object js(Object target, String name, Object... args) throws Exception {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        // A renamed or removed JS method fails the test here instead of silently doing nothing.
        throw new NoSuchMethodException(name);
    }

    @Test
    public void aDocumentOpensOverTheLoginAndClosingItRunsTheCallersRunnableOnly() {
        launchAgreed();
        host.perform("Login");
        // Switches the login dialog to the account login, whose forget link is checked after the
        // page closes.
        host.perform("click fjd_dialog_phonelogin_swith");
        host.perform("click fjd_dialog_phonelogin_useragreement");
        WebView web = web();
        ShadowWebView page = Shadows.shadowOf(web);
        // The agreement link loads the session's user document URL.
        assertEquals(SdkSession.getInstance().getUserDoc(), page.getLastLoadedUrl());
        assertTrue(shown("ch_web_title_bar"));
        // Progress below 100 shows the bar at that value together with its image; 100 hides both.
        page.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, ((ProgressBar) host.find("ch_web_progress", 0)).getProgress());
        assertTrue(shown("ch_web_progress_img"));
        page.getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(shown("ch_web_progress"));
        assertFalse(shown("ch_web_progress_img"));

        host.perform("click ch_web_title_back");            // the page closes, the login comes back
        assertTrue(shown("fjd_dialog_accountlogin_forget"));

        host.perform("click fjd_dialog_accountlogin_forget");
        host.perform("click ch_dialog_btn_kf");              // customer service: no runnable of its own
        // The customer service page is a remote page with /kefu/ in its path.
        assertTrue(Shadows.shadowOf(web()).getLastLoadedUrl().contains("/kefu/"));
        host.perform("back");
        assertTrue(shown("ch_dialog_btn_kf"));               // the login's runnable does not run again
        assertFalse(shown("fjd_dialog_accountlogin_forget"));
    }

    @Test
    public void theWapPageScriptGetsTheSessionAndClosesThePage() throws Exception {
        launchAgreed();
        String user = register();
        // The login message Unity received holds the uid and token that the page's script must
        // read back.
        JSONObject login = unity("mellevia_login_success");
        ProxyWebActivity.openWap(host.topActivity());
        host.perform("wait 0");
        Object js = Shadows.shadowOf(web()).getJavascriptInterface("JSInterface");
        assertEquals(user, js(js, "getUserName"));
        assertEquals(login.optString("uid"), js(js, "getUserId"));
        assertEquals(login.optString("token"), js(js, "getToken"));
        // Compared as a boxed Integer, so getAppId must return an int; a long or a String would
        // not be equal.
        assertEquals(1001, js(js, "getAppId"));
        js(js, "copy", "GIFT-2024");
        // The copy is posted, so the clipboard is read only after wait 0.
        host.perform("wait 0");
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-2024", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // close finishes the page, and the game activity is on top again.
        js(js, "close");
        host.perform("wait 0");
        assertEquals(MelleViaManager.class, host.topActivity().getClass());

        ProxyWebActivity.openGiftHtml(host.topActivity());
        host.perform("wait 0");
        WebView web = web();
        // Loading the closeWindow URL closes the gift page; the close is caught in
        // shouldOverrideUrlLoading.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://passport-sdk.gamesite.example/sdk/closeWindow");
        host.perform("wait 0");
        assertEquals(MelleViaManager.class, host.topActivity().getClass());
    }

    @Test
    public void theForgetPasswordLinkOpensTheLocalPagesWithTheirObjects() throws Exception {
        launchAgreed();
        ProxyWebActivity.openAccountPwdHtml(host.topActivity());
        host.perform("wait 0");
        // The account page's title bar reads 手游中心.
        assertEquals("手游中心", ((TextView) host.find("ch_web_title_tv", 0)).getText().toString());
        WebView web = web();
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://file/ForgetPwd.html");
        host.perform("wait 0");
        String dir = "file:///" + SdkSession.getInstance().getHtmlDir();
        web = web();
        ShadowWebView page = Shadows.shadowOf(web);
        WebViewClient client = page.getWebViewClient();
        assertEquals(dir + "ForgetPwd.html", page.getLastLoadedUrl());

        // The question page is reached, left by going back, and reached again; its
        // GetPwsByQuestion object must still be registered after this round trip.
        String question = dir + "GetPwsByQuestion.html?username=nobody";
        client.shouldOverrideUrlLoading(web, question);      // the page's link
        client.onPageStarted(web, question, null);
        client.onPageStarted(web, dir + "ForgetPwd.html", null);    // back
        client.shouldOverrideUrlLoading(web, question);      // and the link again
        client.onPageStarted(web, question, null);
        Object h5 = page.getJavascriptInterface("GetPwsByQuestion");
        assertNotNull(h5);
        // setStorage takes a JSON object, and getStorage reads one key of it back.
        js(h5, "setStorage", "{\"username\":\"nobody\"}");
        assertEquals("nobody", js(h5, "getStorage", "username"));
        // verifyQuestion calls the server, and the answer returns to the page as a javascript: URL
        // calling onResult with the server's code and msg, here -1 for an unknown account.
        js(h5, "verifyQuestion", "{\"username\":\"nobody\",\"question_answer\":\"blue\",\"passwd\":\"secret456\"}");
        host.perform("wait 0");
        assertTrue(count("/an/passwd/verifyQuestion") > 0);
        assertEquals("javascript:onResult({\"code\":-1,\"msg\":\"账号不存在\"})", page.getLastLoadedUrl());

        // A load error replaces the page with the local Error.html and shows no generic error
        // toast.
        client.onReceivedError(web, -2, "net::ERR_FAILED", question);
        assertEquals(dir + "Error.html", page.getLastLoadedUrl());
        assertNotEquals("未知错误,请您重新进入游戏重试", ShadowToast.getTextOfLatestToast());

        // The account list link closes the page and returns to the game activity.
        client.shouldOverrideUrlLoading(web, "http://file/findAccountList.html?account=nobody");
        host.perform("wait 0");
        assertEquals(MelleViaManager.class, host.topActivity().getClass());
    }
}

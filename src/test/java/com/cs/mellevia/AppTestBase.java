/*
 * Base for the Robolectric tests. Before each test it resets the shared state left by the previous
 * test and opens a new AppHost. Its helpers drive the app with AppHost command strings and read
 * results from the server's request log and from UnityPlayer.messages. The StandInServer is static
 * and lives across tests, so its request log and accounts keep growing. The saved mark and
 * clock-based user names keep each test to its own part of them.
 */
package com.cs.mellevia;

import com.mellevia.sdk.moduel.floatview.FloatMgr;
import com.mellevia.sdk.moduel.login.LoginHelper;
import com.mellevia.standin.StandInServer;
import com.talbevia.mnxka.example.AppHost;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app as a device runs it, against the stand-in server, driven the way the example host
 * drives it: Unity's calls and taps on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StandInServer server;
    protected AppHost host;
    private int mark;

    @Before
    public void startApp() {
        // Started once per JVM and reused by every later test.
        if (server == null) {
            server = StandInServer.start(0);
        }
        server.setUrlProperties();
        // These statics outlive a test. Without the reset, an earlier test's Unity messages,
        // unfinished login or float ball would carry into the next one.
        UnityPlayer.messages.clear();
        LoginHelper.isLogining = false;
        FloatMgr.destroy(false);
        host = new AppHost();
        // Requests before this index belong to earlier tests, and count() skips them.
        mark = server.requests().size();
    }

    /** Launches the app and agrees to the agreement: the game activity is open. */
    protected void launchAgreed() {
        host.launch();
        host.perform("click ch_dialog_bound_btn_ok");
    }

    /**
     * Unity logs in and the user registers a new account through the login screens, as
     * example/first.txt does. Returns its name.
     */
    protected String register() {
        // The name depends on the clock because the server keeps accounts between tests; for
        // example, nanoTime 12345678901234 gives u678901234. Later tests type secret123 as the old
        // password.
        String user = "u" + System.nanoTime() % 1000000000L;
        host.perform("Login");
        host.perform("click fjd_dialog_phonelogin_swith");
        host.perform("click fjd_dialog_accountlogin_regist");
        host.perform("type fjd_dialog_regist_account " + user);
        host.perform("type fjd_dialog_regist_pwd secret123");
        host.perform("click ch_dialog_login_cbx");
        host.perform("click ch_dialog_bound_btn_ok");
        return user;
    }

    /** Unity logs in and the user logs in by SMS code: the account has this phone bound. */
    protected void phoneLogin(String mobile) {
        host.perform("Login");
        host.perform("type fjd_dialog_login_phone_edit " + mobile);
        host.perform("click ch_dialog_login_cbx");
        host.perform("click fjd_dialog_phonelogin_ok");
        // The code goes into the field with the id ch_dialog_bound_edit_phone. The code itself is
        // read back from the server for this number.
        host.perform("type ch_dialog_bound_edit_phone " + server.lastSmsCode(mobile));
        host.perform("click ch_dialog_bound_btn_ok");
    }

    /** The last message Unity received with this callbackType, or null. */
    protected JSONObject unity(String callbackType) throws Exception {
        JSONObject found = null;
        synchronized (UnityPlayer.messages) {
            for (String m : UnityPlayer.messages) {
                // Everything before the first '{' is skipped, so a message with no '{' makes
                // substring(-1) throw. The loop goes through every message, so the latest match is
                // the one kept.
                JSONObject json = new JSONObject(m.substring(m.indexOf('{')));
                if (callbackType.equals(json.optString("callbackType"))) {
                    found = json;
                }
            }
        }
        return found;
    }

    /** How many times this test posted to the path. */
    protected int count(String path) {
        List<String> requests = server.requests();
        // For example, with 7 requests logged at start and two posts to /an/sms/send since, this
        // returns 2, whatever earlier tests sent.
        return Collections.frequency(requests.subList(mark, requests.size()), path);
    }

    protected boolean shown(String idName) {
        try {
            host.find(idName, 0);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}

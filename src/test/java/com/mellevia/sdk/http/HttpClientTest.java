package com.mellevia.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mellevia.sdk.local.SdkSession;
import com.mellevia.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    @Test
    public void repliesAreReadThroughTheEnvelope() {
        StandInServer server = StandInServer.start(0);
        try {
            server.setUrlProperties();
            SdkSession.init(Robolectric.buildActivity(Activity.class).setup().get());

            Params refused = new Params();
            refused.setPassportUrl("account/login");
            refused.setKV("account", "nobody");
            refused.setKV("passwd", "wrong");
            RequestSyncResult<JSONObject> failure = HttpClient.postSyncJson(refused);
            assertEquals(1001, failure.code);
            assertEquals("账号或密码错误", failure.msg);

            Params register = new Params();
            register.setPassportUrl("hand/reg");
            register.setKV("account_hand", "envelope1");
            register.setKV("passwd", "secret123");
            RequestSyncResult<JSONObject> success = HttpClient.postSyncJson(register);
            assertTrue(success.isSuccess());
            assertEquals("envelope1", success.data.optString("username"));
        } finally {
            server.stop();
        }
    }
}

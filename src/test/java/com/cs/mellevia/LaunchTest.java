package com.cs.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTestBase {

    @Test
    public void firstLaunchShowsTheAgreementThenTheGameInitialises() throws Exception {
        host.launch();
        assertTrue(shown("fjd_dialog_agreenment_content"));
        assertTrue(count("/an/doc") > 0);

        host.perform("click ch_dialog_bound_btn_ok");
        assertEquals(MelleViaManager.class, host.topActivity().getClass());
        assertNotNull(unity("sdkOnResume"));
        assertTrue(count("/an/active/device") > 0);
        assertTrue(count("/an/kefu") > 0);
        assertFalse(SdkSession.getInstance().getHtmlDir().isEmpty());
    }

    @Test
    public void aLaterLaunchGoesStraightToTheGame() throws Exception {
        DataStorage.saveIsAgreeStartApp(RuntimeEnvironment.getApplication());
        host.launch();
        assertEquals(MelleViaManager.class, host.topActivity().getClass());
        assertFalse(shown("fjd_dialog_agreenment_content"));
        assertNotNull(unity("sdkOnResume"));
    }

    @Test
    public void refusingTheAgreementEndsTheProcess() {
        host.launch();
        host.perform("click ch_dialog_bound_btn_cancel");
        assertTrue(host.ended());
    }
}

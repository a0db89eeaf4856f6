/*
 * Tests start-up. The first launch shows the agreement and starts the game only after it is
 * accepted. A launch after acceptance goes straight to the game activity, and refusing the
 * agreement ends the process.
 */
package com.cs.mellevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class LaunchTest extends AppTestBase {

    @Test
    public void firstLaunchShowsTheAgreementThenTheGameInitialises() throws Exception {
        String[] abis = {"arm64-v8a", "armeabi-v7a", "armeabi"}; // the device's ABIs, preferred first
        // A clone is installed, so the assertion below compares against an array the app never
        // held.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", abis.clone());
        host.launch();
        assertTrue(shown("fjd_dialog_agreenment_content"));
        assertTrue(count("/an/doc") > 0);
        // The first-start flag stays set while the agreement is open and is cleared by accepting
        // it.
        assertTrue(DataStorage.readIsFirstStartApp(RuntimeEnvironment.getApplication()));

        host.perform("click ch_dialog_bound_btn_ok");
        assertFalse(DataStorage.readIsFirstStartApp(RuntimeEnvironment.getApplication()));
        assertArrayEquals(abis, Build.SUPPORTED_ABIS); // the requests' emulator check left their order
        assertEquals(MelleViaManager.class, host.topActivity().getClass());
        assertNotNull(unity("sdkOnResume"));
        assertTrue(count("/an/active/device") > 0);
        assertTrue(count("/an/kefu") > 0);
        // After acceptance the game activity is on top, Unity has received sdkOnResume, device
        // activation and kefu have been requested, and the html directory is set.
        assertFalse(SdkSession.getInstance().getHtmlDir().isEmpty());
    }

    @Test
    public void aLaterLaunchGoesStraightToTheGame() throws Exception {
        // Marks the agreement as accepted, as an earlier launch would have.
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

/*
 * Stand-in for the Unity engine's UnityPlayerActivity (the host activity a Unity game exports) -
 * not the real library; only the members this project calls. The engine is not rebuilt here:
 * this is a plain Activity, and SdkManager / MelleViaManager override its lifecycle methods and
 * call super, which lands in android.app.Activity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.view.KeyEvent;

public class UnityPlayerActivity extends Activity {

    /** Unity's player takes the keys (the game handles back itself), so the activity stays. */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The key event is dropped here, while Unity's activity hands it to its player.
        return true;
    }
}

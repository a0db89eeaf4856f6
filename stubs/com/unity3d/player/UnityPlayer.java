/*
 * Stand-in for the Unity engine's UnityPlayer - not the real library; only the member this
 * project calls (SdkManager.CallUnity finds UnitySendMessage by reflection).
 * There is no Unity scene here: each message is printed as one line
 * "UnitySendMessage <object> <method> <message>" and the same line is kept in messages, so the
 * example host and tests can read what Unity would have received.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    /** Every line printed by UnitySendMessage, oldest first. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = "UnitySendMessage " + gameObject + " " + method + " " + message;
        messages.add(line);
        System.out.println(line);
    }
}

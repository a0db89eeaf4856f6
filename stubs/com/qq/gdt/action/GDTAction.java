/*
 * Stand-in for the Tencent GDT user-action SDK (com.qq.gdt.action) - not the real library; only
 * the members this project calls. Actions are only printed, e.g. "GDTAction logAction ENTER_GAME".
 */
package com.qq.gdt.action;

import org.json.JSONObject;

public class GDTAction {

    public static void logAction(String actionType) {
        System.out.println("GDTAction logAction " + actionType);
    }

    public static void logAction(String actionType, JSONObject params) {
        System.out.println("GDTAction logAction " + actionType + " " + params);
    }
}

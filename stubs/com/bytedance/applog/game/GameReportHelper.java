/*
 * Stand-in for the ByteDance AppLog SDK (com.bytedance.applog) - not the real library; only the
 * members this project calls.
 * Game events are only printed.
 */
package com.bytedance.applog.game;

public class GameReportHelper {

    public static void onEventUpdateLevel(int level) {
        System.out.println("GameReportHelper onEventUpdateLevel " + level);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String payChannel,
                                       String currency, boolean success, int amount) {
        System.out.println("GameReportHelper onEventPurchase type=" + type + " name=" + name + " id=" + id
                + " num=" + num + " payChannel=" + payChannel + " currency=" + currency
                + " success=" + success + " amount=" + amount);
    }
}

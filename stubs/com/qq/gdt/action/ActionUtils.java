/*
 * Stand-in for the Tencent GDT user-action SDK (com.qq.gdt.action) - not the real library; only
 * the member this project calls. The register event is only printed.
 */
package com.qq.gdt.action;

public class ActionUtils {

    public static void onRegister(String method, boolean success) {
        System.out.println("ActionUtils onRegister " + method + " " + success);
    }
}

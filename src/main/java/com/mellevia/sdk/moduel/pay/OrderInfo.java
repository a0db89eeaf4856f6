/*
 * Order server response; checkOrder treats payStatus 1 as paid and amount_notify as cents.
 */
package com.mellevia.sdk.moduel.pay;

public class OrderInfo {
    public int payStatus ;
    public String sdkOrder;
    public String payUrl;
    public int amount_notify;
}

/*
 * Coupon record exposed through getters only. value stays a String for both forms, so a discount
 * and a yuan amount are told apart only by getForm.
 */
package com.mellevia.sdk.moduel.pay;

/**
 * A coupon. type: 0 usable, 1 used, anything else expired. form: 1 discount (折), otherwise yuan.
 */
public class CouponModel {

    private int type;

    private String value;

    private int form;

    private String desc;

    private String expire_time;

    public int getType() {
        return this.type;
    }

    public String getValue() {
        return this.value;
    }

    public int getForm() {
        return this.form;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getExpire_time() {
        return this.expire_time;
    }
}

/*
 * Holds a user's coupon lists, grouped as usable, used and expired, plus a myb string, with plain
 * getters and setters. PayCouponManager reads it from SdkSession.
 */
package com.mellevia.sdk.moduel.pay;

import java.util.List;

public class MYBReturnModel {

    /**
     * Lists stay null until set, and PayCouponManager treats a null list as empty.
     */
    private List<CouponModel> expired;

    private String myb;

    private List<CouponModel> used;

    private List<CouponModel> useful;

    public List<CouponModel> getExpired() {
        return this.expired;
    }

    public String getMyb() {
        return this.myb;
    }

    public List<CouponModel> getUsed() {
        return this.used;
    }

    public List<CouponModel> getUseful() {
        return this.useful;
    }

    public void setExpired(List<CouponModel> expired) {
        this.expired = expired;
    }

    public void setMyb(String myb) {
        this.myb = myb;
    }

    public void setUsed(List<CouponModel> used) {
        this.used = used;
    }

    public void setUseful(List<CouponModel> useful) {
        this.useful = useful;
    }

}

/*
 * Holds an account's profile values as public string fields, with getGender turning the raw gender
 * string into a number.
 */
package com.mellevia.sdk.moduel.login;

import android.text.TextUtils;

public class AccountEntry {
    public String nickName;
    public String gender;
    public String isFirstLogin;
    public String qq;
    public String wx;
    public String qqClub;
    public String qqClubKey;
    public String boundMobile;
    public String mainWebUrl;
    public String giftWebUrl;

    /**
     * 0：未赋值，1：男，2：女
     */
    public int getGender() {
        // Null, empty, or any value other than "1" or "2" gives 0; for example, "3" returns 0.
        if (TextUtils.isEmpty(gender)) {
            return 0;
        }
        if ("1".equals(gender)) {
            return 1;
        } else if ("2".equals(gender)) {
            return 2;
        }
        return 0;
    }
}

/*
 * Format checks for phone numbers, user names and passwords. Each returns false for null instead
 * of throwing.
 */
package com.mellevia.sdk.utils;

public class VerifyFormatUtil {

    /**
     * Mainland China mobile number: 11 digits starting with 13-19.
     */
    public static boolean isPhoneNum(String str) {
        // matches needs the whole string to fit, so 13812345678 passes while +8613812345678 fails.
        return str != null && str.matches("1[3-9]\\d{9}");
    }

    /**
     * 5-12 characters.
     */
    public static boolean verifyUserName(String userName) {
        // Only the length is checked, counted in UTF-16 chars; any characters are accepted.
        return userName != null && userName.length() >= 5 && userName.length() <= 12;
    }

    /**
     * 6-16 characters.
     */
    public static boolean verifyPassWord(String passWord) {
        return passWord != null && passWord.length() >= 6 && passWord.length() <= 16;
    }
}

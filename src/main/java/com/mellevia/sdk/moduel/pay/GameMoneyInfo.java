/*
 * Public-field holder for one purchase. money is a float in fen, so 6 yuan is 600.
 */
package com.mellevia.sdk.moduel.pay;

/**
 * The game's purchase request. money is in fen (1/100 yuan).
 */
public class GameMoneyInfo {
    public String gameOrderNo;
    public String gamePayExtra;
    public String roleId;
    public String productId;
    public String productName;
    public float money;
}

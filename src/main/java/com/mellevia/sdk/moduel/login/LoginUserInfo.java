/*
 * Plain record of a saved account: name, password, auto-login token, login count.
 */
package com.mellevia.sdk.moduel.login;

/**
 * 登录成功，保存在本地用户数据
 */
 public class LoginUserInfo {

    public String userName;
    public String passwd;
    public String autoToken;
    public int loginCount;

}

/*
 * Login reply. Only code has a getter, and toString prints code alone, leaving password out of the
 * text.
 */
package net.zaltatro.uuwifi.bean;

/**
 * 登录应答
 */
public class LoginBean {
    private int code;
    private String password;

    public int getCode() {
        return code;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        return "LoginBean{code=" + code + "}";
    }
}

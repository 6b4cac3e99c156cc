/*
 * Maps a server reply of which only the integer code field is kept.
 */
package net.zaltatro.uuwifi.bean;

/**
 * 只带返回码的应答
 */
public class CommonBean {
    public int code;
}

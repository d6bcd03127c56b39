/*
 * Holds a mini-program access token and its error code from WeChat's API.
 */
package com.evratix.thinksnsplus.data.beans.miniprogram;

public class MiniToken {
    public int errcode;
    public String access_token;
}

/*
 * Holds the error code and message of a mini-program code request.
 */
package com.evratix.thinksnsplus.data.beans.miniprogram;

public class MiniQRResponseBean {
    public int errcode;
    public String errmsg;
}

/*
 * Holds the app configuration read by SystemRepository, here only the invite's download address.
 */
package com.evratix.thinksnsplus.data.beans;

public class AppConfigBean {
    public InviteBean invite;

    public static class InviteBean {
        public String app_download_url;
    }
}

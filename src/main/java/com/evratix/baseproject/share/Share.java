package com.evratix.baseproject.share;

/**
 * The items of the share panel.
 */
public enum Share {
    WEIXIN, WEIXIN_CIRCLE, DELETE, REPORT, CLASSIFY
}

package com.evratix.thinksnsplus.data.source.local;

/** The store of feeds being sent; the video lists only hand it to their presenter. */
public class SendDynamicDataBeanV2GreenDaoImpl {
}

package com.evratix.baseproject.config;

public class UmengConfig {

    /**
     * Where a share of a WeChat mini-program leads.
     */
    public static class TSMiniprogramShareUtils {
        public static final String WEIXIN_MINI_PAGES_VIDEO = "pages/video/detail";

        /**
         * The scene of a mini-program code: which item it opens.
         */
        public static String getMiniprogramSence(Long id) {
            return "id=" + id;
        }

        public static String getMiniprogramPath(String page, Long id) {
            return page + "?" + getMiniprogramSence(id);
        }
    }
}

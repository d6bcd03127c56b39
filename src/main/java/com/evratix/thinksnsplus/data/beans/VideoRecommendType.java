/*
 * Names one recommendation a video has, such as "home", "category" or "hot", as the recommend
 * dialog checks.
 */
package com.evratix.thinksnsplus.data.beans;

public class VideoRecommendType {
    public String type;

    public VideoRecommendType(String type) {
        this.type = type;
    }
}

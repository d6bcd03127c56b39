/*
 * Describes a feed as the server sends it and Gson fills it; a video feed carries its title, cover
 * and play count in videoBean. It is parcelled by writing the whole bean as one JSON string and
 * read back by parsing that string, so every field Gson handles survives the trip. feed_mark keys
 * the device cache and position lookups, while the fragment pages by id.
 */
package com.evratix.thinksnsplus.data.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;

/**
 * A feed; a video feed has its videoBean. It is parcelled as its JSON form.
 */
public class DynamicDetailBean implements Parcelable {
    /**
     * Only Gson or the parcel round trip sets it; code reads it through getId.
     */
    private Long id;
    public Long feed_mark;
    public String feed_content;
    public String created_at;
    public int feed_digg_count;
    public int feed_comment_count;
    public VideoBean videoBean;
    public UserInfoBean userInfoBean;
    public List<VideoRecommendType> recommendedTypes;

    public Long getId() {
        return id;
    }

    public static class ImageBean {
        public String url;
    }

    public static class UserInfoBean {
        public ImageBean avatar;
    }

    public static class VideoBean {
        public String title;
        public String description;
        public ImageBean cover;
        public long play_count;

        /**
         * The play count, in units of ten thousand (w) from ten thousand on.
         */
        public String formatPlayCount() {
            // Example: 9999 gives "9999" and 25000 gives "2.5w"; the fraction keeps one decimal
            // place, rounded by the format.
            return play_count < 10000 ? String.valueOf(play_count) : String.format(Locale.US, "%.1fw", play_count / 10000f);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags are ignored; the JSON string is the whole parcel, matching createFromParcel.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<DynamicDetailBean> CREATOR = new Creator<DynamicDetailBean>() {
        @Override
        public DynamicDetailBean createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), DynamicDetailBean.class);
        }

        @Override
        public DynamicDetailBean[] newArray(int size) {
            return new DynamicDetailBean[size];
        }
    };
}

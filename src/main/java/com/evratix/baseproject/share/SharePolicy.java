/*
 * Stores the content to share, shows a share panel with the caller's extra items, and shares to
 * WeChat or Moments, reporting to the given listener.
 */
package com.evratix.baseproject.share;

import android.app.Activity;

import com.evratix.baseproject.impl.share.UmengSharePolicyImpl;

import java.util.List;

public interface SharePolicy {

    ShareContent getShareContent();

    void setShareContent(ShareContent shareContent);

    void showShare(Activity activity, List<UmengSharePolicyImpl.ShareBean> extraData);

    void shareWechat(Activity activity, OnShareCallbackListener listener);

    void shareMoment(Activity activity, OnShareCallbackListener listener);
}

/*
 * Builds a share panel and sends shares through the share SDK, working from the ShareContent
 * stored by setShareContent and the listener stored by setOnShareCallbackListener. showShare lists
 * WeChat and Moments ahead of the caller's extra items, and it hands the chosen item to the
 * listener rather than sharing at once. The listener's owner then calls shareWechat or
 * shareMoment, which pass the stored title, path and bitmap to the SDK. So setShareContent must
 * come before either share call, and a listener must be set before a panel item is tapped.
 */
package com.evratix.baseproject.impl.share;

import android.app.Activity;
import android.app.AlertDialog;

import com.evratix.baseproject.share.OnShareCallbackListener;
import com.evratix.baseproject.share.Share;
import com.evratix.baseproject.share.ShareContent;
import com.evratix.baseproject.share.SharePolicy;
import com.evratix.thinksnsplus.R;
import com.umeng.share.ShareSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares through the share SDK, with a panel of WeChat, Moments and the caller's extra items.
 */
public class UmengSharePolicyImpl implements SharePolicy {
    /**
     * Read at each share call, not when it is set, so replacing it between showShare and
     * shareWechat changes what is shared.
     */
    private ShareContent mShareContent;
    private OnShareCallbackListener mOnShareCallbackListener;

    public UmengSharePolicyImpl(Activity activity) {
    }

    public void setOnShareCallbackListener(OnShareCallbackListener listener) {
        mOnShareCallbackListener = listener;
    }

    @Override
    public ShareContent getShareContent() {
        return mShareContent;
    }

    @Override
    public void setShareContent(ShareContent shareContent) {
        mShareContent = shareContent;
    }

    /**
     * WeChat and Moments go to the listener's onCustomCallBack, the extra items to its onStart.
     */
    @Override
    public void showShare(Activity activity, List<ShareBean> extraData) {
        // The panel's order is fixed: index 0 is WeChat, 1 is Moments, and the caller's items
        // follow in their own order, so which in the click handler indexes this same list.
        List<ShareBean> items = new ArrayList<>();
        items.add(new ShareBean(Share.WEIXIN, activity.getString(R.string.share_wechat)));
        items.add(new ShareBean(Share.WEIXIN_CIRCLE, activity.getString(R.string.share_moments)));
        items.addAll(extraData);
        String[] names = items.stream().map(item -> item.name).toArray(String[]::new);
        new AlertDialog.Builder(activity).setItems(names, (dialog, which) -> {
            Share share = items.get(which).share;
            // Example: with extras DELETE and REPORT, tapping the fourth row gives REPORT, which
            // goes to onStart.
            if (share == Share.WEIXIN || share == Share.WEIXIN_CIRCLE) {
                mOnShareCallbackListener.onCustomCallBack(share);
            } else {
                mOnShareCallbackListener.onStart(share);
            }
        }).show();
    }

    @Override
    public void shareWechat(Activity activity, OnShareCallbackListener listener) {
        share(activity, Share.WEIXIN, listener);
    }

    @Override
    public void shareMoment(Activity activity, OnShareCallbackListener listener) {
        share(activity, Share.WEIXIN_CIRCLE, listener);
    }

    private void share(Activity activity, Share share, OnShareCallbackListener listener) {
        // The SDK gets the enum's name, such as WEIXIN; a null error counts as success, reported
        // with no resource id.
        ShareSdk.share(activity, share.name(), mShareContent.title, mShareContent.path, mShareContent.bitmap, error -> {
            if (error == null) {
                listener.onSuccess(share, null);
            } else {
                listener.onError(share, error);
            }
        });
    }

    /**
     * An extra item of the share panel.
     */
    public static class ShareBean {
        public final Share share;
        public final String name;

        public ShareBean(Share share, String name) {
            this.share = share;
            this.name = name;
        }
    }
}

/*
 * Gives the video list presenters their view, the application context, a feed repository, the
 * device feed cache and fields for sharing. Construction registers the presenter with EventBus;
 * onDestroy unregisters it and unsubscribes every Rx subscription passed to addSubscrebe, so the
 * view must call onDestroy when it ends. Helpers find a feed's position by feed mark, gate actions
 * on sign-in and turn a bitmap into PNG bytes.
 */
package com.evratix.thinksnsplus.modules.dynamic.list;

import android.content.Context;
import android.graphics.Bitmap;

import com.evratix.baseproject.share.SharePolicy;
import com.evratix.thinksnsplus.R;
import com.evratix.thinksnsplus.base.AppApplication;
import com.evratix.thinksnsplus.data.beans.DynamicDetailBean;
import com.evratix.thinksnsplus.data.source.local.DynamicDetailBeanGreenDaoImpl;
import com.evratix.thinksnsplus.data.source.local.SendDynamicDataBeanV2GreenDaoImpl;
import com.evratix.thinksnsplus.data.source.repository.BaseCircleRepository;
import com.evratix.thinksnsplus.data.source.repository.CommentRepository;
import com.evratix.thinksnsplus.data.source.repository.DynamicRepository;
import com.evratix.thinksnsplus.modules.heze_video.list.HezeVideoListContract;

import org.simple.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * The base of the feed lists' presenters: their view, repositories, device cache and share state. It receives
 * EventBus events until the view ends and calls onDestroy.
 */
public abstract class BaseDynamicPresenter<V extends HezeVideoListContract.View<P>, P extends HezeVideoListContract.Presenter> {
    protected V mRootView;
    protected Context mContext;
    protected DynamicDetailBean mShareDynamic;
    protected SharePolicy mSharePolicy;
    protected DynamicRepository mDynamicRepository = new DynamicRepository();
    protected DynamicDetailBeanGreenDaoImpl mDynamicDetailBeanGreenDao;
    /**
     * Collects requests so that one unsubscribe in onDestroy cancels all still running; a
     * subscription added after that is unsubscribed at once.
     */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    public BaseDynamicPresenter(V rootView, SendDynamicDataBeanV2GreenDaoImpl sendDynamicDataBeanV2GreenDao,
                                BaseCircleRepository baseCircleRepository, CommentRepository commentRepository) {
        mRootView = rootView;
        // The application context outlives the view, so holding it here keeps no screen alive.
        mContext = AppApplication.getContext();
        mDynamicDetailBeanGreenDao = new DynamicDetailBeanGreenDaoImpl(mContext);
        EventBus.getDefault().register(this);
    }

    protected void addSubscrebe(Subscription subscription) {
        mSubscriptions.add(subscription);
    }

    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        mSubscriptions.unsubscribe();
    }

    /**
     * @return the position of the feed with this mark in the view's list, or -1
     */
    protected int getCurrenPosiotnInDataList(Long feedMark) {
        List<DynamicDetailBean> datas = mRootView.getListDatas();
        for (int i = 0; i < datas.size(); i++) {
            // feedMark must not be null, though list entries may have a null mark. Example: marks
            // [5, 9, 12] and 9 give 1; 7 gives -1.
            if (feedMark.equals(datas.get(i).feed_mark)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return true, after asking the user to sign in, when no user is signed in
     */
    protected boolean handleTouristControl() {
        // A saved token counts as signed in; a caller stops its action when this returns true.
        if (AppApplication.getContext().getAuthRepository().getAccessToken() != null) {
            return false;
        }
        mRootView.showSnackWarningMessage(mContext.getString(R.string.need_login));
        return true;
    }

    public static byte[] getBitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}

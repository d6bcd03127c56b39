/*
 * Sets the contract between a video list screen and its presenter. The view reports which list it
 * shows (type, category and order, keyword, user) and takes back results, errors and prompts. The
 * presenter loads from the cache and from the network and acts on a feed by deleting, sharing or
 * recommending it. HezeVideoListFragment asks for the cache first and, when onCacheResponseSuccess
 * arrives, asks for the network page with the same maxId.
 */
package com.evratix.thinksnsplus.modules.heze_video.list;

import android.view.LayoutInflater;

import com.evratix.baseproject.impl.share.UmengSharePolicyImpl;
import com.evratix.thinksnsplus.data.beans.DynamicDetailBean;

import java.util.ArrayList;
import java.util.List;

public interface HezeVideoListContract {

    interface View<P extends Presenter> {

        /**
         * The live list the screen shows, in display order; getCurrenPosiotnInDataList searches
         * it.
         */
        List<DynamicDetailBean> getListDatas();

        /** "recommended", "hot", "collections", "search", a plain list's type, or a category list's category. */
        String getDynamicType();
        /**
         * When true, getDynamicType is a category and getCategoryOrder is its order.
         */
        boolean isCategoryList();
        String getCategoryOrder();
        String getKeyWord();
        /**
         * Null when the list is not tied to a user.
         */
        Long getUserId();
        void updateBanner(List<DynamicDetailBean> banners);
        /**
         * isLoadMore tells the view whether to append this page or replace the list.
         */
        void onNetResponseSuccess(List<DynamicDetailBean> data, boolean isLoadMore);
        void onCacheResponseSuccess(List<DynamicDetailBean> data, boolean isLoadMore);
        void onResponseError(Throwable throwable, boolean isLoadMore);
        void hideRefreshState(boolean isLoadMore, boolean isSuccess);
        void refreshData();
        void refreshDataWithNoAnimation();
        LayoutInflater getLocalLayoutInflater();
        void showDeleteTipPopupWindow(DynamicDetailBean dynamic);
        void initRecommendPopupWindow(DynamicDetailBean dynamic);
        void showSnackSuccessMessage(String message);
        void showSnackWarningMessage(String message);
        void showSnackErrorMessage(String message);
        void showSnackLoadingMessage(String message);
        void showMessage(String message);
    }

    interface Presenter {

        /**
         * maxId is null for the first page and the last shown feed's id for the next.
         */
        void requestNetData(Long maxId, boolean isLoadMore);
        void requestCacheData(Long maxId, boolean isLoadMore);
        boolean insertOrUpdateData(List<DynamicDetailBean> data, boolean isLoadMore);
        void setUserVisibleHint(boolean isVisibleToUser);
        void adoptQAAnswer(DynamicDetailBean dynamic);
        void deleteDynamic(DynamicDetailBean dynamic);
        void shareVideo(DynamicDetailBean dynamic, ArrayList<UmengSharePolicyImpl.ShareBean> extraData);
        void delVideo(DynamicDetailBean dynamic);
        /**
         * puts lists the recommendation types to add, and deletes lists those to remove.
         */
        void handleVideoRecommend(List<String> puts, List<String> deletes, DynamicDetailBean dynamic);
    }
}

/*
 * Shows one video list as plain titles under a banner, fed by HezeVideoListPresenter. Each load
 * asks the presenter for cached data first; when the cache answer arrives, the fragment asks for
 * the network page with the same maxId, and the network answer replaces the list on refresh or is
 * appended when loading more. The loading and hasMore flags gate the scroll listener, so only one
 * next-page load runs at a time and none runs after an empty, failed or search answer. Tapping a
 * row opens sharing with delete, report and recommend as extra items, and their dialogs call back
 * into the presenter.
 */
package com.evratix.thinksnsplus.modules.heze_video.list

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evratix.baseproject.base.TSFragment
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl.ShareBean
import com.evratix.baseproject.share.Share
import com.evratix.thinksnsplus.R
import com.evratix.thinksnsplus.base.AppApplication
import com.evratix.thinksnsplus.data.beans.DynamicDetailBean
import com.evratix.thinksnsplus.data.source.local.SendDynamicDataBeanV2GreenDaoImpl
import com.evratix.thinksnsplus.data.source.repository.BaseCircleRepository
import com.evratix.thinksnsplus.data.source.repository.CommentRepository
import com.evratix.thinksnsplus.data.source.repository.VideoRepository

/**
 * A video list with its banner: pull to refresh, the next page at the list's end, sharing from an item.
 * Its arguments choose the list: type, category (with order), keyword, user_id.
 */
class HezeVideoListFragment : TSFragment<HezeVideoListContract.Presenter>(),
        HezeVideoListContract.View<HezeVideoListContract.Presenter> {
    /**
     * Made in onCreateView, so any use before the view exists throws.
     */
    lateinit var presenter: HezeVideoListPresenter<HezeVideoListFragment, HezeVideoListContract.Presenter>
    /**
     * The feeds in display order; the adapter's titles are rebuilt from it, so a row position
     * indexes it directly.
     */
    private val listDatas = ArrayList<DynamicDetailBean>()
    private lateinit var adapter: ArrayAdapter<String>
    private lateinit var tvBanner: TextView
    private lateinit var refreshLayout: SwipeRefreshLayout
    /**
     * True from the start of a load until hideRefreshState; it keeps the scroll listener from
     * starting another load meanwhile.
     */
    private var loading = false
    /**
     * False after an empty, failed or search answer, until a successful reload.
     */
    private var hasMore = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_heze_video_list, container, false)
        tvBanner = view.findViewById(R.id.tv_banner)
        refreshLayout = view.findViewById(R.id.srl_refresh)
        // Pulling down reloads the first page.
        refreshLayout.setOnRefreshListener { load(false) }
        adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1)
        val listView = view.findViewById<ListView>(R.id.lv_videos)
        listView.adapter = adapter
        // Each tap shares that row's feed, offering delete, report and recommend as the share's
        // extra items.
        listView.setOnItemClickListener { _, _, position, _ ->
            presenter.shareVideo(listDatas[position], arrayListOf(ShareBean(Share.DELETE, getString(R.string.delete)),
                    ShareBean(Share.REPORT, getString(R.string.report)), ShareBean(Share.CLASSIFY, getString(R.string.recommend))))
        }
        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}

            override fun onScroll(view: AbsListView, first: Int, visible: Int, total: Int) {
                // Example: 20 rows, first visible 14 and 6 visible gives 14 + 6 >= 20, so the next
                // page loads; total > 0 keeps an empty list from triggering a load before the
                // first answer.
                if (!loading && hasMore && total > 0 && first + visible >= total) load(true)
            }
        })
        // The presenter's video service is set right after construction and before the first load
        // below.
        presenter = HezeVideoListPresenter(this, SendDynamicDataBeanV2GreenDaoImpl(), BaseCircleRepository(), CommentRepository())
        presenter.mVideoRepository = AppApplication.getContext().createService(VideoRepository::class.java)
        load(false)
        return view
    }

    /**
     * Lets the presenter release its registrations and subscriptions before the fragment is gone.
     */
    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    private fun load(isLoadMore: Boolean) {
        loading = true
        presenter.requestCacheData(maxId(isLoadMore), isLoadMore)
    }

    /**
     * Example: loading more after a last feed with id 57 asks for max_id 57; a refresh or an empty
     * list passes null.
     */
    private fun maxId(isLoadMore: Boolean) = if (isLoadMore) listDatas.lastOrNull()?.id else null

    override fun onCacheResponseSuccess(data: List<DynamicDetailBean>, isLoadMore: Boolean) {
        // Cached results are not shown; the network answer for the same page decides what the list
        // displays.
        presenter.requestNetData(maxId(isLoadMore), isLoadMore)
    }

    override fun onNetResponseSuccess(data: List<DynamicDetailBean>, isLoadMore: Boolean) {
        // A refresh replaces the list; loading more appends to it.
        if (!isLoadMore) listDatas.clear()
        listDatas.addAll(data)
        // Must run before hasMore is set below, since on success it sets hasMore to true.
        hideRefreshState(isLoadMore, true)
        // A search answers all its videos at once.
        hasMore = data.isNotEmpty() && getDynamicType() != "search"
        refreshData()
    }

    override fun onResponseError(throwable: Throwable?, isLoadMore: Boolean) {
        showMessage(getString(R.string.net_error))
        hideRefreshState(isLoadMore, false)
    }

    /** After a failed load the next page waits for a refresh. */
    override fun hideRefreshState(isLoadMore: Boolean, isSuccess: Boolean) {
        loading = false
        // hasMore follows the outcome; onNetResponseSuccess then narrows it further.
        hasMore = isSuccess
        refreshLayout.isRefreshing = false
    }

    override fun updateBanner(banners: List<DynamicDetailBean>) {
        // A feed without a videoBean shows as an empty segment.
        tvBanner.text = banners.joinToString("  |  ") { it.videoBean?.title ?: "" }
    }

    override fun refreshData() {
        adapter.clear()
        // The whole adapter is cleared and refilled, even when a page was only appended.
        adapter.addAll(listDatas.map { it.videoBean?.title ?: "" })
    }

    /**
     * Reloads the first page without turning on the refresh spinner.
     */
    override fun refreshDataWithNoAnimation() = load(false)

    override fun getListDatas(): MutableList<DynamicDetailBean> = listDatas

    /**
     * With no type argument the list is the recommended one.
     */
    override fun getDynamicType(): String = arguments?.getString("type") ?: "recommended"

    override fun isCategoryList(): Boolean = arguments?.getBoolean("category") ?: false

    override fun getCategoryOrder(): String? = arguments?.getString("order")

    override fun getKeyWord(): String? = arguments?.getString("keyword")

    /**
     * getLong gives 0 for a missing key, so a value of 0 or less, or absent arguments, means no
     * user.
     */
    override fun getUserId(): Long? = arguments?.getLong("user_id")?.takeIf { it > 0 }

    override fun getLocalLayoutInflater(): LayoutInflater = layoutInflater

    override fun showDeleteTipPopupWindow(dynamic: DynamicDetailBean) {
        // Deletion happens only after the user confirms; cancel leaves the feed.
        AlertDialog.Builder(requireActivity()).setMessage(R.string.delete_tip)
                .setPositiveButton(R.string.delete) { _, _ -> presenter.delVideo(dynamic) }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }

    /** The types checked as the video has them; confirming puts the newly checked and deletes the unchecked. */
    override fun initRecommendPopupWindow(dynamic: DynamicDetailBean) {
        val types = arrayOf("home", "category", "hot")
        // A video with no recommendedTypes starts with every box unchecked.
        val had = BooleanArray(types.size) { i -> dynamic.recommendedTypes?.any { it.type == types[i] } == true }
        // A copy, so had keeps the state from before the dialog for comparison.
        val checked = had.copyOf()
        // Example: had is home only; the user checks hot and unchecks home, so puts is [hot] and
        // deletes is [home]; an unchanged dialog sends two empty lists.
        AlertDialog.Builder(requireActivity()).setTitle(R.string.recommend)
                .setMultiChoiceItems(types, checked) { _, which, isChecked -> checked[which] = isChecked }
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    presenter.handleVideoRecommend(types.filterIndexed { i, _ -> checked[i] && !had[i] }.toMutableList(),
                            types.filterIndexed { i, _ -> had[i] && !checked[i] }.toMutableList(), dynamic)
                }
                .show()
    }
}

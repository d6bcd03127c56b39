/*
 * Backs a video feed list: it picks the repository query for each list by the view's dynamic type,
 * fills a banner before the first page of recommended and hot lists, and removes or patches items
 * in the view's list data after deletes and recommendation changes. It is also its own share
 * callback listener. shareVideo loads a cover and opens the share panel. The panel's callbacks
 * either share straight to WEIXIN or, for WEIXIN_CIRCLE, build a poster image from a mini QR, the
 * cover, a download QR and the avatar. The chosen video lives in mShareDynamic and the policy in
 * mSharePolicy, so shareVideo must run before any share callback can act.
 */
package com.evratix.thinksnsplus.modules.heze_video.list

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.trycatch.mysnackbar.ScreenUtil
import com.evratix.baseproject.base.TSFragment
import com.evratix.baseproject.config.UmengConfig
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl
import com.evratix.baseproject.share.OnShareCallbackListener
import com.evratix.baseproject.share.Share
import com.evratix.baseproject.share.ShareContent
import com.evratix.baseproject.share.SharePolicy
import com.evratix.baseproject.widget.imageview.RoundImageView
import com.evratix.common.base.BaseFragment
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.DeviceUtils
import com.evratix.common.utils.TimeUtils
import com.evratix.thinksnsplus.R
import com.evratix.thinksnsplus.base.AppApplication
import com.evratix.thinksnsplus.base.BaseSubscribeForV2
import com.evratix.thinksnsplus.data.beans.DynamicDetailBean
import com.evratix.thinksnsplus.data.beans.VideoRecommendType
import com.evratix.thinksnsplus.data.beans.miniprogram.MiniQRResponseBean
import com.evratix.thinksnsplus.data.beans.miniprogram.MiniToken
import com.evratix.thinksnsplus.data.beans.report.ReportResourceBean
import com.evratix.thinksnsplus.data.beans.share.TSShareContent
import com.evratix.thinksnsplus.data.source.local.SendDynamicDataBeanV2GreenDaoImpl
import com.evratix.thinksnsplus.data.source.repository.BaseCircleRepository
import com.evratix.thinksnsplus.data.source.repository.CommentRepository
import com.evratix.thinksnsplus.data.source.repository.SystemRepository
import com.evratix.thinksnsplus.data.source.repository.VideoRepository
import com.evratix.thinksnsplus.modules.dynamic.list.BaseDynamicPresenter
import com.evratix.thinksnsplus.modules.report.ReportActivity
import com.evratix.thinksnsplus.modules.report.ReportType
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ExecutionException
import javax.inject.Inject
import okhttp3.ResponseBody
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import rx.Emitter
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The constructor arguments go straight to BaseDynamicPresenter, and the type parameters let the
 * base class work with this screen's view and presenter contracts.
 */
class HezeVideoListPresenter<V : HezeVideoListContract.View<P>,P : HezeVideoListContract.Presenter>
@Inject
constructor(rootView:V, sendDynamicDataBeanV2GreenDao: SendDynamicDataBeanV2GreenDaoImpl, baseCircleRepository: BaseCircleRepository, commentRepository: CommentRepository)
    : BaseDynamicPresenter<V, P>(rootView, sendDynamicDataBeanV2GreenDao, baseCircleRepository,
        commentRepository),HezeVideoListContract.Presenter,OnShareCallbackListener {

    /**
     * Field-injected, so requestNetData and handleVideoRecommend must not run before injection, or
     * Kotlin throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var mVideoRepository: VideoRepository

    //是否请求过推荐视频
    private var recommendLoaded = false

    //推荐视频banner
    private val bannerDatas = ArrayList<DynamicDetailBean>()


    /**
     * 微信
     */
    fun shareVideoToWeixin(sharePolicy: SharePolicy, tsFragment: TSFragment<*>): Subscription {
        // Replaces the share bitmap with the fragment's feed share image on the io scheduler, then
        // shares on the main thread. The bitmap is read from and written to mSharePolicy, while
        // the share itself goes through the sharePolicy argument; onCustomCallBack passes
        // mSharePolicy here, so both are the same object.
        return Observable.create<Unit>({ emitter ->
            mSharePolicy.shareContent.bitmap = tsFragment.getWeChatMiniShareImageForFeed(mSharePolicy.shareContent.bitmap,
                    "", null, null, "", 0, true)
            // One onNext means the success lambda runs once, so exactly one share starts.
            emitter.onNext(Unit)
        }, Emitter.BackpressureMode.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Passing this presenter as the listener routes the outcome back to onSuccess,
                    // onCancel and onError below.
                    sharePolicy.shareWechat(tsFragment.getActivity(), this@HezeVideoListPresenter)
                }, {
                    // Any error thrown while building the image ends here, and no share is
                    // attempted.
                    mRootView.showSnackWarningMessage(mContext.getString(R.string.share_fail))
                })
    }

    /**
     * 朋友圈：先获取小程序码、封面、下载二维码和头像，再生成分享图
     */
    private fun shareVideoToWeixinCircle(sharePolicy: SharePolicy?): Subscription {
        // Captured once so every later stage uses the video chosen when this share started.
        val dynamic = mShareDynamic
        // Shown before any network call, because the map stage below does several blocking
        // downloads.
        mRootView.showSnackLoadingMessage(mContext.getString(R.string.loading_state))
        // Fetches a token, then requests the mini QR with it, then does blocking Glide and QR work
        // on io. It emits a map whose optional responseBody entry holds the mini QR image bytes.
        return AppApplication.getContext().authRepository.miniToken
                .observeOn(Schedulers.io())
                .flatMap { miniToken: MiniToken ->
                    // errcode 为 0 时才请求小程序码
                    if (miniToken.errcode == 0) {
                        // The scene sent to getMiniQR is built from the captured video's id.
                        val sence = UmengConfig.TSMiniprogramShareUtils.getMiniprogramSence(dynamic?.id)
                        AppApplication.getContext().authRepository.getMiniQR(miniToken.access_token, sence,
                                UmengConfig.TSMiniprogramShareUtils.WEIXIN_MINI_PAGES_VIDEO)
                    } else {
                        // A token with a nonzero errcode emits null; the next stage turns it into
                        // a NullPointerException, so the subscriber reports failure instead of
                        // sharing.
                        Observable.just<ResponseBody?>(null)
                    }
                }
                .observeOn(Schedulers.io())
                .map { responseBody: ResponseBody? ->
                    val body = responseBody ?: throw NullPointerException("error data")
                    // Only an image response adds the responseBody key. A JSON reply leaves the
                    // map empty, and the poster is then drawn without a mini QR.
                    val map = HashMap<String, Any?>()
                    try {
                        // The content type decides how the body is read: an image type means QR
                        // bytes came back, and anything else is parsed as a JSON reply. The !!
                        // throws if the response has no content type.
                        if ("image" == body.contentType()!!.type) {
                            try {
                                //小程序码图片数据
                                map["responseBody"] = body.bytes()
                            } catch (e: IOException) {
                                e.printStackTrace()
                                // Rethrown so the error ends the chain and reaches the
                                // subscriber's failure handling instead of continuing without the
                                // QR bytes.
                                throw IllegalStateException("error data:" + e.message)
                            }
                        } else {
                            var qrResponse: MiniQRResponseBean? = null
                            try {
                                // A parse failure is only logged and leaves qrResponse null. A
                                // null reply or an errcode of 0 falls through, so the poster is
                                // still built.
                                qrResponse = Gson().fromJson(body.string(), MiniQRResponseBean::class.java)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // For example, a reply with errcode 5 aborts the chain with the
                            // message "5: " followed by errmsg.
                            if (qrResponse != null && qrResponse.errcode != 0) {
                                throw IllegalStateException("${qrResponse.errcode}: ${qrResponse.errmsg}")
                            }
                        }

                        // The cover loaded by shareVideo is reused. Only a null bitmap, such as
                        // after a failed cover load there, starts a fresh synchronous download
                        // here.
                        if (sharePolicy?.shareContent?.bitmap == null) {
                            // Width is the screen width less 27dp on each side, and the height is
                            // width / 16 * 9 in integer math. Example: 1080 - 2*81 = 918, then
                            // 918/16 = 57, times 9 = 513.
                            val width = DeviceUtils.getScreenWidth(mContext) - ConvertUtils.dp2px(mContext, 27f) * 2
                            //视频封面
                            sharePolicy?.shareContent?.bitmap = Glide.with(mContext)
                                    .asBitmap()
                                    .load(dynamic?.videoBean?.cover?.url)
                                    .override(width, width / 16 * 9)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                    .get()
                        }

                        //下载地址二维码
                        val downloadUrl = SystemRepository.getAppConfigBean(mContext).invite?.app_download_url
                        // Encodes the download URL from the app config as a 58dp black QR with the
                        // app icon as its logo. The poster shows it in iv_share_qr.
                        sharePolicy?.shareContent?.catLogoBitmap = QRCodeEncoder.syncEncodeQRCode(downloadUrl,
                                BGAQRCodeUtil.dp2px(mContext, 58f), Color.BLACK,
                                BitmapFactory.decodeResource(mContext.resources, R.mipmap.icon))

                        //用户头像
                        if (dynamic?.userInfoBean?.avatar?.url != null) {
                            // The avatar is fetched at 50dp square and stored as bytes, which
                            // getWeChatCircleShareVideoView decodes back into a bitmap. Without an
                            // avatar URL this step is skipped.
                            sharePolicy?.shareContent?.bytes = BaseDynamicPresenter.getBitmap2Bytes(Glide.with(mContext)
                                    .asBitmap()
                                    .load(dynamic.userInfoBean?.avatar?.url)
                                    .submit(ScreenUtil.dp2px(mContext, 50f), ScreenUtil.dp2px(mContext, 50f))
                                    .get())
                        }
                    } catch (e: ExecutionException) {
                        // Glide's future get() reports load failures as ExecutionException.
                        // Rethrowing ends the chain, so the user sees share_fail instead of a
                        // half-built poster.
                        e.printStackTrace()
                        throw e
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                        throw e
                    }
                    map
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscribeForV2<HashMap<String, Any?>>() {
                    // Both failure paths show the same share_fail message.
                    override fun onException(throwable: Throwable?) {
                        mRootView.showSnackWarningMessage(mContext.getString(R.string.share_fail))
                    }

                    override fun onFailure(message: String?, code: Int) {
                        mRootView.showSnackWarningMessage(mContext.getString(R.string.share_fail))
                    }

                    // Runs on the main thread, which the view inflation and drawing in
                    // getWeChatCircleShareVideoView need.
                    override fun onSuccess(stringMap: HashMap<String, Any?>) {
                        getWeChatCircleShareVideoView(stringMap)
                    }
                })
    }

    /**
     * 生成朋友圈分享图
     */
    fun getWeChatCircleShareVideoView(stringMap: HashMap<String, Any?>) {
        // Fills a poster layout and waits for the cover drawable to load. It then measures, lays
        // out and draws the layout into a bitmap, which replaces the share bitmap before
        // shareMoment is called.
        val dynamic = mShareDynamic
        // Inflated with a null parent, so the view is never attached to a window; it is measured,
        // laid out and drawn by hand below.
        val wechatView = mRootView.localLayoutInflater.inflate(R.layout.view_wechat_circle_share_video, null)
        val ivVideoCover = wechatView.findViewById<ImageView>(R.id.iv_video_cover)
        val tvName = wechatView.findViewById<TextView>(R.id.tv_name)
        val tvCount = wechatView.findViewById<TextView>(R.id.tv_count)
        val tvTime = wechatView.findViewById<TextView>(R.id.tv_time)
        val ivShareQr = wechatView.findViewById<ImageView>(R.id.iv_share_qr)
        val ivShareMini = wechatView.findViewById<ImageView>(R.id.iv_share_mini)
        val tvService = wechatView.findViewById<TextView>(R.id.tv_service)
        val ivUserAvatar = wechatView.findViewById<RoundImageView>(R.id.iv_user_avatar)
        // The default avatar stays unless avatar bytes were stored during the preparation chain.
        ivUserAvatar.setImageResource(R.mipmap.pic_default_secret)

        tvName.text = dynamic?.videoBean?.title ?: ""
        // Joins the play, like and comment counts with fixed labels, using 0 for any missing
        // value.
        tvCount.text = "${dynamic?.videoBean?.formatPlayCount() ?: 0}\u64ad\u653e \u00b7 " +
                "${dynamic?.feed_digg_count ?: 0}\u70b9\u8d5e \u00b7 " +
                "${dynamic?.feed_comment_count ?: 0}\u8bc4\u8bba"
        // created_at is converted from UTC to a local time before it is formatted into the
        // send-time string.
        tvTime.text = mContext.getString(R.string.send_time_format,
                TimeUtils.getStandardTimeWithYeay(TimeUtils.utc2LocalLong(dynamic?.created_at)))
        tvService.text = mContext.getString(R.string.wechat_mimi_share_tilte)

        // Reads mSharePolicy, which shareVideoToWeixinCircle filled through its parameter;
        // onCustomCallBack passes mSharePolicy there, so both name the same object.
        ivShareQr.setImageBitmap(mSharePolicy?.shareContent?.catLogoBitmap)
        mSharePolicy?.shareContent?.bytes?.let {
            ivUserAvatar.setImageBitmap(BitmapFactory.decodeByteArray(it, 0, it.size))
        }
        // Glide loads the cover bitmap asynchronously, so the poster is drawn and shared only from
        // onResourceReady.
        Glide.with(ivVideoCover.context).load(mSharePolicy?.shareContent?.bitmap)
                .into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        ivVideoCover.setImageDrawable(resource)
                        // The bytes exist only when the mini QR request returned an image;
                        // otherwise iv_share_mini keeps what the layout gives it.
                        val qrBytes = stringMap["responseBody"] as? ByteArray
                        if (qrBytes != null) {
                            ivShareMini.setImageBitmap(BitmapFactory.decodeByteArray(qrBytes, 0, qrBytes.size))
                        }
                        //把布局绘制成图片后分享到朋友圈
                        val width = DeviceUtils.getScreenWidth(mContext)
                        // Width is forced to the screen width and height is unspecified, so the
                        // poster is as tall as its content; layout then uses those measured sizes.
                        wechatView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                        wechatView.layout(0, 0, wechatView.measuredWidth, wechatView.measuredHeight)
                        // ARGB_8888 takes 4 bytes per pixel, so a 1080 x 1800 poster uses about
                        // 7.8 MB.
                        val shareBitmap = Bitmap.createBitmap(wechatView.measuredWidth, wechatView.measuredHeight,
                                Bitmap.Config.ARGB_8888)
                        wechatView.draw(Canvas(shareBitmap))
                        // shareMoment on the next line sends this poster instead of the plain
                        // cover.
                        mSharePolicy?.shareContent?.bitmap = shareBitmap
                        mSharePolicy?.shareMoment((mRootView as TSFragment<*>).activity, this@HezeVideoListPresenter)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
    }

    /**
     * Stores the video before the null check, so the share callbacks see the latest choice; an
     * item with no video stops here with no panel. The cover is fetched synchronously on io at the
     * same 16:9 size the poster path uses. A failed load still opens the panel, with a null
     * bitmap, which shareVideoToWeixinCircle then tries to fill again.
     */
    override fun shareVideo(dynamicDetailBean: DynamicDetailBean, extraData: ArrayList<UmengSharePolicyImpl.ShareBean>) {
        mShareDynamic = dynamicDetailBean
        dynamicDetailBean.videoBean ?: return
        // Same sizing as the poster path: the screen width less 27dp on each side, with a 16:9
        // height.
        val width = DeviceUtils.getScreenWidth(mContext) - ConvertUtils.dp2px(mContext, 27f) * 2
        addSubscrebe(Observable.just(dynamicDetailBean)
                .observeOn(Schedulers.io())
                .map { dynamic ->
                    //视频封面
                    Glide.with(mContext)
                            .asBitmap()
                            .load(dynamic.videoBean.cover?.url ?: "")
                            .override(width, width / 16 * 9)
                            .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bitmap ->
                    showShareDialog(bitmap, dynamicDetailBean, extraData)
                }, { e ->
                    e.printStackTrace()
                    // A failed cover load still opens the panel, with no image attached.
                    showShareDialog(null, dynamicDetailBean, extraData)
                }))
    }

    /**
     * 弹出分享面板
     */
    private fun showShareDialog(bitmap: Bitmap?, dynamic: DynamicDetailBean, extraData: List<UmengSharePolicyImpl.ShareBean>) {
        // The policy is created once and reused, while its share content is replaced on every
        // call.
        if (mSharePolicy == null) {
            mSharePolicy = UmengSharePolicyImpl((mRootView as TSFragment<*>).activity)
        }
        (mSharePolicy as UmengSharePolicyImpl?)?.setOnShareCallbackListener(this)
        val shareContent: ShareContent = TSShareContent()
        shareContent.type = 12
        shareContent.bitmap = bitmap
        shareContent.title = mContext.getString(R.string.dynamic_video_format, dynamic.videoBean?.title ?: "")
        shareContent.content = dynamic.videoBean.description
        // Points at the video page for this video's id, the same page the mini QR request uses.
        shareContent.path = UmengConfig.TSMiniprogramShareUtils.getMiniprogramPath(
                UmengConfig.TSMiniprogramShareUtils.WEIXIN_MINI_PAGES_VIDEO, dynamic.id)
        mSharePolicy?.shareContent = shareContent
        mSharePolicy?.showShare((mRootView as TSFragment<*>).activity, extraData)
    }

    /**
     * Shares the event-bus delete path, so both update the list the same way.
     */
    override fun delVideo(tempDynamicData: DynamicDetailBean?) {
        deleteDynamic(tempDynamicData)
    }

    /**
     * Also subscribed on the event bus tag dynamic_list_delete_update. An item with a nonzero
     * feed_mark is matched by feed_mark, and other items by a non-null id. The first matching
     * index, or -1, goes to removeDynamic. Example: feed_mark 0 and id 42 finds the list item
     * whose id is 42.
     */
    @Subscriber(tag = "dynamic_list_delete_update")
    override fun deleteDynamic(deleteDynamic: DynamicDetailBean?) {
        if (deleteDynamic == null) {
            return
        }

        Observable.just(deleteDynamic)
                .observeOn(AndroidSchedulers.mainThread())
                .map { dynamic ->
                    var isFeed = true
                    if (dynamic.feed_mark != null && dynamic
                                    .feed_mark != 0L) {
                        isFeed = true
                    } else {
                        isFeed = false
                    }
                    // Scans the view's live list; with no match, currentIndex stays -1.
                    val datas = mRootView.listDatas
                    //获取到当前的index
                    var currentIndex = -1
                    for ((i, item) in datas.withIndex()) {
                        if (isFeed) {
                            if (dynamic.feed_mark == item.feed_mark) {
                                currentIndex = i
                                break
                            }
                        } else {
                            if (dynamic.id != null && dynamic.id == item.id) {
                                currentIndex = i
                                break
                            }
                        }
                    }
                    currentIndex
                }
                .subscribe(object : BaseSubscribeForV2<Any>() {
                    override fun onSuccess(o: Any?) {
                        // The map always emits currentIndex, so the Int cast holds.
                        removeDynamic(o as Int, deleteDynamic)
                    }
                })
    }

    /**
     * 删除动态
     *
     * @param dataPosition 删除的item在dataList的索引位置
     */
    private fun removeDynamic(dataPosition: Int, deleteDynamic: DynamicDetailBean) {
        // -1 means the item is not in this list, so nothing is removed locally or on the server.
        if (dataPosition == -1) {
            return
        }
        // The cache delete, list removal and refresh run first; if any of them throws, the server
        // delete below is skipped.
        try {
            // 删除
            mDynamicDetailBeanGreenDao.deleteSingleCache(deleteDynamic)
            mRootView.getListDatas().removeAt(dataPosition)
            mRootView.refreshData()
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        // The server delete is reached only for an item with a nonzero id and a video.
        if(deleteDynamic.getId()!=null && deleteDynamic.getId()!=0L){
            deleteDynamic.videoBean?:return
            mDynamicRepository.deleteDynamic(deleteDynamic.getId()!!)
        }
    }






    /**
     * Needs a video with a positive id. puts and deletes are recommendation type names sent to the
     * server. On success, the local recommendedTypes drop each deleted type and gain one
     * VideoRecommendType per put. The item is then saved to the local cache, and a Bundle holding
     * the item and the combined change list is posted on event_update_video_recommend for
     * updateVideoRecommend.
     */
    override fun handleVideoRecommend(puts: MutableList<String>,deletes: MutableList<String>,dynamic: DynamicDetailBean?) {
        dynamic?:return
        dynamic.getId()?.takeIf { it > 0 } ?: return
        addSubscrebe(mVideoRepository.handleRecommendVideo(dynamic.getId()!!,puts,deletes)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :BaseSubscribeForV2<Unit>(){
                    override fun onException(throwable: Throwable?) {
                        super.onException(throwable)
                        mRootView.showSnackErrorMessage(throwable?.message)
                    }

                    override fun onFailure(message: String?, code: Int) {
                        super.onFailure(message, code)
                        mRootView.showSnackErrorMessage(message)
                    }

                    override fun onSuccess(data: Unit?) {
                        mRootView.showSnackSuccessMessage(mContext.getString(R.string.add_black_list_success))
                        // Removal runs before addition. Example: types [home, hot] with deletes
                        // [hot] and puts [category] become [home, category].
                        dynamic.recommendedTypes?.removeAll {
                            deletes.contains(it.type)
                        }
                        puts.takeIf { it.isNotEmpty() }?.let {
                            // The list is created only when something will be added, so a
                            // delete-only change leaves a null list null.
                            if (dynamic.recommendedTypes == null) {
                                dynamic.recommendedTypes = arrayListOf()
                            }
                            dynamic.recommendedTypes?.addAll(it.map {
                                VideoRecommendType(it)
                            })
                        }
                        mDynamicDetailBeanGreenDao.insertOrReplace(dynamic)
                        val changeList = arrayListOf<String>().apply{
                            addAll(puts)
                            addAll(deletes)
                        }
                        EventBus.getDefault().post(Bundle().apply {
                            putParcelable("dynamic_detail_data", dynamic)
                            putStringArrayList("changes", changeList)
                        }, "event_update_video_recommend")
                    }

                }))
    }

    override fun onCancel(share: Share?) {
        mRootView.showSnackSuccessMessage(mContext.getString(R.string.share_cancel))
    }

    /**
     * Only WEIXIN and WEIXIN_CIRCLE are handled. Both need a current video, and WEIXIN also needs
     * a share policy; other targets do nothing here.
     */
    override fun onCustomCallBack(share: Share?) {
        when (share) {
            Share.WEIXIN -> {
                mShareDynamic?:return
                val sharePolicy = mSharePolicy?:return
                addSubscrebe(shareVideoToWeixin(sharePolicy, mRootView as TSFragment<*>))
            }
            Share.WEIXIN_CIRCLE -> {
                mShareDynamic?:return
                addSubscrebe(shareVideoToWeixinCircle(mSharePolicy))

            }
        }
    }

    override fun onError(share: Share?, throwable: Throwable?) {
        mRootView.showSnackSuccessMessage(mContext.getString(R.string.share_fail))
    }

    /**
     * Handles panel actions that are not shares, and each needs a current video. DELETE asks the
     * view to confirm, REPORT opens the report screen unless handleTouristControl returns true,
     * and CLASSIFY opens the recommendation popup.
     */
    override fun onStart(share: Share?) {
        when(share){
            Share.DELETE->{
                val tempDynamicData = mShareDynamic?:return
                mRootView.showDeleteTipPopupWindow(tempDynamicData)
            }
            Share.REPORT->{

                if (handleTouristControl()) {
                    return
                }
                val tempDynamicData = mShareDynamic?:return
                // The report carries the author, the id as a string, the video title, the cover
                // URL or an empty string, and the feed text, typed as a dynamic.
                ReportActivity.startReportActivity((mRootView as BaseFragment<*>).activity,
                        ReportResourceBean(tempDynamicData.userInfoBean, tempDynamicData.id.toString(),
                                tempDynamicData.videoBean.title,tempDynamicData.videoBean.cover?.url ?: "",
                                tempDynamicData.feed_content, ReportType.DYNAMIC))
            }
            Share.CLASSIFY ->{
                val tempDynamicData = mShareDynamic?:return
                mRootView.initRecommendPopupWindow(tempDynamicData)
            }
        }
    }

    override fun onSuccess(share: Share?, resourceId: Long?) {
        // Runs the share-success task hook before confirming to the user.
        TSShareContent.doShareTaskWhenShareSuccess(AppApplication.getContext())
        mRootView.showSnackSuccessMessage(mContext.getString(R.string.share_sccuess))
    }

    fun refreshListData(){
        mRootView.refreshData()
    }

    override fun requestCacheData(maxId: Long?, isLoadMore: Boolean) {
        // Video lists keep no local cache here, so an empty cached result is always reported.
        mRootView.onCacheResponseSuccess(mutableListOf(),isLoadMore)
    }

    /**
     * Picks the source from view state in this order: category list first, then the types
     * recommended, hot, collections and search, and finally any other type. Paged sources use the
     * current list size as the offset on load more and 0 on refresh. The default list pages by
     * maxId instead, using 0 when maxId is null.
     */
    override fun requestNetData(maxId: Long?, isLoadMore: Boolean) {
        // A refresh clears the banner list before the new banner arrives.
        if(!isLoadMore){
            bannerDatas.clear()
        }
        val observable = when{
            //分类列表
            mRootView.isCategoryList() ->mVideoRepository.getVideoListByCategory(mRootView.getDynamicType(),
                    mRootView.getCategoryOrder()?:"all",if(isLoadMore)mRootView.listDatas.size else 0)
            //视频推荐列表
            mRootView.getDynamicType() == "recommended" -> {
                recommendLoaded = true
                // Load more fetches only the next page of category recommendations, offset by the
                // list size; for example, 20 loaded items give offset 20.
                if(isLoadMore) mVideoRepository.getRecommendVideoList("category",if(isLoadMore)mRootView.listDatas.size else 0)
                else{
                    //先请求banner数据
                        mVideoRepository.getRecommendVideoList("home",0).observeOn(AndroidSchedulers.mainThread())
                                .flatMap {
                                    // Runs on the main thread because of the observeOn above, and
                                    // before the category request starts. A banner error fails the
                                    // whole refresh.
                                    bannerDatas.clear()
                                    bannerDatas.addAll(it)
                                    mRootView.updateBanner(bannerDatas)
                                    //再请求分类推荐数据
                                    mVideoRepository.getRecommendVideoList("category",if(isLoadMore)mRootView.listDatas.size else 0)
                                }
                }
            }
            // Load more sends the ids of all loaded items. The refresh call below sends an empty
            // id list, because isLoadMore is false in that branch.
            mRootView.getDynamicType() == "hot" ->{
                recommendLoaded = true
                if(isLoadMore) mVideoRepository.getRecommendVideoListByIds(ArrayList<Long>().apply {
                    if(isLoadMore){
                        mRootView.listDatas.forEach{
                            add(it.id)
                        }
                    }
                })
                else{
                    //先请求banner数据
                    mVideoRepository.getRecommendVideoList("hot",0).observeOn(AndroidSchedulers.mainThread())
                            .flatMap {
                                bannerDatas.clear()
                                bannerDatas.addAll(it)
                                mRootView.updateBanner(bannerDatas)
                                mVideoRepository.getRecommendVideoListByIds(ArrayList<Long>().apply {
                                    if(isLoadMore){
                                        mRootView.listDatas.forEach{
                                            add(it.id)
                                        }
                                    }
                                })
                            }
                }
            }
            //收藏列表
            mRootView.getDynamicType() == "collections" -> {
                // Collections use the list size as a Long offset and pass isLoadMore through.
                mDynamicRepository.getCollections(mRootView.getDynamicType(), "video",if(isLoadMore)mRootView.listDatas.size.toLong() else 0L,null,isLoadMore)
            }
            //搜索
            mRootView.getDynamicType()== "search"->mVideoRepository.getVideoListBySearch(mRootView.getKeyWord()?:"")
            //默认的视频列表
            else-> mVideoRepository.getVideoList(mRootView.getDynamicType(),mRootView.getUserId(),mRootView.getKeyWord(),maxId?:0L)
        }

        // subscribeOn moves the first request onto io, while the observeOn calls inside the
        // recommended and hot branches keep banner updates on the main thread.
        addSubscrebe(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscribeForV2<List<DynamicDetailBean>>() {
                    override fun onException(throwable: Throwable?) {
                        super.onException(throwable)
                        mRootView.onResponseError(throwable, isLoadMore)
                    }

                    override fun onFailure(message: String?, code: Int) {
                        super.onFailure(message, code)
                        mRootView.showMessage(message)
                        mRootView.hideRefreshState(isLoadMore,false)
                    }

                    override fun onSuccess(data: List<DynamicDetailBean>?) {
                        // A null payload is reported as an empty list.
                        mRootView.onNetResponseSuccess(data?: mutableListOf(),isLoadMore)
                    }
                }))
    }

    override fun insertOrUpdateData(data: MutableList<DynamicDetailBean>, isLoadMore: Boolean): Boolean {
        // Always returns false and leaves data untouched.
        return false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {

    }

    /**
     * Handles the event posted by handleVideoRecommend. A change to category or home reloads a
     * recommended list, and a change to hot reloads a hot list. Otherwise only the matching item's
     * recommendedTypes are replaced in place, with no refresh. Example: changes [hot] on a
     * recommended list fall through and update just that item.
     */
    @Subscriber(tag = "event_update_video_recommend")
    fun updateVideoRecommend(videoBundle: Bundle?){
        videoBundle?:return
        val videoDetailBean= videoBundle.getParcelable<DynamicDetailBean>("dynamic_detail_data")
        val changes = videoBundle.getStringArrayList("changes")?: ArrayList()
        videoDetailBean?:return
        //推荐分类有变化，需要重新加载列表
        if((changes.contains("category") || changes.contains("home"))
                &&mRootView.getDynamicType()=="recommended"){
            mRootView.refreshDataWithNoAnimation()
        }
        //热门视频有变化，需要重新加载列表
        else if(changes.contains("hot")&&mRootView.getDynamicType()=="hot"){
            mRootView.refreshDataWithNoAnimation()
        }else{
            //在列表中找出对应的video
            val position = getCurrenPosiotnInDataList(videoDetailBean.feed_mark.toLong())
            if(position==-1) return
            else (mRootView.listDatas[position]).recommendedTypes = videoDetailBean.recommendedTypes

        }

    }

    override fun adoptQAAnswer(mShareDynamic: DynamicDetailBean?) {

    }
}

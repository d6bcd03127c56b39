/*
 * Builds a WeChat Moments poster for a video post and shares it. It gets a mini-program token,
 * asks for a mini-program QR code for the post, and fills the SharePolicy's share content with a
 * cover bitmap, an app-download QR code and the author's avatar. It then lays out a poster view
 * and renders it to a bitmap. Network calls and blocking Glide loads run on io threads, and the
 * chain moves to the main thread only to inflate and draw the view. buildShareParams must fill
 * shareContent before showWeChatCircleShareVideoView reads it; that method then overwrites
 * shareContent.bitmap with the finished poster.
 */
package com.evratix.thinksnsplus.modules.dynamic.list

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.trycatch.mysnackbar.ScreenUtil
import com.evratix.baseproject.base.TSFragment
import com.evratix.baseproject.config.UmengConfig
import com.evratix.baseproject.share.OnShareCallbackListener
import com.evratix.baseproject.share.SharePolicy
import com.evratix.baseproject.widget.imageview.RoundImageView
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.DeviceUtils
import com.evratix.common.utils.TimeUtils
import com.evratix.thinksnsplus.R
import com.evratix.thinksnsplus.base.AppApplication
import com.evratix.thinksnsplus.base.BaseSubscribeForV2
import com.evratix.thinksnsplus.data.beans.DynamicDetailBean
import com.evratix.thinksnsplus.data.beans.miniprogram.MiniQRResponseBean
import com.evratix.thinksnsplus.data.beans.miniprogram.MiniToken
import com.evratix.thinksnsplus.data.source.repository.SystemRepository
import okhttp3.ResponseBody
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.IOException
import java.util.concurrent.ExecutionException

object ShareHezeVideoEx {

    /**
     * 特殊逻辑分享到微信朋友圈
     */
    @JvmStatic
    fun shareToWeChatCircle(dynamic: DynamicDetailBean?,
                            sharePolicy: SharePolicy,
                            tsFragment: TSFragment<*>,
                            listener: OnShareCallbackListener): Subscription {
        // The loading message is shown before the chain starts; the callbacks below replace it
        // with a warning or success message.
        tsFragment.showSnackLoadingMessage(tsFragment.getString(R.string.loading_state))
        // The returned Subscription lets the caller unsubscribe if the fragment goes away before
        // the chain ends.
        return AppApplication.getContext().authRepository.miniToken
                .observeOn(Schedulers.io())
                .flatMap {
                    requestMiniQR(dynamic, it)
                }
                .observeOn(Schedulers.io())
                .map {
                    buildShareParams(sharePolicy, dynamic, it)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscribeForV2<HashMap<String, Any?>>() {

                    // Both error callbacks show the same share_fail message, so the user cannot
                    // tell a token failure from a failed QR request.
                    override fun onException(throwable: Throwable?) {
                        tsFragment.showSnackWarningMessage(tsFragment.getString(R.string.share_fail))
                    }

                    override fun onFailure(message: String?, code: Int) {
                        tsFragment.showSnackWarningMessage(tsFragment.getString(R.string.share_fail))
                    }

                    // Runs on the main thread because of the observeOn before subscribe, which the
                    // view inflation below needs.
                    override fun onSuccess(stringMap: HashMap<String, Any?>) {
                        showWeChatCircleShareVideoView(stringMap, dynamic, sharePolicy, tsFragment, listener)
                    }
                })
    }

    private fun requestMiniQR(dynamic: DynamicDetailBean?,
                              miniToken: MiniToken): Observable<ResponseBody?> {
        // A token with errcode 0 is used to request the QR code; any other errcode emits null, and
        // buildShareParams then throws, ending the chain with an error.
        return if (miniToken.errcode == 0) {
            // The scene string is built from the post id, so the QR code opens this post in the
            // mini-program.
            val sence = UmengConfig.TSMiniprogramShareUtils.getMiniprogramSence(dynamic?.getId())
            AppApplication.getContext().authRepository.getMiniQR(miniToken.access_token, sence,
                    UmengConfig.TSMiniprogramShareUtils.WEIXIN_MINI_PAGES_VIDEO)
        } else {
            Observable.just(null)
        }
    }

    private fun buildShareParams(sharePolicy: SharePolicy,
                                 dynamic: DynamicDetailBean?,
                                 responseBody: ResponseBody?): HashMap<String, Any?> {
        // A null body, such as the one from a failed token, becomes an exception here and ends the
        // chain with an error.
        if (responseBody == null) {
            throw  NullPointerException("error data")
        }
        val map: HashMap<String, Any?> = hashMapOf()
        try {
            // An image content type means the body is the QR code image; any other type is read as
            // a JSON error reply.
            if ("image" == responseBody.contentType()!!.type) {
                try {
                    // bytes() consumes the body, so it is read only once here; the poster step
                    // later reads the QR code from this map entry.
                    map["responseBody"] = responseBody.bytes()
                } catch (e: IOException) {
                    e.printStackTrace()
                    throw  IllegalStateException("error data:" + e.message)
                }
            } else {
                var miniQRResponseBean: MiniQRResponseBean? = null
                try {
                    miniQRResponseBean = Gson().fromJson(responseBody.string(), MiniQRResponseBean::class.java)
                } catch (jsonE: java.lang.Exception) {
                    jsonE.printStackTrace()
                }
                // If the JSON cannot be parsed, or its errcode is 0, nothing is thrown and the map
                // stays empty; the poster step then finds no "responseBody" and shows share_fail.
                if (miniQRResponseBean != null && miniQRResponseBean.errcode != 0) {
                    throw  IllegalStateException(miniQRResponseBean.errcode.toString() + ": " +
                            miniQRResponseBean.errmsg)
                }
            }
            // The cover is fetched only when no bitmap is set yet, so a bitmap placed in
            // shareContent earlier is kept; get() blocks, which is acceptable only because this
            // runs on an io thread.
            if (sharePolicy.shareContent?.bitmap == null) {
                // Example: with a 1080px-wide screen and 27dp = 81px, width is 1080 - 162 = 918,
                // and the override height is 918 / 16 * 9 = 57 * 9 = 513 because of integer
                // division.
                val width = DeviceUtils.getScreenWidth(AppApplication.getContext()) - ConvertUtils.dp2px(AppApplication.getContext(), 27f) * 2
                // 获取封面
                sharePolicy.shareContent?.bitmap = Glide.with(AppApplication.getContext())
                        .asBitmap()
                        .load(dynamic?.videoBean?.cover?.url)
                        .override(width, width / 16 * 9)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get()

            }
            // 生成二维码
            val qrCodeContent = SystemRepository.getAppConfigBean(AppApplication.getContext()).invite?.app_download_url
            // Encodes the app download URL as a 58dp black QR code with the app icon drawn as its
            // centre logo.
            sharePolicy.shareContent?.catLogoBitmap = QRCodeEncoder.syncEncodeQRCode(qrCodeContent,
                    BGAQRCodeUtil.dp2px(AppApplication.getContext(), 58f), Color.BLACK,
                    BitmapFactory.decodeResource(AppApplication.getContext().getResources(), R.mipmap.icon))
            // 获取用户头像
            dynamic?.userInfoBean?.avatar?.url?.let {
                // Stores the avatar as bytes sized 50dp square; if any part of the avatar URL path
                // is null, this step is skipped and bytes keeps its previous value.
                sharePolicy.shareContent?.bytes = BaseDynamicPresenter.getBitmap2Bytes(Glide.with(AppApplication.getContext()).asBitmap().load(it)
                        .submit(ScreenUtil.dp2px(AppApplication.getContext(), 50f), ScreenUtil.dp2px(AppApplication.getContext(), 50f)).get())
            }
        } catch (e: ExecutionException) {
            e.printStackTrace()
            // Exceptions are logged and rethrown so the Rx chain fails and reaches the error
            // callbacks.
            throw e
        } catch (e: InterruptedException) {
            e.printStackTrace()
            throw e
        }
        // When the QR code was an image, the map holds only the "responseBody" byte array;
        // otherwise it is empty.
        return map
    }

    fun showWeChatCircleShareVideoView(stringMap: HashMap<String, Any?>, dynamic: DynamicDetailBean?,
                                       sharePolicy: SharePolicy, tsFragment: TSFragment<*>, listener: OnShareCallbackListener) {
        // The view is inflated with no parent and never attached, so it is measured and laid out
        // by hand before capture.
        val rootView = LayoutInflater.from(tsFragment.activity).inflate(R.layout.view_wechat_circle_share_video, null)
        val ivCover = rootView.findViewById<ImageView>(R.id.iv_video_cover)
        val tvName = rootView.findViewById<TextView>(R.id.tv_name)
        val tvCount = rootView.findViewById<TextView>(R.id.tv_count)
        val tvTime = rootView.findViewById<TextView>(R.id.tv_time)
        val ivShareQr = rootView.findViewById<ImageView>(R.id.iv_share_qr)
        val ivShareMini = rootView.findViewById<ImageView>(R.id.iv_share_mini)
        val tvService = rootView.findViewById<TextView>(R.id.tv_service)
        val ivUserAvatar = rootView.findViewById<RoundImageView>(R.id.iv_user_avatar)
        // The default avatar shows until avatar bytes are decoded below.
        ivUserAvatar.setImageResource(R.mipmap.pic_default_secret)
        tvName.text = if (dynamic?.videoBean?.title.isNullOrEmpty()) "" else dynamic?.videoBean?.title

        // Null counts fall back to 0, so a partly filled post still gives a full line of text.
        tvCount.text = "${dynamic?.videoBean?.formatPlayCount() ?: 0}播放 · ${dynamic?.feed_digg_count ?: 0}点赞 · ${dynamic?.feed_comment_count
                ?: 0}评论"
        tvTime.text = tsFragment.getString(R.string.send_time_format, TimeUtils.getStandardTimeWithYeay(TimeUtils.utc2LocalLong(dynamic?.created_at)))
        tvService.text = tsFragment.getString(R.string.wechat_mimi_share_tilte)
        ivShareQr.setImageBitmap(sharePolicy.shareContent?.catLogoBitmap)
        sharePolicy.shareContent?.bytes?.let {
            ivUserAvatar.setImageBitmap(BitmapFactory.decodeByteArray(it, 0, it.size))
        }
        // The cover and the QR code load one inside the other's callback, so both images are set
        // before the view is captured.
        Glide.with(ivCover.context).load(sharePolicy.shareContent?.bitmap).into(object : SimpleTarget<Drawable?>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable?>?) {
                ivCover.setImageDrawable(resource)
                // Without QR bytes the user sees share_fail and nothing is shared.
                val bs = stringMap["responseBody"] as? ByteArray
                        ?: return tsFragment.showSnackWarningMessage(tsFragment.getString(R.string.share_fail))
                Glide.with(ivCover.context).load(bs).into(object : SimpleTarget<Drawable?>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable?>?) {
                        ivShareMini.setImageDrawable(resource)
                        // 分享
                        val screenWidth = DeviceUtils.getScreenWidth(rootView.context)
                        // The poster keeps a 375:561 ratio; for example, a 1080px screen gives a
                        // height of 1080 * 561 / 375 = 1615 by integer division.
                        ScreenUtil.layoutView(rootView, screenWidth, screenWidth * 561 / 375)
                        // This replaces the cover with the rendered poster, so a later
                        // buildShareParams on the same SharePolicy skips fetching the cover.
                        sharePolicy.shareContent?.bitmap = ScreenUtil.getCacheBitmapFromView(rootView)
                        sharePolicy.shareMoment(tsFragment.activity, listener)
                        // The success message appears right after shareMoment is called, not after
                        // WeChat reports a result.
                        tsFragment.showSnackSuccessMessage(tsFragment.getString(R.string.weichat_loading))
                    }
                })
            }
        })
    }
}

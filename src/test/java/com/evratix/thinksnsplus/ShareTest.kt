/*
 * Checks the share panel's WeChat and Moments shares end to end. ShareSdk keeps the last platform
 * and image, StubServer issues WeChat tokens and draws mini-program codes, and the card's two QR
 * codes are read back with zxing. Failures come from a missing cover, a wrong app secret or an
 * expired token, and each is expected to end in the share_fail message.
 */
package com.evratix.thinksnsplus

import android.graphics.Bitmap
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl
import com.evratix.baseproject.share.Share
import com.evratix.thinksnsplus.data.beans.share.TSShareContent
import com.evratix.thinksnsplus.modules.dynamic.list.ShareHezeVideoEx
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.umeng.share.ShareSdk
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@Config(qualifiers = "xxhdpi")
class ShareTest : ScreenHarness() {

    @Before
    fun forgetLastShare() {
        // These fields are static, so without clearing them a later test could see an earlier
        // test's share.
        ShareSdk.lastImage = null
        ShareSdk.lastPlatform = null
    }

    /** The codes drawn in the left and right thirds of the card's lower half. */
    private fun codesIn(image: Bitmap) = listOf(0, image.width * 2 / 3).map { left ->
        val part = Bitmap.createBitmap(image, left, image.height / 2, image.width / 3, image.height / 2)
        val pixels = IntArray(part.width * part.height)
        part.getPixels(pixels, 0, part.width, 0, 0, part.width, part.height)
        // For a card 900 px wide and 1200 px high, the parts start at x 0 and x 600, each 300 px
        // wide, running from y 600 down 600 px; decode throws when a part holds no readable code.
        QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(part.width, part.height, pixels)))).text
    }

    @Test
    fun sharePanelOffersWeChatMomentsAndTheListsItems() {
        val panel = openSharePanel(loadedList(), 0)
        assertArrayEquals(arrayOf("WeChat", "Moments", "Delete", "Report", "Recommend on"),
                shadowOf(panel).items.map { it.toString() }.toTypedArray())
    }

    @Test
    fun weChatShareSendsTheMiniProgramCard() {
        shadowOf(openSharePanel(loadedList(), 0)).clickOnItem(0)
        awaitToast(app.getString(R.string.share_sccuess))
        assertEquals("WEIXIN", ShareSdk.lastPlatform)
        // The WeChat card is 5:4, so a width of 500 needs a height of 400.
        assertEquals(ShareSdk.lastImage.width * 4 / 5, ShareSdk.lastImage.height)
        // No Authorization header was sent, so StubServer records the share as tourist.
        await("the server told of the share") { server.shares == listOf("tourist") }
    }

    @Test
    fun momentsShareSendsTheDrawnCardWithBothCodes() {
        shadowOf(openSharePanel(loadedList(), 0)).clickOnItem(1)
        awaitToast(app.getString(R.string.share_sccuess))
        assertEquals("WEIXIN_CIRCLE", ShareSdk.lastPlatform)
        assertEquals(app.resources.displayMetrics.widthPixels, ShareSdk.lastImage.width)
        // The left code holds the download address, and the right holds the mini-program page with
        // scene id=2, which StubServer encodes as page?scene.
        assertEquals(listOf("http://127.0.0.1:18089/download", "pages/video/detail?id=2"), codesIn(ShareSdk.lastImage))
    }

    @Test
    fun shareToWeChatCircleSendsTheCardAt375To561() {
        val fragment = loadedList()
        val policy = UmengSharePolicyImpl(fragment.activity).apply { shareContent = TSShareContent() }
        ShareHezeVideoEx.shareToWeChatCircle(fragment.listDatas[0], policy, fragment, fragment.presenter)
        awaitToast(app.getString(R.string.share_sccuess))
        // For a width of 750, this asks for a height of 1122.
        assertEquals(ShareSdk.lastImage.width * 561 / 375, ShareSdk.lastImage.height)
        assertEquals(listOf("http://127.0.0.1:18089/download", "pages/video/detail?id=2"), codesIn(ShareSdk.lastImage))
        assert(ShadowToast.showedToast(app.getString(R.string.weichat_loading)))
        ShareHezeVideoEx.showWeChatCircleShareVideoView(hashMapOf(), fragment.listDatas[0], policy, fragment, fragment.presenter)
        awaitToast(app.getString(R.string.share_fail))
    }

    @Test
    fun failedSharesSaySo() {
        // No such file exists under files/, so the cover request fails before any card is drawn.
        server.video(2)!!.getAsJsonObject("videoBean").getAsJsonObject("cover").addProperty("url", "missing.png")
        val fragment = loadedList()
        val shareFail = app.getString(R.string.share_fail)
        shadowOf(openSharePanel(fragment, 0)).clickOnItem(0)
        awaitToast(shareFail)
        ShadowToast.reset()
        shadowOf(openSharePanel(fragment, 0)).clickOnItem(1)
        awaitToast(shareFail)
        ShadowToast.reset()
        val policy = UmengSharePolicyImpl(fragment.activity).apply { shareContent = TSShareContent() }
        ShareHezeVideoEx.shareToWeChatCircle(fragment.listDatas[0], policy, fragment, fragment.presenter)
        awaitToast(shareFail)
        // forgetLastShare cleared it, so null means no share reached ShareSdk.
        assertNull(ShareSdk.lastImage)

        ShadowToast.reset()
        server.data.getAsJsonObject("app").addProperty("secret", "another app's secret")
        shadowOf(openSharePanel(fragment, 0)).clickOnItem(1)
        awaitToast(shareFail)

        ShadowToast.reset()
        server.data.getAsJsonObject("app").addProperty("secret", app.getString(R.string.wechat_app_secret))
        // With a lifetime of 0 seconds, a token expires as it is issued, and StubServer's
        // mini-code call rejects it.
        server.data.addProperty("tokenSeconds", 0)
        shadowOf(openSharePanel(fragment, 0)).clickOnItem(1)
        awaitToast(shareFail)
        assertNull(ShareSdk.lastImage)

        fragment.presenter.onCancel(Share.WEIXIN)
        // This is checked without waiting, as the test expects onCancel to show the message at
        // once.
        assert(ShadowToast.showedToast(app.getString(R.string.share_cancel)))
    }
}

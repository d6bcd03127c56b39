package com.evratix.thinksnsplus.data.source.repository

import android.content.Context
import com.evratix.thinksnsplus.R
import com.evratix.thinksnsplus.base.AppApplication
import com.evratix.thinksnsplus.data.beans.miniprogram.MiniToken
import com.evratix.thinksnsplus.data.source.remote.ApiService
import okhttp3.ResponseBody
import rx.Observable

class AuthRepository(private val application: AppApplication) {
    private val api = application.createService(ApiService::class.java)

    /** The token that a sign-in saved; null when no user is signed in. */
    val accessToken: String?
        get() = application.getSharedPreferences("auth", Context.MODE_PRIVATE).getString("token", null)

    val miniToken: Observable<MiniToken>
        get() = api.getMiniToken(application.getString(R.string.wechat_api_url) + "token",
                application.getString(R.string.wechat_app_id), application.getString(R.string.wechat_app_secret))

    /** The mini-program code of a page and scene: an image, or a JSON error. */
    fun getMiniQR(token: String?, scene: String, page: String): Observable<ResponseBody?> =
            api.getMiniQR(application.getString(R.string.wechat_api_url) + "getwxacode", token,
                    mapOf("scene" to scene, "page" to page))
}

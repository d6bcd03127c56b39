/*
 * Declares the Retrofit calls the app makes; each returns an Rx Observable that AppApplication's
 * call adapter runs on the io scheduler. Relative paths resolve against the server_url base, while
 * the WeChat calls take a full @Url that replaces it.
 */
package com.evratix.thinksnsplus.data.source.remote

import com.evratix.thinksnsplus.data.beans.DynamicDetailBean
import com.evratix.thinksnsplus.data.beans.miniprogram.MiniToken
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import rx.Observable

/** The app's server; WeChat's mini-program API is reached by its full address. */
interface ApiService {

    /**
     * {type} is the whole path, such as "collections", with kind, offset and an optional user as
     * query values; a null user leaves that parameter out.
     */
    @GET("{type}")
    fun getCollections(@Path("type") type: String, @Query("kind") kind: String, @Query("offset") offset: Long,
                       @Query("user") userId: Long?): Observable<List<DynamicDetailBean>>

    @DELETE("feeds/{id}")
    fun deleteDynamic(@Path("id") id: Long): Observable<Unit>

    @FormUrlEncoded
    @POST("reports")
    fun report(@Header("Authorization") token: String?, @Field("type") type: String, @Field("id") id: String,
               @Field("reason") reason: String): Observable<Unit>

    /**
     * The token goes in the Authorization header as stored, with no prefix added here.
     */
    @POST("user/shares")
    fun shareTask(@Header("Authorization") token: String?): Observable<Unit>

    @GET
    fun getMiniToken(@Url url: String, @Query("appid") appId: String, @Query("secret") secret: String): Observable<MiniToken>

    /**
     * The scene map goes out as a JSON body through Gson; the answer stays raw because it is an
     * image on success and JSON on error.
     */
    @POST
    fun getMiniQR(@Url url: String, @Query("access_token") token: String?, @Body scene: Map<String, String>): Observable<ResponseBody?>
}

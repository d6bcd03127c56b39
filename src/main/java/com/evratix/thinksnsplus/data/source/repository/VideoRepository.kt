/*
 * Declares the video list requests as a Retrofit interface, so each call returns an Rx Observable
 * of feeds from the app's server. Lists page by offset, except getVideoList, which pages by
 * max_id.
 */
package com.evratix.thinksnsplus.data.source.repository

import com.evratix.thinksnsplus.data.beans.DynamicDetailBean
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable

/**
 * The video lists of the app's server (AppApplication.createService makes it).
 */
interface VideoRepository {

    @GET("videos/category/{category}")
    fun getVideoListByCategory(@Path("category") category: String, @Query("order") order: String,
                               @Query("offset") offset: Int): Observable<List<DynamicDetailBean>>

    @GET("videos/recommend")
    fun getRecommendVideoList(@Query("type") type: String, @Query("offset") offset: Int): Observable<List<DynamicDetailBean>>

    /**
     * Retrofit repeats a list query per element: ids [3, 8] becomes ids=3&ids=8.
     */
    @GET("videos/hot")
    fun getRecommendVideoListByIds(@Query("ids") ids: List<Long>): Observable<List<DynamicDetailBean>>

    @GET("videos/search")
    fun getVideoListBySearch(@Query("keyword") keyword: String): Observable<List<DynamicDetailBean>>

    /**
     * A null user or keyword is left out of the query; max_id is always sent.
     */
    @GET("videos")
    fun getVideoList(@Query("type") type: String, @Query("user") userId: Long?, @Query("keyword") keyword: String?,
                     @Query("max_id") maxId: Long): Observable<List<DynamicDetailBean>>

    /**
     * puts and deletes repeat the same way; the fragment's recommend dialog fills them with the
     * types to add and to remove.
     */
    @PUT("videos/{id}/recommend")
    fun handleRecommendVideo(@Path("id") id: Long, @Query("puts") puts: List<String>,
                             @Query("deletes") deletes: List<String>): Observable<Unit>
}

/*
 * Wraps ApiService's feed calls. It makes its service when the repository is built, through
 * AppApplication.getContext(), so the application's onCreate must already have run.
 */
package com.evratix.thinksnsplus.data.source.repository

import com.evratix.thinksnsplus.base.AppApplication
import com.evratix.thinksnsplus.data.beans.DynamicDetailBean
import com.evratix.thinksnsplus.data.source.remote.ApiService
import rx.Observable

class DynamicRepository {
    private val api = AppApplication.getContext().createService(ApiService::class.java)

    fun getCollections(type: String, kind: String, offset: Long, userId: Long?,
                       isLoadMore: Boolean): Observable<List<DynamicDetailBean>> =
            api.getCollections(type, kind, offset, userId)

    /**
     * Sends the delete by itself; a failure is only logged.
     */
    fun deleteDynamic(id: Long) {
        // Subscribing starts the request; its outcome never reaches the caller.
        api.deleteDynamic(id).subscribe({}, Throwable::printStackTrace)
    }
}

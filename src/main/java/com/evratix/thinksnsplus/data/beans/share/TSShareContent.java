/*
 * Adds to ShareContent a call that reports a completed share to the app's server. It builds the
 * API from the application context, which must be AppApplication, and sends the signed-in user's
 * token, null when signed out. It ignores the answer and only prints an error.
 */
package com.evratix.thinksnsplus.data.beans.share;

import android.content.Context;

import com.evratix.baseproject.share.ShareContent;
import com.evratix.thinksnsplus.base.AppApplication;
import com.evratix.thinksnsplus.data.source.remote.ApiService;

public class TSShareContent extends ShareContent {

    /**
     * Tells the server that the user shared.
     */
    public static void doShareTaskWhenShareSuccess(Context context) {
        AppApplication application = (AppApplication) context.getApplicationContext();
        application.createService(ApiService.class).shareTask(application.getAuthRepository().getAccessToken())
                .subscribe(result -> {
                }, Throwable::printStackTrace);
    }
}

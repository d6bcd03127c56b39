/*
 * Reads the app configuration bundled as the app_config raw resource, parses it with Gson and
 * closes the reader afterwards.
 */
package com.evratix.thinksnsplus.data.source.repository

import android.content.Context
import com.evratix.thinksnsplus.R
import com.evratix.thinksnsplus.data.beans.AppConfigBean
import com.google.gson.Gson

object SystemRepository {

    /**
     * The app's configuration, shipped in res/raw/app_config.json.
     */
    @JvmStatic
    fun getAppConfigBean(context: Context): AppConfigBean =
            context.resources.openRawResource(R.raw.app_config).reader().use { Gson().fromJson(it, AppConfigBean::class.java) }
}

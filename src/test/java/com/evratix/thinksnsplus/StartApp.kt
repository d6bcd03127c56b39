package com.evratix.thinksnsplus

import android.widget.ListView
import org.junit.Test

/** The start command (README): the launcher screen's first page, printed. Its name keeps it out of the test run. */
class StartApp : ScreenHarness() {

    @Test
    fun start() {
        val fragment = launch()
        val list = fragment.requireView().findViewById<ListView>(R.id.lv_videos)
        await("the first page") { list.adapter.count > 0 }
        println("Banner: " + banner(fragment))
        (0 until list.adapter.count).forEach { println("  " + list.adapter.getItem(it)) }
    }
}

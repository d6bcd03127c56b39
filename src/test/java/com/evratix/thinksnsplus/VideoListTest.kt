/*
 * Checks what each kind of list screen loads from StubServer, chosen by the type, category, order,
 * keyword and user_id extras, and how a failed load ends.
 */
package com.evratix.thinksnsplus

import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class VideoListTest : ScreenHarness() {

    @Test
    fun recommendedListShowsItsBannerAndLoadsTheNextPage() {
        val fragment = launch()
        val category = listOf("Street Tacos", "Mountain Trail", "City Lights", "Noodle Soup Secrets", "River Kayak")
        // The five category recommendations arrive over two loads, as the wait's description says.
        await("both pages of the category recommendations") { titles(fragment) == category }
        assertEquals("Morning Noodles  |  City Lights", banner(fragment))
        assertEquals(category.size, fragment.requireView().findViewById<ListView>(R.id.lv_videos).adapter.count)
    }

    @Test
    fun eachListLoadsItsVideos() {
        val hot = launch { putExtra("type", "hot") }
        await("the hot list by play count") {
            titles(hot) == listOf("Dumpling Fold", "Morning Noodles", "Mountain Trail", "Noodle Soup Secrets", "City Lights",
                    "Street Tacos", "River Kayak")
        }
        assertEquals("Morning Noodles  |  Mountain Trail  |  Dumpling Fold",
                banner(hot))
        val category = launch { putExtra("type", "food"); putExtra("category", true); putExtra("order", "hot") }
        await("the food category by play count") {
            // order hot makes StubServer sort the category by play count instead of newest first.
            titles(category) == listOf("Dumpling Fold", "Morning Noodles", "Noodle Soup Secrets", "Street Tacos")
        }
        val collections = launch { putExtra("type", "collections") }
        await("the collections") { titles(collections) == listOf("Morning Noodles", "Mountain Trail", "Dumpling Fold") }
        val search = launch { putExtra("type", "search"); putExtra("keyword", "NOODLE") }
        // StubServer matches the keyword ignoring case, so NOODLE finds both noodle titles.
        await("the search") { titles(search) == listOf("Morning Noodles", "Noodle Soup Secrets") }
        val user = launch { putExtra("type", "user"); putExtra("user_id", 1L) }
        await("the user's videos, newest first") {
            // Newest first means ordered by id, highest first.
            titles(user) == listOf("Dumpling Fold", "Noodle Soup Secrets", "Mountain Trail", "Morning Noodles")
        }
    }

    @Test
    fun failedLoadSaysSoAndEndsLoading() {
        val unknown = launch { putExtra("type", "live") }
        // StubServer answers 404 with this message, and the app is expected to show it and stop
        // the refresh indicator.
        awaitToast("unknown list: live")
        assertFalse(unknown.requireView().findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.srl_refresh).isRefreshing)
        server.stop()
        ShadowToast.reset()
        val offline = launch()
        // With the server stopped, the request fails outright, which gives the network-error
        // message and an empty list.
        awaitToast(app.getString(R.string.net_error))
        assertEquals(0, titles(offline).size)
    }
}

/*
 * Drives the Delete, Report and Recommend items of a video's share panel, plus event-bus deletes
 * and direct recommend calls. Each change is checked in the list screen, in the local
 * dynamic_detail cache and in StubServer's data. In loadedList's five videos, item 0 is Street
 * Tacos, which is video 2. Server calls finish later, so each outcome is awaited rather than
 * asserted right after the tap.
 */
package com.evratix.thinksnsplus

import android.app.AlertDialog
import android.content.Context
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.evratix.thinksnsplus.data.beans.DynamicDetailBean
import com.evratix.thinksnsplus.data.source.local.DynamicDetailBeanGreenDaoImpl
import com.evratix.thinksnsplus.modules.report.ReportActivity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.simple.eventbus.EventBus

class ManageVideoTest : ScreenHarness() {

    private fun cachedRows(feedMark: Long) = DynamicDetailBeanGreenDaoImpl(app).readableDatabase
            .rawQuery("SELECT data FROM dynamic_detail WHERE feed_mark = ?", arrayOf(feedMark.toString())).use { it.count }

    /**
     * A Gson round trip gives a separate object with the same fields, so a post does not carry the
     * list's own instance.
     */
    private fun copy(dynamic: DynamicDetailBean) = Gson().fromJson(Gson().toJson(dynamic), DynamicDetailBean::class.java)

    private fun recommendTypes(id: Long) = server.video(id)!!.getAsJsonArray("recommendedTypes").map { it.asJsonObject["type"].asString }

    @Test
    fun deleteAfterConfirmLeavesListCacheAndServerWithoutTheVideo() {
        val fragment = loadedList()
        DynamicDetailBeanGreenDaoImpl(app).insertOrReplace(fragment.listDatas[0])
        // Panel items run WeChat, Moments, Delete, Report, Recommend on, as ShareTest checks, so
        // item 2 is Delete.
        shadowOf(openSharePanel(fragment, 0)).clickOnItem(2)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await("the video gone from the server") { server.video(2) == null }
        assertEquals(listOf("Mountain Trail", "City Lights", "Noodle Soup Secrets", "River Kayak"), titles(fragment))
        // The row cached above is expected to be gone along with the list item.
        assertEquals(0, cachedRows(1002))
    }

    @Test
    fun reportNeedsSignInThenSendsTheReason() {
        val fragment = loadedList()
        shadowOf(openSharePanel(fragment, 0)).clickOnItem(3)
        awaitToast(app.getString(R.string.need_login))
        assertNull(shadowOf(fragment.requireActivity()).nextStartedActivity)

        // commit writes at once, so the token is stored before the second tap.
        app.getSharedPreferences("auth", Context.MODE_PRIVATE).edit().putString("token", "signed-in").commit()
        shadowOf(openSharePanel(fragment, 0)).clickOnItem(3)
        val report = open(ReportActivity::class.java, shadowOf(fragment.requireActivity()).nextStartedActivity)
        // Child 0 of the content view is the form ReportActivity builds: title, reason field and
        // send button, in that order.
        val form = report.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
        assertEquals("Street Tacos", (form.getChildAt(0) as TextView).text.toString())
        (form.getChildAt(1) as EditText).setText("spam")
        form.getChildAt(2).performClick()
        awaitToast(app.getString(R.string.report_success))
        assertEquals(listOf("DYNAMIC 2: spam"), server.reports)
    }

    @Test
    fun recommendTypesChangeOnTheServerAndTheRecommendedListReloads() {
        val fragment = loadedList()
        shadowOf(openSharePanel(fragment, 0)).clickOnItem(4)
        val types = ShadowAlertDialog.getLatestAlertDialog()
        // Item 1 being checked shows the dialog has picked up the video's current types. Toggling
        // items 0 and 1 then leaves the video with home only, as asserted below, so it drops out
        // of the category list.
        await("the types shown as the video has them") { types.listView.isItemChecked(1) }
        shadowOf(types).clickOnItem(0)
        shadowOf(types).clickOnItem(1)
        types.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await("the list reloaded without the video") {
            titles(fragment) == listOf("Mountain Trail", "City Lights", "Noodle Soup Secrets", "River Kayak")
        }
        assertEquals(listOf("home"), recommendTypes(2))
        assertEquals("Morning Noodles  |  Street Tacos  |  City Lights", banner(fragment))
        assertEquals(1, cachedRows(1002))
    }

    @Test
    fun eventsAndServerErrorsReachTheList() {
        val fragment = loadedList()
        val notListed = Gson().fromJson("{\"id\": 99, \"feed_mark\": 9999}", DynamicDetailBean::class.java)
        EventBus.getDefault().post(notListed, "dynamic_list_delete_update")
        EventBus.getDefault().post(copy(fragment.listDatas[1]), "dynamic_list_delete_update")
        await("the posted delete") { titles(fragment) == listOf("Street Tacos", "City Lights", "Noodle Soup Secrets", "River Kayak") }
        await("the server delete") { server.video(3) == null }
        // VideoListTest's hot list shows seven videos; six are expected here after the one delete.
        assertEquals(6, server.data.getAsJsonArray("videos").size())

        val collections = launch { putExtra("type", "collections") }
        // VideoListTest's collections list Morning Noodles, Mountain Trail and Dumpling Fold;
        // Mountain Trail was deleted above, so two are expected.
        await("the collections") { titles(collections).size == 2 }
        val copy = copy(collections.listDatas[0])
        collections.presenter.handleVideoRecommend(mutableListOf("category"), mutableListOf(), copy)
        // StubServer appends a put type after the ones the video already has, so category comes
        // last.
        await("the item updated in place") { collections.listDatas[0].recommendedTypes.map { it.type } == listOf("home", "hot", "category") }
        assertEquals(listOf("Street Tacos", "City Lights", "Noodle Soup Secrets", "River Kayak"), titles(fragment))

        ShadowToast.reset()
        collections.presenter.handleVideoRecommend(mutableListOf("banner"), mutableListOf(), copy)
        // banner is not a type StubServer knows, so it answers with this message and leaves the
        // types as they were.
        awaitToast("unknown recommend type: banner")
        assertEquals(listOf("home", "hot", "category"), recommendTypes(1))
    }
}

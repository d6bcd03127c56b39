/*
 * Base for the Robolectric screen tests. Before each test it starts a StubServer on the port of
 * the app's server_url, so the app's requests reach it. After each test it destroys every screen
 * opened through open and then stops the server. launch, loadedList and openSharePanel open the
 * video list screen and its share panel, and await is how tests see the results of work done on
 * other threads.
 */
package com.evratix.thinksnsplus

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import com.evratix.thinksnsplus.base.AppApplication
import com.evratix.thinksnsplus.modules.heze_video.list.HezeVideoListActivity
import com.evratix.thinksnsplus.modules.heze_video.list.HezeVideoListFragment
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import server.StubServer
import java.net.URI
import java.time.Duration

/** Starts the server stand-in at the app's server_url for each test, opens list screens, and waits for them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class ScreenHarness {
    lateinit var server: StubServer
    private val screens = ArrayList<ActivityController<*>>()
    val app get() = RuntimeEnvironment.getApplication() as AppApplication

    @Before
    fun startServer() {
        // A new server per test reads videos.json again, so changes one test makes to its data
        // don't reach the next.
        server = StubServer(URI(app.getString(R.string.server_url)).port)
    }

    @After
    fun stopServer() {
        screens.forEach { it.destroy() }
        server.stop()
    }

    /**
     * setup runs the activity up to resumed; its controller is kept so stopServer can destroy it.
     */
    fun <T : android.app.Activity> open(type: Class<T>, intent: Intent): T =
            Robolectric.buildActivity(type, intent).also { screens.add(it) }.setup().get()

    fun launch(extras: Intent.() -> Unit = {}): HezeVideoListFragment =
            open(HezeVideoListActivity::class.java, Intent(app, HezeVideoListActivity::class.java).apply(extras))
                    .supportFragmentManager.fragments[0] as HezeVideoListFragment

    fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Main-thread callbacks, such as results observed on the main thread, run only when
            // the paused main looper is idled here; the sleep gives the server and network threads
            // real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    fun titles(fragment: HezeVideoListFragment) = fragment.listDatas.map { it.videoBean.title }

    fun banner(fragment: HezeVideoListFragment) = fragment.requireView().findViewById<TextView>(R.id.tv_banner).text.toString()

    fun loadedList() = launch().also { fragment -> await("the list") { titles(fragment).size == 5 } }

    fun awaitToast(text: String) = await("the message '$text'") { ShadowToast.showedToast(text) }

    /** Taps a video of the list, and waits for the share panel that opens. */
    fun openSharePanel(fragment: HezeVideoListFragment, position: Int): AlertDialog {
        // Clearing the last dialog first means the wait below sees this tap's panel, not an
        // earlier one.
        ShadowAlertDialog.reset()
        val list = fragment.requireView().findViewById<ListView>(R.id.lv_videos)
        list.performItemClick(null, position, 0)
        await("the share panel") { ShadowAlertDialog.getLatestAlertDialog() != null }
        return ShadowAlertDialog.getLatestAlertDialog()
    }
}

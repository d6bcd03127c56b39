package com.evratix.thinksnsplus.modules.heze_video.list

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/**
 * Hosts a video list; its Intent extras choose the list (see HezeVideoListFragment).
 */
class HezeVideoListActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, HezeVideoListFragment().apply { arguments = intent.extras })
                    .commitNow()
        }
    }
}

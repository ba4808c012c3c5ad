package com.miravo.cfr.newUI.hero_dialogs

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.miravo.cfr.R
import com.miravo.cfr.activity.MainActivity
import com.miravo.cfr.newUI.contests.rewards.StandIn
import com.miravo.stubs.BackendStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The home screen's hero cards open their dialogs. */
@RunWith(RobolectricTestRunner::class)
class HeroCardTest {
    private lateinit var stub: BackendStub
    private var main: ActivityController<MainActivity>? = null

    @After
    fun tearDown() = StandIn.close(main, stub)

    @Test
    fun firstHeroCardOpensTheDiscovrDialog() {
        stub = StandIn.start()
        main = StandIn.launchMain()
        val activity = main!!.get()
        val heroes = activity.findViewById<RecyclerView>(R.id.home_hero_recyclerview)
        StandIn.waitFor("the hero cards") { heroes.findViewHolderForAdapterPosition(0) != null }
        heroes.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.item_hero_cardview).performClick()
        StandIn.idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.my_stuff_discover_dialog_title), dialog.findViewById<TextView>(R.id.tv_title).text.toString())
    }
}

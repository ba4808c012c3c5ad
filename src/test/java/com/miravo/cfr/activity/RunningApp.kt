package com.miravo.cfr.activity

import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.miravo.cfr.R
import com.miravo.cfr.newUI.contests.rewards.StandIn
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.worker.DataLoadWorker
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/**
 * The app as SplashActivity leaves it, against the stand-in: DataLoadWorker enqueued the way the
 * splash does and run to its end while the splash shows, then MainActivity started with its intent.
 */
class RunningApp(before: () -> Unit = {}) {
    private val app = RuntimeEnvironment.getApplication()
    val stub = StandIn.start()
    lateinit var main: ActivityController<MainActivity>
    val activity: MainActivity get() = main.get()

    init {
        StandIn.device("tabs-device")
        // the database is a singleton that outlives a test in this process: each test starts without saved plays or follows
        val database = AppDatabase.getDatabase(app)
        Thread { database.clearAllTables() }.apply { start() }.join()
        // a tall screen, so that every row of the lists is laid out
        RuntimeEnvironment.setQualifiers("+h1600dp")
        before()
        WorkManager.initialize(app, Configuration.Builder().setDefaultProcessName(Application.getProcessName()).build())
        val work = OneTimeWorkRequest.Builder(DataLoadWorker::class.java).addTag("DataLoadWorker").build()
        WorkManager.getInstance(app).enqueueUniqueWork("DataLoadWorker", ExistingWorkPolicy.REPLACE, work)
        StandIn.waitFor("the data load") { WorkManager.getInstance(app).getWorkInfoById(work.id).get()?.state == WorkInfo.State.SUCCEEDED }
        start()
    }

    /** Starts MainActivity as the splash does. */
    fun start() {
        main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
    }

    private val navHost get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_container) as NavHostFragment
    val navController get() = navHost.navController

    /** The screen shown in the nav host once it is [destination] and its view exists. */
    fun screen(destination: Int): View {
        StandIn.waitFor("destination ${activity.resources.getResourceEntryName(destination)}") {
            val shown = shown
            navController.currentDestination?.id == destination && shown?.view != null &&
                shown.javaClass.name == (navController.currentDestination as FragmentNavigator.Destination).className
        }
        return shown!!.requireView()
    }

    private val shown: Fragment? get() = navHost.childFragmentManager.primaryNavigationFragment

    /** The list in [root] (or in the part [part] of it) once it holds at least [count] items. */
    fun list(root: View, id: Int, part: Int = View.NO_ID, count: Int = 1): RecyclerView {
        val rv = (if (part == View.NO_ID) root else root.findViewById(part)).findViewById<RecyclerView>(id)
        StandIn.waitFor("a list of $count") { (rv.adapter?.itemCount ?: 0) >= count && rv.findViewHolderForAdapterPosition(0) != null }
        return rv
    }

    /** The item at [position], scrolled into view. */
    fun item(rv: RecyclerView, position: Int): View {
        rv.scrollToPosition(position)
        StandIn.idle()
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun texts(rv: RecyclerView, id: Int) = (0 until rv.adapter!!.itemCount).map { item(rv, it).findViewById<TextView>(id).text.toString() }

    fun click(rv: RecyclerView, position: Int, id: Int = View.NO_ID) {
        val item = item(rv, position)
        (if (id == View.NO_ID) item else item.findViewById(id)).performClick()
        StandIn.idle()
    }

    fun close() = StandIn.close(main, stub)
}

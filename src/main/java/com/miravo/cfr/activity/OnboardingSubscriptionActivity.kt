/*
 * Hosts a NavHostFragment for subscription onboarding. It uses the new-user graph unless the
 * intent carries a "graph" resource id. launchApp opens MainActivity, records onboarding as
 * complete in preferences, and closes this activity.
 */
package com.miravo.cfr.activity

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment

import com.miravo.cfr.R
import com.miravo.cfr.utility.AppPreferences

class OnboardingSubscriptionActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription_onboarding)

        val navGraph = R.navigation.onboarding_subscription_new_user_nav_graph
        var navGraphToUse = navGraph
        // The default passed to getIntExtra applies only when "graph" is present but holds no int.
        if(intent.hasExtra("graph")) {
            navGraphToUse = intent.getIntExtra("graph", navGraph)
        }

        val navhostFragment =
            supportFragmentManager.findFragmentById(R.id.onboarding_subscription_container) as NavHostFragment

        // The container must be a NavHostFragment in the layout, or the cast above throws.
        navhostFragment.navController.setGraph(navGraphToUse)
    }

    fun launchApp(){
        val i = Intent()
        i.setClass(this,MainActivity::class.java)
        startActivity(i)
        // Stored after MainActivity is started and before this activity finishes.
        AppPreferences.SetOnboardingCompletedSubscription(true)
        this.finish()
    }
}

/*
 * Base for fragments hosted by MainActivity. When the view is created it caches the activity and
 * its support action bar. It also gives empty or default bodies for the IBaseFragment callbacks,
 * so subclasses override only those they need.
 */
package com.miravo.cfr.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.ActionBar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.miravo.cfr.activity.MainActivity

abstract class BaseFragment : Fragment(), IBaseFragment {
    /**
     * Set only in onCreateView and only when the host is a MainActivity; reading it before then,
     * or under any other host, throws because it is lateinit.
     */
    lateinit var mainActivity: MainActivity
    @JvmName("mainActivityOf") fun getMainActivity(): MainActivity = mainActivity

    private var mActionbar: ActionBar? = null
    private var cachedActivity: MainActivity? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Subclasses that override onCreateView must call super, or mainActivity and actionbar
        // stay unset.
        cachedActivity = activity as? MainActivity
        cachedActivity?.let {
            mainActivity = it
            mActionbar = it.supportActionBar
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the cached copy is cleared; mainActivity and mActionbar keep their values after the
        // view is destroyed.
        cachedActivity = null
    }

    override fun onLocationCoordinatesUpdated() {}

    /**
     * True only when a DialogFragment with this tag exists, its dialog is showing, and the
     * fragment is not being removed.
     */
    fun isDialogFragmentShowing(fragmentManager: FragmentManager, tag: String): Boolean {
        val existingFragment = fragmentManager.findFragmentByTag(tag) as? DialogFragment
        val dialog = existingFragment?.dialog
        return existingFragment != null && dialog != null &&
                dialog.isShowing && !existingFragment.isRemoving
    }

    override fun onEnable() {
    }

    override fun onDisable() {
    }

    val actionbar: ActionBar?
        get() = mActionbar

    /**
     * Returns true for every back press, whether forced or not.
     */
    override fun onBackPressed(forced: Boolean): Boolean {
        return true
    }
}

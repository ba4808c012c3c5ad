/*
 * Returns the host activity's default ViewModel factory, so ViewModels are created as the activity
 * would create them.
 */
package com.miravo.cfr.newUI.tab_amfm

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProducer(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    /**
     * Throws through requireActivity when the fragment is detached.
     */
    override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
}

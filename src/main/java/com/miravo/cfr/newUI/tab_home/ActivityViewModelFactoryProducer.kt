/*
 * Returns the host activity's default ViewModel factory each time it is invoked; requireActivity
 * throws when the fragment is detached.
 */
package com.miravo.cfr.newUI.tab_home

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal class ActivityViewModelFactoryProducer(
    private val fragment: Fragment
) : ()->ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory =
        fragment.requireActivity().defaultViewModelProviderFactory

}

/*
 * Hands out the host activity's ViewModelStore, scoping view models to the activity rather than
 * this fragment.
 */
package com.miravo.cfr.newUI.tab_home

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

internal class ActivityViewModelStoreProducer(
    private val fragment: Fragment
) : ()->ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}

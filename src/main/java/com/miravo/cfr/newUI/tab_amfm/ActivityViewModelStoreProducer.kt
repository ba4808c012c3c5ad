/*
 * Returns the host activity's ViewModelStore, so ViewModels held there are shared with the
 * activity.
 */
package com.miravo.cfr.newUI.tab_amfm

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProducer(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}

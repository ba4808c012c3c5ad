/*
 * Gives a fragment its activity's view-model store, so view models are shared at activity scope.
 */
package com.miravo.cfr.newUI.player

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

private class ActivityViewModelStoreProducer(
    private val fragment: Fragment,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}

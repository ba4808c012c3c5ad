/*
 * Returns the host activity's ViewModelStore, so ViewModels obtained through it outlive the
 * fragment.
 */
package com.miravo.cfr.fragment.search

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityStoreProvider(private val fragment: Fragment) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}

/*
 * Returns the host activity's default ViewModel factory, looked up on each call, for building
 * activity-scoped ViewModels from a fragment.
 */
package com.miravo.cfr.fragment.search

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityFactoryProvider(private val fragment: Fragment) :
    Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}

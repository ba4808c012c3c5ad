/*
 * Gives a fragment its hosting activity's default view-model factory.
 */
package com.miravo.cfr.newUI.player

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

private class ActivityViewModelFactoryProducer(
    private val fragment: Fragment,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // This is read on each call, so the fragment must be attached or requireActivity throws.
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}

package com.miravo.cfr.fragment.mystufftab

import androidx.lifecycle.ViewModel

class MyStuffTabViewModel: ViewModel() {
    /**
     * The default of 0 opens the first tab.
     */
    var currentTab: Int = 0
}

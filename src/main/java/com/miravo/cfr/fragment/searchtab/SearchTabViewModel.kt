/*
 * Holds the selected search tab index across fragment recreation; it starts at 0.
 */
package com.miravo.cfr.fragment.searchtab

import androidx.lifecycle.ViewModel

class SearchTabViewModel : ViewModel() {
    var currentTab = 0
}

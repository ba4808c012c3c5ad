/*
 * Holds no state or logic; only an empty ViewModel is declared.
 */
package com.miravo.cfr.fragment.mixer.discovery

import androidx.lifecycle.ViewModel

class DiscoverArtistsViewModel : ViewModel()

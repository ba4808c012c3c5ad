/*
 * Empty view model, only supplying the lifecycle-scoped instance the radio fragment requests.
 */
package com.miravo.cfr.fragment.home.tab_faidrradio

import androidx.lifecycle.ViewModel

class fRadioViewModel : ViewModel()

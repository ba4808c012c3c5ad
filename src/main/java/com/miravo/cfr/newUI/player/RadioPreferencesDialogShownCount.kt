/*
 * Stores the radio preferences dialog shown count as the given count plus one, so passing 3 stores
 * 4.
 */
package com.miravo.cfr.newUI.player

import androidx.media3.common.util.UnstableApi
import com.miravo.cfr.utility.AppPreferences

@UnstableApi
internal fun setRadioPreferencesDialogShownCount(dialogShownCount: Int) {
    AppPreferences.SetRadioPreferencesDialogShownCount(dialogShownCount+1)
}

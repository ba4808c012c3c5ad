/*
 * Stores a fixed value of 2 as the my-stations added quota.
 */
package com.miravo.cfr.newUI.player

import androidx.media3.common.util.UnstableApi
import com.miravo.cfr.utility.AppPreferences

@UnstableApi
internal fun setMyStationsAddedQuota() {
    AppPreferences.SetMyStationsAddedQuota(2)
}

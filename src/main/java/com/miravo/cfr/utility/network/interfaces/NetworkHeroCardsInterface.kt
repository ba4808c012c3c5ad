/*
 * Delivers a whole DynamicHomeScreenResponse.HomeResponse on completion, or the Throwable that
 * stopped it.
 */
package com.miravo.cfr.utility.network.interfaces

import com.miravo.cfr.utility.network.responses.DynamicHomeScreenResponse

interface NetworkHeroCardsInterface {
    fun onComplete(heroCardList: DynamicHomeScreenResponse.HomeResponse)
    fun onFailed(error: Throwable)
}

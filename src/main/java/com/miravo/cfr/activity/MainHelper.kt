/*
 * Reports whether any station in the list has the given feed code, so an empty list gives false.
 */
package com.miravo.cfr.activity

import com.miravo.cfr.utility.database.models.StationWithStateClass

class MainHelper {

    fun checkIfStationBookmarked(feedCode:String,
                                 stations:List<StationWithStateClass>):Boolean
    {
        return stations.any { station-> station.feed_code == feedCode }
    }
}

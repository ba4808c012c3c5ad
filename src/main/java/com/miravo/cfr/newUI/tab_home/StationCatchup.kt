package com.miravo.cfr.newUI.tab_home

import com.miravo.cfr.utility.database.StationDao
import com.miravo.cfr.utility.database.models.StationModel

/*
 * Catch-up of an on-air programme, as TabHomeFragment.playJumpInStation reads it. The station list
 * and the station tables carry no programme, production id or listening position, so no station
 * has a current programme, nothing is stored to resume, and a jump-back-in tile plays the live
 * stream.
 */
internal val StationModel.stationCurrentProgram: String? get() = null
internal val StationModel.idProd: String? get() = null
internal var StationModel.progress: Long
    get() = 0L
    set(@Suppress("UNUSED_PARAMETER") value) {}
internal var StationModel.dateUpdated: Long
    get() = 0L
    set(@Suppress("UNUSED_PARAMETER") value) {}

internal fun StationModel.isSupportedFormatType(formatTypes: List<String>) = formatTypes.contains(stationFormatId)

internal fun StationDao.findCatchupInProgress(@Suppress("UNUSED_PARAMETER") id: Int, @Suppress("UNUSED_PARAMETER") idProd: String): StationModel? = null

internal fun StationDao.update(@Suppress("UNUSED_PARAMETER") station: StationModel) {}

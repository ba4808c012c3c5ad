/*
 * Holds the key under which a music station's id is read from the current audio's metadata.
 */
package com.miravo.cfr.service.car.metadata

object MusicStationMetadata {
    const val METADATA_KEY_MUSIC_STATION_ID = "music_station_id"
}

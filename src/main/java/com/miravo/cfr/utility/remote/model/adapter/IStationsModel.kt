/*
 * Requests stations for a city, optionally with coordinates and cached results.
 */
package com.miravo.cfr.utility.remote.model.adapter

interface IStationsModel {
    operator fun get(city: String, includeLocationCoordinates: Boolean, cached: Boolean)
}

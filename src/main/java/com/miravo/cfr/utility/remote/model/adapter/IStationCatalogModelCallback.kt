/*
 * Receives a fetched station catalog as JSON, or the exception that stopped it.
 */
package com.miravo.cfr.utility.remote.model.adapter

import org.json.JSONObject

interface IStationCatalogModelCallback {
    fun onExploreCatalogResult(catalog: JSONObject?)
    fun onExploreCatalogException(e: Exception)
}

/*
 * Requests a station catalog by numeric id or by URL, each with a depth.
 */
package com.miravo.cfr.utility.remote.model.adapter

interface IStationCatalogModel {
    fun get(id: Int, depth: Int)
    fun get(url: String, depth: Int)
}

/*
 * Launches a StationCatalogTask per call; the id overload points the task at a bundled .json asset
 * name, while the URL overload points it at a remote address with depth and key placeholders
 * appended.
 */
package com.miravo.cfr.utility.remote.model.adapter

import android.os.AsyncTask

import com.miravo.cfr.utility.remote.model.task.StationCatalogTask

class StationCatalogModelAdapter(private var mListener: IStationCatalogModelCallback?) : IStationCatalogModel{

    override fun get(id: Int, depth: Int) {
        val task = StationCatalogTask(mListener)
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0", FULL_URL, id.toString(), depth.toString())
    }

    override fun get(url: String, depth: Int) {
        val task = StationCatalogTask(mListener)
        // Passing id "0" makes the task use its two-argument format, which fills only depth and
        // key.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0", String.format("%s%s", url, PARTIAL_URL), "0", depth.toString())
    }

    companion object {
        private const val FULL_URL: String = "test-station-catalog.json"
        private const val PARTIAL_URL: String = "?depth=%s&key=%s"
    }
}

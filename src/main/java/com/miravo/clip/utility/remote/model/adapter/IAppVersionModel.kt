/*
 * Contract for AppVersionModelAdapter: get starts a lookup for a version and returns nothing.
 */
package com.miravo.clip.utility.remote.model.adapter

interface IAppVersionModel {
    fun get(version: String)
}

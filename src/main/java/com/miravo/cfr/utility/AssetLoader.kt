/*
 * Moves home screen data between JSON text and Gson-parsed objects. Hero banners are read from a
 * bundled asset, and the dynamic home response is serialized to a string and parsed back.
 */
package com.miravo.cfr.utility

import android.content.Context
import com.miravo.cfr.fragment.home.tab_amfm.AmFmHeroJsonResponse
import com.miravo.cfr.utility.network.responses.DynamicHomeScreenResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException

class AssetLoader {

    fun loadHeroData(context: Context): AmFmHeroJsonResponse.HeroResponse {
        val dataInStr = getJsonDataFromAsset(context, "hero_banners.json")

        val type = object : TypeToken<AmFmHeroJsonResponse.HeroResponse>() {}.type
        return Gson().fromJson(dataInStr, type)
    }


    private fun getJsonDataFromAsset(context: Context, fileName: String): String? {
        return try {
            // use closes the reader even if reading fails; an IOException such as a missing asset
            // yields null instead of throwing.
            context.assets.open(fileName).bufferedReader().use { it.readText() }
        } catch (ioException: IOException) {
            ioException.printStackTrace()
            null
        }
    }

    fun convertDynamicHomeToString(response: DynamicHomeScreenResponse.HomeResponse): String {
        val gson = Gson()
        return gson.toJson(response)
    }

    fun convertStringToDynamicHome(dataInStr: String): DynamicHomeScreenResponse.HomeResponse? {
        var dataInObj: DynamicHomeScreenResponse.HomeResponse? = null
        // Only NullPointerException is caught, returning null; malformed JSON raises Gson's
        // JsonSyntaxException to the caller.
        try {
            val gson = Gson()
            val type = object : TypeToken<DynamicHomeScreenResponse.HomeResponse>() {}.type
            dataInObj = gson.fromJson(dataInStr, type)
            return dataInObj
        } catch (npe: NullPointerException) {

        }
        return dataInObj
    }
}

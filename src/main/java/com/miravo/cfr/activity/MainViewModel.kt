/*
 * Holds the main screen's state: parsed home-screen data, the user's country code, a tab id, and
 * favorite and bookmarked stations. Favorites are read from preferences as JSON strings, parsed
 * with Gson, then converted to station models. Bookmarks go through the station state DAO: writes
 * run on the IO dispatcher, and reads come back as an RxJava Flowable. Home data is parsed inside
 * viewModelScope, so it and heroCards stay null or empty until that coroutine finishes.
 */
package com.miravo.cfr.activity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.AssetLoader
import com.miravo.cfr.utility.database.AppDatabase
import com.miravo.cfr.utility.database.ModelConverter
import com.miravo.cfr.utility.database.models.StationModel
import com.miravo.cfr.utility.database.models.StationWithStateClass
import com.miravo.cfr.utility.network.responses.DynamicHomeScreenResponse
import com.miravo.cfr.utility.network.responses.StationCallResponse
import com.google.gson.Gson

import io.reactivex.Flowable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainViewModel: ViewModel(){

    // Home screen related data

    var dynamicHomeScreen: DynamicHomeScreenResponse.HomeResponse? = null

    /**
     * Reads only the actions of the first home category, and returns an empty list when the home
     * data, its category list or those actions are null.
     */
    val heroCards: List<DynamicHomeScreenResponse.HeroItemModel>
        get() = dynamicHomeScreen?.listOfHomeItemsCategories?.get(0)?.actions ?: emptyList()

    fun populateDynamicHome(dataInStr: String) {
        viewModelScope.launch {
            // Runs on viewModelScope's main dispatcher; callers reading dynamicHomeScreen before
            // this assignment see null.
            dynamicHomeScreen = AssetLoader().convertStringToDynamicHome(dataInStr)
        }
    }

    // Hold the user's country code param
    var userCountryCode = ""

    fun getFavorites() :List<StationModel>{
        var gson = Gson()
        val l = AppPreferences.GetFavoriteStationsList()
        val stationList = mutableListOf<StationCallResponse.StationResponse>()
        for(string in l){
            // Each stored entry is turned into a string and parsed as a single station JSON
            // object.
            val station = string.let { gson.fromJson(it.toString(), StationCallResponse.StationResponse::class.java) }!!
            stationList.add(station)
        }

        return ModelConverter().convertStationResponse(stationList)
    }

    fun clearFavorites() {
        AppPreferences.SetFavoriteStations(null)
    }
    fun updateStationStateBookMarked(appDatabase: AppDatabase,feedCode:String,isBookmarked : Boolean) {
        // The DAO write runs off the main thread and is cancelled if the view model is cleared
        // first.
        viewModelScope.launch(Dispatchers.IO) {
            appDatabase.stationStateDao().upsertStationStateBookmarked(feedCode,isBookmarked)
        }
    }

    fun getBookmarkedStations(appDatabase: AppDatabase):Flowable<List<StationWithStateClass>>{
       // Callers subscribe to and dispose of this stream themselves.
       return appDatabase.stationStateDao().getStationsStateBookmarked()
    }

    override fun onCleared() {
        super.onCleared()
        dynamicHomeScreen = null
    }

    /**
     * Starts at -1 until a caller assigns a tab.
     */
    var tabId: Int = -1
}

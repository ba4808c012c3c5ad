package com.miravo.cfr.newUI.tab_amfm

import android.view.View
import com.miravo.cfr.utility.database.AppDatabase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal fun TabAmFmFragment.observeStationsAndFavorites(db: AppDatabase) {
    // Both subscriptions go into disposables, so clearing it stops these updates.
    disposables.add(
        viewModel.getStationsStateInProgress(db, getLast30Days())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { listSavedStations ->
                    savedStations = listSavedStations
                    // A null or empty result hides the whole saved section instead of showing an
                    // empty container.
                    if (savedStations.isNullOrEmpty()) {
                        savedStatesContainer.visibility = View.GONE
                    } else {
                        savedStatesContainer.visibility = View.VISIBLE
                    }
                    // orEmpty hands the adapter an empty list for null, so old rows are cleared; a
                    // null adapter skips the update.
                    adapterSaved?.updateStations(savedStations.orEmpty())
                },
                { throwable -> logException(throwable) }
            )
    )

    disposables.add(
        viewModel.getFavoriteStations(db)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { favoriteStations ->
                    popularStations = favoriteStations
                    // The favorites section follows the same rule, driven by favoriteStations.
                    if (popularStations.isNullOrEmpty()) {
                        historyContainer.visibility = View.GONE
                    } else {
                        historyContainer.visibility = View.VISIBLE
                    }
                    adapterHistory?.updateStations(popularStations.orEmpty())
                },
                { throwable -> logException(throwable) }
            )
    )
}

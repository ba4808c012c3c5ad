/*
 * Subscribes to two view-model streams, in-progress stations filtered by last30Days and favorite
 * stations. Each stream is fetched on the IO scheduler and its results are delivered on the main
 * thread. Both subscriptions go into disposables, so clearing that container stops both.
 */
package com.miravo.cfr.newUI.tab_amfm

import com.miravo.cfr.utility.database.AppDatabase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal fun TabAmFmFragment.observeStationsAndFavorites(db: AppDatabase) {
    disposables.add(
        viewModel.getStationsStateInProgress(db, last30Days)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                // An empty result hides the jump-back-in section instead of showing an empty row.
                { listSavedStations -> handleStationsWithState(listSavedStations) },
                { throwable -> handleError(throwable) }
            )
    )

    // This is a separate subscription, so an error in one stream does not end the other; each
    // error goes to handleError on its own.
    disposables.add(
        viewModel.getFavoriteStations(db)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { favoriteStations -> handleFavoriteStations(favoriteStations) },
                { throwable -> handleError(throwable) }
            )
    )
}

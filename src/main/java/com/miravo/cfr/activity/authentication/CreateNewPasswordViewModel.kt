/*
 * Sends a password-reset request and reports the outcome through two LiveData streams that the
 * screen observes. resetPassword subscribes on the io scheduler and delivers the result on the
 * main thread, where it sets either the success or the error stream. Each subscription is held in
 * a CompositeDisposable that onCleared clears.
 */
package com.miravo.cfr.activity.authentication

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.miravo.cfr.R
import com.miravo.cfr.utility.network.NetworkClient
import com.miravo.cfr.utility.network.responses.ResetPasswordRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class CreateNewPasswordViewModel(application: Application) : AndroidViewModel(application) {
    private val compositeDisposable = CompositeDisposable()
    /**
     * The client is built lazily, on the first resetPassword call. It has no location and has
     * caching and ETag handling turned off.
     */
    private val networkClient: NetworkClient by lazy {
        NetworkClient.createDiscoverClient(
            "https://api.vendor.example/api/",
            application,
            lat = null,
            long = null,
            application.getString(R.string.app_api_version),
            useCacheAndETag = false
        )
    }


    private val _resetPasswordSuccess = MutableLiveData<Unit>()
    /**
     * Unit works only as a signal. LiveData keeps the last value, so a new observer, such as one
     * after a rotation, gets the latest success again.
     */
    val resetPasswordSuccess: LiveData<Unit> get() = _resetPasswordSuccess

    private val _resetPasswordError = MutableLiveData<Throwable>()
    val resetPasswordError: LiveData<Throwable> get() = _resetPasswordError

    /**
     * Each call adds its own subscription and nothing removes duplicates, so calling this twice
     * sends two requests.
     */
    fun resetPassword(request: ResetPasswordRequest) {
        compositeDisposable.add(
            networkClient.resetPassword(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // Results are delivered on the main thread, which setting value directly
                        // requires.
                        _resetPasswordSuccess.value = Unit
                    },
                    { throwable ->
                        _resetPasswordError.value = throwable
                    }
                )
        )
    }

    override fun onCleared() {
        // Clearing disposes of any request still in flight, so its callbacks do not run after the
        // ViewModel is gone.
        compositeDisposable.clear()
        super.onCleared()
    }
}

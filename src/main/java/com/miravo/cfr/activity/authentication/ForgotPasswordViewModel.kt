/*
 * Holds the forgot-password request in a ViewModel so it outlives activity recreation.
 * forgotPassword sends the email through a lazily built network client, runs the call on the IO
 * scheduler and delivers the reply on the main thread. There the reply is posted to either the
 * result LiveData or the error LiveData, which ForgotPasswordActivity observes. Every subscription
 * is kept in compositeDisposable and cleared in onCleared.
 */
package com.miravo.cfr.activity.authentication

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.miravo.cfr.R
import com.miravo.cfr.utility.network.NetworkClient
import com.miravo.cfr.utility.network.responses.ForgotPasswordRequest
import com.miravo.cfr.utility.network.responses.ResetResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ForgotPasswordViewModel(application: Application) : AndroidViewModel(application) {

    private val compositeDisposable = CompositeDisposable()
    /**
     * Built on the first forgotPassword call; lat and long are passed as null for this client.
     */
    private val networkClient by lazy {
        NetworkClient.createDiscoverClient(
            baseUrl = "https://api.backend.example/api/",
            context = application,
            lat = null,
            long = null,
            apiVersionHeader = getApplication<Application>().getString(R.string.app_api_version),
            false
        )
    }

    // For UI to observe forgot password result
    private val _forgotPasswordResult = MutableLiveData<ResetResponse>()
    val forgotPasswordResult: LiveData<ResetResponse> get() = _forgotPasswordResult

    // For UI to observe errors
    private val _forgotPasswordError = MutableLiveData<Throwable>()
    val forgotPasswordError: LiveData<Throwable> get() = _forgotPasswordError

    fun forgotPassword(emailLowercase: String) {
        val request = ForgotPasswordRequest(email = emailLowercase)
        val observable = networkClient.forgotPassword(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        compositeDisposable.add(
            observable.subscribe(
                { response ->
                    _forgotPasswordResult.value = response
                },
                { error ->
                    _forgotPasswordError.value = error
                }
            )
        )
    }

    override fun onCleared() {
        // Clearing disposes any request still running, so no callback writes to the LiveData after
        // the ViewModel is gone.
        compositeDisposable.clear()
        super.onCleared()
    }
}

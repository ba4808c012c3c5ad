/*
 * Runs three sign-in related calls (email verification, sign-in and resending the verification
 * email) through a NetworkClient and publishes each outcome to the UI as LiveData. Each public
 * method builds its request, subscribes on the IO scheduler, delivers on the main thread and
 * writes either the result or the throwable into its own pair of LiveData. Every subscription goes
 * into one CompositeDisposable, which onCleared empties so pending calls stop when the ViewModel
 * is destroyed. Calls may overlap, and for repeated calls of one kind the LiveData holds whichever
 * response arrived last.
 */
package com.miravo.cfr.activity.authentication

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.miravo.cfr.R
import com.miravo.cfr.utility.network.NetworkClient
import com.miravo.cfr.utility.network.responses.ResendVerificationResponse
import com.miravo.cfr.utility.network.responses.SendVerificationRequest
import com.miravo.cfr.utility.network.responses.SignInRequest
import com.miravo.cfr.utility.network.responses.SignInResponse
import com.miravo.cfr.utility.network.responses.VerifyEmailResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class SignInViewModel(application: Application) : AndroidViewModel(application) {

    private val compositeDisposable = CompositeDisposable()

    /**
     * Created on first use, so the client is not built until one of the three calls is made.
     */
    private val networkClient by lazy {
        NetworkClient.createDiscoverClient(
            "https://api.service-host.example/api/",
            application,
            null,
            null,
            application.getString(R.string.app_api_version),
            false
        )
    }

    private val _verifyEmailResult = MutableLiveData<VerifyEmailResponse>()
    val verifyEmailResult: LiveData<VerifyEmailResponse> = _verifyEmailResult

    /**
     * Success and error go to separate LiveData, and a later success leaves the last error value
     * in place, so observers should treat each pair as independent events.
     */
    private val _verifyEmailError = MutableLiveData<Throwable>()
    val verifyEmailError: LiveData<Throwable> = _verifyEmailError

    private val _signInResult = MutableLiveData<SignInResponse>()
    val signInResult: LiveData<SignInResponse> = _signInResult

    private val _signInError = MutableLiveData<Throwable>()
    val signInError: LiveData<Throwable> = _signInError

    private val _resendVerificationResult = MutableLiveData<ResendVerificationResponse>()
    val resendVerificationResult: LiveData<ResendVerificationResponse> = _resendVerificationResult

    private val _resendVerificationError = MutableLiveData<Throwable>()
    val resendVerificationError: LiveData<Throwable> = _resendVerificationError

    fun verifyEmail(token: String, emailLowercase: String) {
        // Delivering on the main thread is required because the callbacks assign LiveData.value,
        // which may only be set from the main thread.
        val disposable = networkClient.verifyEmail(token, emailLowercase)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result -> _verifyEmailResult.value = result },
                { error -> _verifyEmailError.value = error }
            )
        compositeDisposable.add(disposable)
    }

    fun signIn(emailLowercase: String, password: String) {
        val request = SignInRequest(emailLowercase, password)
        val disposable = networkClient.signIn(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result -> _signInResult.value = result },
                { error -> _signInError.value = error }
            )
        compositeDisposable.add(disposable)
    }

    fun resendVerification(emailLowercase: String) {
        val request = SendVerificationRequest(emailLowercase)
        val disposable = networkClient.resendVerification(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result -> _resendVerificationResult.value = result },
                { error -> _resendVerificationError.value = error }
            )
        compositeDisposable.add(disposable)
    }

    override fun onCleared() {
        // clear disposes every pending subscription but keeps the container usable, so after this
        // no callback writes to the LiveData.
        compositeDisposable.clear()
        super.onCleared()
    }
}

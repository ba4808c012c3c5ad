/*
 * Runs the sign-up screen's network calls and hands their outcomes to the UI through paired
 * LiveData streams. Each public method builds a request, runs it on the RxJava io scheduler,
 * switches back to the main thread, and posts either the response or the Throwable to its own
 * result or error stream. Observers should watch both streams of a pair, because only one of them
 * fires per call. Every subscription joins one CompositeDisposable, which onCleared empties. The
 * three clients are created lazily on first use and then reused.
 */
package com.miravo.cfr.newUI.user

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.miravo.cfr.R
import com.miravo.cfr.utility.network.NetworkClient
import com.miravo.cfr.utility.network.NetworkConstants
import com.miravo.cfr.utility.network.responses.CheckEmailExistsResponse
import com.miravo.cfr.utility.network.responses.ResendVerificationResponse
import com.miravo.cfr.utility.network.responses.SendVerificationRequest
import com.miravo.cfr.utility.network.responses.SignUpRequest
import com.miravo.cfr.utility.network.responses.SignUpResponse
import com.miravo.cfr.utility.network.responses.ZipCodeResponse
import com.miravo.clip.utility.Preferences
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class SignUpViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds every subscription started by the public methods so that onCleared can cancel any
     * requests still in flight.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Built on the first call to checkEmailExists, signUp or resendVerification, and shared by all
     * three after that; it sends the app API version string resource.
     */
    private val discoverClient: NetworkClient by lazy {
        NetworkClient.createDiscoverClient("https://api.discover.example/api/", application, null, null,
            application.getString(R.string.app_api_version), false)
    }

    /**
     * Only validateZipCode uses this client, so it is never built unless a zip code is checked.
     */
    private val zipClient: NetworkClient by lazy {
        NetworkClient.create(NetworkConstants.baseUrl, application, null, null,
            application.getString(R.string.app_api_version), false)
    }

    /**
     * Unlike the other two clients, this one passes an empty version string.
     */
    private val geocodeClient: NetworkClient by lazy {
        NetworkClient.create("https://geocode.maps.co/", application, null, null, "", false)
    }

    /**
     * Assigning through .value inside subscribe is allowed only because observeOn moves delivery
     * to the main thread; setValue called from another thread throws.
     */
    private val _checkEmailExistsResult = MutableLiveData<CheckEmailExistsResponse>()
    val checkEmailExistsResult: LiveData<CheckEmailExistsResponse> = _checkEmailExistsResult

    private val _checkEmailExistsError = MutableLiveData<Throwable>()
    val checkEmailExistsError: LiveData<Throwable> = _checkEmailExistsError

    private val _signUpResult = MutableLiveData<SignUpResponse>()
    val signUpResult: LiveData<SignUpResponse> = _signUpResult

    private val _signUpError = MutableLiveData<Throwable>()
    val signUpError: LiveData<Throwable> = _signUpError

    private val _resendVerificationResult = MutableLiveData<ResendVerificationResponse>()
    val resendVerificationResult: LiveData<ResendVerificationResponse> = _resendVerificationResult

    private val _resendVerificationError = MutableLiveData<Throwable>()
    val resendVerificationError: LiveData<Throwable> = _resendVerificationError

    private val _validateZipResult = MutableLiveData<ZipCodeResponse.Response>()
    val validateZipResult: LiveData<ZipCodeResponse.Response> = _validateZipResult

    private val _validateZipError = MutableLiveData<Throwable>()
    val validateZipError: LiveData<Throwable> = _validateZipError


    /**
     * The email is sent as given, with no lowercasing done here, so the caller must normalise it
     * first.
     */
    fun checkEmailExists(emailLowercase: String) {
        compositeDisposable.add(discoverClient.checkEmailExists(SendVerificationRequest(emailLowercase))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response -> _checkEmailExistsResult.value = response },
                { error -> _checkEmailExistsError.value = error }
            ))
    }

    /**
     * A second call before the first finishes runs both requests, and whichever completes last
     * overwrites the LiveData value.
     */
    fun signUp(account: SignUpRequest) {
        compositeDisposable.add(discoverClient.signUp(account)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response -> _signUpResult.value = response },
                { error -> _signUpError.value = error }
            ))
    }

    fun resendVerification(emailLowercase: String) {
            compositeDisposable.add(discoverClient.resendVerification(
                SendVerificationRequest(emailLowercase)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response -> _resendVerificationResult.value = response },
                { error -> _resendVerificationError.value = error }
            ))
    }

    fun requestCountryCode(lat: String, lon: String) {
        compositeDisposable.add(geocodeClient.getCountryCode(lat, lon, "YOUR_GEOCODE_API_KEY")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {

                },
                {

                }
            ))
    }

    /**
     * Reads the app API key and device id from Preferences at call time and always sends the fixed
     * locale "en-us".
     */
    fun validateZipCode(zipCode: String) {
        compositeDisposable.add(zipClient.validateZipCode(
            zipCode,
            Preferences.GetAppAPIKey(),
            "en-us",
            Preferences.GetDeviceId(),
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response -> _validateZipResult.value = response },
                { error -> _validateZipError.value = error }
            ))
    }



    /**
     * Clearing before super disposes any pending requests, so no LiveData is written after the
     * ViewModel is gone.
     */
    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }
}

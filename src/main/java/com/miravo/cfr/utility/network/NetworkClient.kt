/*
 * Declares the Retrofit endpoints the app calls and the factories that turn them into working
 * clients. Every endpoint returns an RxJava 2 Observable, so nothing is sent until it is
 * subscribed, and each subscription sends its own request. The four factories share this interface
 * but put a different OkHttp stack behind it. create, createAuthorizationClient and
 * createDiscoverClient start from prepHeaders, which adds device, location, api-version and
 * lifetime-user headers and can add a disk cache, and then add their own interceptors.
 * createXmlClient starts from prepHeadersForXML and parses with TikXml instead of Gson. The
 * factory that built an instance sets the host, the parser and the headers for every method, so a
 * method only works on a client whose base URL and converter fit its path and response type.
 */
package com.miravo.cfr.utility.network

import android.content.Context

import com.miravo.cfr.R
import com.miravo.cfr.model.AudioEventModel
import com.miravo.cfr.newUI.contests.rewards.RewardsStatusData
import com.miravo.cfr.utility.AppPreferences
import com.miravo.cfr.utility.UtilityHelper
import com.miravo.cfr.utility.network.responses.AnalyticsTrackEventResponse
import com.miravo.cfr.utility.network.responses.ArtistProfileResponse
import com.miravo.cfr.utility.network.responses.ArtistStatusResponse
import com.miravo.cfr.utility.network.responses.ArtistTrackResponse
import com.miravo.cfr.utility.network.responses.ChannelsResponse
import com.miravo.cfr.utility.network.responses.CheckEmailExistsResponse
import com.miravo.cfr.utility.network.responses.DeviceAuthResponse
import com.miravo.cfr.utility.network.responses.DiscoverArtistResponse
import com.miravo.cfr.utility.network.responses.DiscoverArtistsListResponse
import com.miravo.cfr.utility.network.responses.DynamicHomeScreenResponse
import com.miravo.cfr.utility.network.responses.EpisodeResponse
import com.miravo.cfr.utility.network.responses.FollowArtistCountResponse
import com.miravo.cfr.utility.network.responses.ForgotPasswordRequest
import com.miravo.cfr.utility.network.responses.GeoCodeResponse
import com.miravo.cfr.utility.network.responses.ItunesResponse
import com.miravo.cfr.utility.network.responses.LikeCountResponse
import com.miravo.cfr.utility.network.responses.LikeDislikeResponse
import com.miravo.cfr.utility.network.responses.PodcastResponse
import com.miravo.cfr.utility.network.responses.ReactionResponse
import com.miravo.cfr.utility.network.responses.ResendVerificationResponse
import com.miravo.cfr.utility.network.responses.ResetPasswordRequest
import com.miravo.cfr.utility.network.responses.ResetResponse
import com.miravo.cfr.utility.network.responses.SendVerificationRequest
import com.miravo.cfr.utility.network.responses.SignInRequest
import com.miravo.cfr.utility.network.responses.SignInResponse
import com.miravo.cfr.utility.network.responses.SignUpRequest
import com.miravo.cfr.utility.network.responses.SignUpResponse
import com.miravo.cfr.utility.network.responses.Subscription
import com.miravo.cfr.utility.network.responses.TrackAudioDetailsResponse
import com.miravo.cfr.utility.network.responses.VerifyEmailResponse
import com.miravo.cfr.utility.network.responses.ZipCodeResponse
import com.miravo.clip.utility.Preferences
import com.google.gson.JsonObject
import com.tickaroo.tikxml.TikXml
import com.tickaroo.tikxml.retrofit.TikXmlConverterFactory

import io.reactivex.Observable

import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface NetworkClient{

    @POST("auth/device-auth")
    fun deviceAuth(
        @Header("account_type") accountType: String,
        @Header("device_id") deviceId: String,
        @Header("platform") platform: String,
        @Header("os_version") version: String,
        @Header("app_version") appVersion: String,
        @Header("latitude") latitude: String? = null,
        @Header("longitude") longitude: String? = null
    ): Observable<DeviceAuthResponse>

    @GET
    fun getPodcastEpisodes(@Url url: String?): Observable<EpisodeResponse.InitialResponse>

    /**
     * The defaults fill media and limit, so a call that gives only term becomes
     * search?media=podcast&term=...&limit=20, relative to the client's base URL.
     */
    @Headers("Content-Type: application/json")
    @GET("search")
    fun searchPodcastsFromItunes(
        @Query("media") type: String = "podcast",
        @Query("term") term: String,
        @Query("limit") limit: String = "20"
    ): Observable<ItunesResponse.ItunesPodcastResponse>

    /**
     * key, language and device_id go as query parameters, apart from the headers prepHeaders adds.
     * language falls back to en-us when omitted.
     */
    @Headers("Content-Type: application/json")
    @GET("faidr_radio/channels")
    fun getChannels(
        @Query("key")key: String,
        @Query("http-accept-language") language: String = "en-us",
        @Query("device_id") device_id: String,
    ): Observable<ChannelsResponse.Channels>

    @Headers("Content-Type: application/json")
    @GET("faidr_radio/artists")
    fun getDiscoverArtists(
        @Query("key")key: String,
        @Query("http-accept-language") language: String = "en-us",
        @Query("device_id") device_id: String,
    ): Observable<DiscoverArtistResponse.Response>


    @Headers("Content-Type: application/json")
    @GET("content/mobile-track/{trackId}")
    fun getAudioDetails(@Path("trackId") trackId: String): Observable<TrackAudioDetailsResponse>

    /**
     * The path is the single segment 1 with no leading slash, so Retrofit appends it to the base
     * URL's path. For example, a base ending in /v2/ gives /v2/1.
     */
    @Headers("Content-Type: application/json")
    @GET("1")
    fun getHeroCards(
        @Query("key") key: String,
        @Query("http-accept-language") language: String = "en-us",
        @Query("device_id") device_id: String,
    ): Observable<DynamicHomeScreenResponse.HomeResponse>

    /**
     * Returns the raw ResponseBody with no converter applied, so the subscriber must read and
     * close it itself. stations_key and key are sent as two separate query parameters.
     */
    @Headers("Content-Type: application/json")
    @GET("stations")
    fun getStations(
        @Query("stations_key")stationKey: String,
        @Query("key") key: String,
        @Query("http-accept-language") language: String = "en-us",
        @Query("device_id") device_id: String,
    ): Observable<ResponseBody>

    @Headers("Content-Type: application/json")
    @GET("devices/location/{zipcode}")
    fun validateZipCode(
        @Path("zipcode") zipcode: String,
        @Query("key")key: String,
        @Query("http-accept-language") language: String = "en-us",
        @Query("device_id") device_id: String,
    ): Observable<ZipCodeResponse.Response>

    /**
     * Kotlin evaluates default arguments on each call, so key and debug come from Preferences and
     * UtilityHelper as they are at that moment, not as they were when the client was built. Gson
     * serializes the JsonObject as the body.
     */
    @Headers("Content-Type: application/json")
    @POST("tsl")
    fun postTSL(
        @Body playlists: JsonObject,
        @Query("key")key: String = Preferences.GetAppAPIKey(),
        @Query("debug")debug:Boolean = UtilityHelper.isInContestDebugMode(),
        @Query("http-accept-language") language: String = "en-us"
    ): Observable<ResponseBody>

    /**
     * The auth calls below carry their input only in a JSON body that Gson builds from the request
     * object. Unlike the catalog and subscription calls, they add no key query.
     */
    @Headers("Content-Type: application/json")
    @POST("auth/login")
    fun signIn(@Body signInRequest: SignInRequest): Observable<SignInResponse>

    @Headers("Content-Type: application/json")
    @POST("auth/signup")
    fun signUp(@Body signInRequest: SignUpRequest): Observable<SignUpResponse>

    @Headers("Content-Type: application/json")
    @POST("auth/forgot-password")
    fun forgotPassword(@Body forgotPasswordRequest: ForgotPasswordRequest): Observable<ResetResponse>

    /**
     * Uses the same SendVerificationRequest body type as resendVerification, so the two send the
     * same shape to different paths.
     */
    @Headers("Content-Type: application/json")
    @POST("auth/verify-credentials")
    fun checkEmailExists(@Body sendVerificationRequest: SendVerificationRequest): Observable<CheckEmailExistsResponse>

    @Headers("Content-Type: application/json")
    @POST("auth/reset-password")
    fun resetPassword(@Body resetPasswordRequest: ResetPasswordRequest): Observable<ResponseBody?>

    /**
     * Retrofit URL-encodes the id into the path segment. depth is passed through as a string
     * without any check.
     */
    @Headers("Content-Type: application/json")
    @GET("catalogs/{id}")
    fun getPodcastCatalog(@Path("id") podcastId: String,
                          @Query("depth") depth: String,
                          @Query("key") key: String):Observable<PodcastResponse.InitialResponse>

    /**
     * Sends a JSON filter object and expects a JSON array, which Gson maps into a mutable list of
     * shows.
     */
    @Headers("Content-Type: application/json")
    @POST("select")
    fun searchPodcastsFromServer(@Body searchFilter: JsonObject, @Query("key") key: String):Observable<MutableList<PodcastResponse.PodcastShow>>

    /**
     * lifetime-user goes here as a query parameter and also as the header of the same name from
     * prepHeaders. The query value comes from the caller, while the header value is read from
     * AppPreferences.
     */
    @Headers("Content-Type: application/json")
    @GET("purchases/subscriptions/status")
    fun getSubscriptionStatus(@Query("key") key: String,
                              @Query("lifetime-user")userType: String,
                              @Query("device_id") deviceId: String,
                              @Query("http-accept-language") language: String = "en-us"):Observable<Subscription.State>

    /**
     * Takes the same query set as getSubscriptionStatus plus a JSON body, and parses the reply
     * into the same Subscription.State type.
     */
    @Headers("Content-Type: application/json")
    @POST("purchases/subscriptions/playstore_verify")
    fun verifySubscriptionReceipt(@Body jsonObject: JsonObject,
                                  @Query("key") key: String,
                                  @Query("lifetime-user") userType: String,
                                  @Query("device_id") deviceId: String,
                                  @Query("http-accept-language") language: String = "en-us"):Observable<Subscription.State>

    @Headers("Content-Type: application/json")
    @POST("rewards/registration")
    fun registerRewards(@Query("key") key: String = Preferences.GetAppAPIKey(),
                        @Query("debug")debug:Boolean = UtilityHelper.isInContestDebugMode(),
                        @Query("http-accept-language")locale: String = "en-us"): Observable<ResponseBody>

    @Headers("Content-Type: application/json")
    @DELETE("rewards/registration")
    fun unregisterRewards(@Query("key") key: String = Preferences.GetAppAPIKey(),
                          @Query("debug")debug:Boolean = UtilityHelper.isInContestDebugMode(),
                          @Query("http-accept-language")locale: String = "en-us"): Observable<ResponseBody>

    /**
     * version defaults to the string 2. Like key and debug, it is evaluated on every call unless
     * the caller passes a value.
     */
    @Headers("Content-Type: application/json")
    @GET("rewards/status")
    fun getRewardsStatus(@Query("key") key: String = Preferences.GetAppAPIKey(),
                         @Query("debug")debug:Boolean = UtilityHelper.isInContestDebugMode(),
                         @Query("version") version: String = "2",
                         @Query("http-accept-language")locale: String = "en-us"): Observable<RewardsStatusData>

    @Headers("Content-Type: application/json")
    @POST("auth/send_verification")
    fun resendVerification(@Body sendVerificationRequest: SendVerificationRequest): Observable<ResendVerificationResponse>

    @Headers("Content-Type: application/json")
    @POST("analytics/track_event")
    fun trackAnalyticsEvent(@Body analyticsEvent:JsonObject): Observable<AnalyticsTrackEventResponse>

    /**
     * Unlike trackAnalyticsEvent's free-form JsonObject, this body is an AudioEventModel that Gson
     * serializes field by field. Both calls map the reply to AnalyticsTrackEventResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("analytics/play_events")
    fun trackAudioAnalyticsEvent(@Body analyticsEvent:AudioEventModel): Observable<AnalyticsTrackEventResponse>

    @Headers("Content-Type: application/json")
    @POST("analytics/audios/{trackId}/reaction")
    fun doLikeDislike(@Path("trackId") trackId: String, @Body reqBody: HashMap<String, Any>): Observable<LikeDislikeResponse>

    /**
     * Uses the same path, body type and reply type as doLikeDislike, so the two requests differ
     * only in the map the caller passes.
     */
    @Headers("Content-Type: application/json")
    @POST("analytics/audios/{trackId}/reaction")
    fun doSkipTrack(@Path("trackId") trackId: String, @Body reqBody: HashMap<String, Any>): Observable<LikeDislikeResponse>

    /**
     * The artist id fills the path, and the reaction itself travels in the map body.
     */
    @Headers("Content-Type: application/json")
    @POST("analytics/artist/reactions/{artistId}")
    fun doFollowArtist(@Path("artistId") artistId: String, @Body reqBody: HashMap<String, Any>): Observable<LikeDislikeResponse>

    @GET("content/liked_count")
    fun getLikeCount(): Observable<LikeCountResponse>

    /**
     * This overload sends the bare path with no page parameters and no Content-Type header.
     */
    @GET("analytics/reactions")
    fun getReactionList(): Observable<ReactionResponse>

    /**
     * With only page given, the defaults fill in the rest. For example, getReactionList(3)
     * requests ?page=3&per_page=25&likeStatus=1.
     */
    @Headers("Content-Type: application/json")
    @GET("analytics/reactions")
    fun getReactionList(@Query("page") page: Int,  @Query("per_page")  per_page: Int=25 ,@Query("likeStatus") likeStatus: Int=1): Observable<ReactionResponse>

    /**
     * reaction_type and page are required. The Kotlin parameter paged is sent as per_page and
     * defaults to 25.
     */
    @Headers("Content-Type: application/json")
    @GET("analytics/artist/reactions")
    fun getDiscoverArtistsList(@Query("reaction_type") reactiontype: Int, @Query("page") page: Int ,@Query("per_page") paged: Int=25): Observable<DiscoverArtistsListResponse>

    @Headers("Content-Type: application/json")
    @GET("analytics/artist/reactions/count")
    fun getFollowArtistCount(): Observable<FollowArtistCountResponse>

    @Headers("Content-Type: application/json")
    @GET("artists/mobile-artist/{artist_id}")
    fun getArtistProfile(@Path("artist_id") artistId :String): Observable<ArtistProfileResponse>

    @Headers("Content-Type: application/json")
    @GET("artists/mobile_artist/{artist_id}/status")
    fun getArtistStatus(@Path("artist_id") artistId :String): Observable<ArtistStatusResponse>

    /**
     * account_type is sent as a header and defaults to android on each call.
     */
    @Headers("Content-Type: application/json")
    @GET("artists/mobile-artist/{artist_id}/tracks")
    fun getArtistTrackList(@Path("artist_id") artistId :String, @Header("account_type") accountType :String = "android"): Observable<ArtistTrackResponse>

    /**
     * The token goes into the path and emailId into the query, and Retrofit encodes both.
     */
    @Headers("Content-Type: application/json")
    @GET("auth/verify-email/{token}")
    fun verifyEmail(@Path("token") token: String, @Query("emailId") emailId: String): Observable<VerifyEmailResponse>

    /**
     * The full address comes from the caller, and the body is returned unparsed for the subscriber
     * to read and close.
     */
    @GET
    fun getPodcastBlacklist(@Url url: String?): Observable<ResponseBody>

    /**
     * Sends its own api_key as a query parameter. Because reverse is a relative path, the request
     * reaches whatever host the client's base URL points to.
     */
    @GET("reverse")
    fun getCountryCode(@Query("lat") lat: String,
                       @Query("lon") lon: String,
                       @Query("api_key") apiKey: String): Observable<GeoCodeResponse.geocodeResponse>



    companion object {
        // Builds the plain JSON client. prepHeaders' interceptor runs first, then the logging
        // interceptor, and OkHttp's default timeouts stay in place.
        fun create(baseUrl: String,
                   context: Context,
                   lat: String?,
                   long: String?,
                   apiVersionHeader: String?,
                   useCacheAndETag: Boolean
        ): NetworkClient {
            val okHttpClientBuilder = prepHeaders(context, lat, long, apiVersionHeader, useCacheAndETag)
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.NONE
            okHttpClientBuilder.addInterceptor(logging)

            // RxJava2CallAdapterFactory.create() runs each call synchronously on the subscribing
            // thread, so callers pick the thread with subscribeOn. Gson reads every response type
            // except ResponseBody, which Retrofit hands back raw.
            val retrofit = retrofit2.Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClientBuilder.build())
                .baseUrl(NetworkConstants.rebase(baseUrl))
                .build()
            // Returns a dynamic proxy that turns each interface method call into a request from
            // its annotations.
            return retrofit.create(NetworkClient::class.java)
        }

        // Has the same stack as create, plus 120-second connect, read and write timeouts.
        fun createAuthorizationClient(
            baseUrl: String,
            context: Context,
            lat: String?,
            long: String?,
            apiVersionHeader: String?,
            useCacheAndETag: Boolean
        ): NetworkClient {
            val okHttpClientBuilder = prepHeaders(context, lat, long, apiVersionHeader, useCacheAndETag)
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.NONE
            okHttpClientBuilder.connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .writeTimeout(120, TimeUnit.SECONDS)

            // AuthorizationInterceptor is added last, so it runs after the header interceptor and
            // sees device-id, lifetime-user and the other headers already on the request.
            okHttpClientBuilder.addInterceptor(AuthorizationInterceptor())

            val retrofit = retrofit2.Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClientBuilder.build())
                .baseUrl(NetworkConstants.rebase(baseUrl))
                .build()
            return retrofit.create(NetworkClient::class.java)
        }

        // Takes no base URL, location or api-version. Its host is fixed, and its only custom
        // header is User-Agent, set by prepHeadersForXML.
        fun createXmlClient(context: Context
        ): NetworkClient {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.NONE

            val okHttpClientBuilder = prepHeadersForXML(context)
            okHttpClientBuilder.connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .writeTimeout(120, TimeUnit.SECONDS)
                .build()

            // exceptionOnUnreadXml(false) lets TikXml skip elements the model classes do not map,
            // instead of failing the parse. Every String value goes through
            // HtmlEscapeStringConverter.
            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(TikXmlConverterFactory.create(
                    TikXml.Builder()
                    .exceptionOnUnreadXml(false)
                    .addTypeConverter(String::class.java, HtmlEscapeStringConverter())
                    .build()))
                .client(okHttpClientBuilder.build())
                .baseUrl(NetworkConstants.rebase("https://api.vodacast.auddia.services/content/"))
                .build()
            return retrofit.create(NetworkClient::class.java)
        }

        // Has the same stack as create, with DiscoverInterceptor added after logging, so it sees
        // requests that already carry prepHeaders' headers.
        fun createDiscoverClient(baseUrl: String,
                                 context: Context, lat: String?,
                                 long: String?, apiVersionHeader: String?,
                                 useCacheAndETag: Boolean): NetworkClient {
            val okHttpClientBuilder = prepHeaders(context, lat, long, apiVersionHeader, useCacheAndETag)
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.NONE
            okHttpClientBuilder.addInterceptor(logging)
            okHttpClientBuilder.addInterceptor(DiscoverInterceptor())

            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClientBuilder.build())
                .baseUrl(NetworkConstants.rebase(baseUrl))
                .build()
            return retrofit.create((NetworkClient::class.java))
        }

        // lat, long and apiVersionHeader are captured when the client is built, so a new location
        // needs a new client. device-id and lifetime-user are read again on every request.
        private fun prepHeaders(context: Context,
                                lat:String?,
                                long:String?,
                                apiVersionHeader: String?,
                                useCacheAndETag: Boolean): OkHttpClient.Builder {
            // The cache holds 10 * 1024 * 1024 = 10,485,760 bytes in the app's cache directory. It
            // is only attached below when useCacheAndETag is true.
            val cache = Cache(context.cacheDir, cacheSize)

            val okHttpClientBuilder = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val request = chain.request()
                    val requestBuilder = request.newBuilder()
                    // Location headers are only sent when both coordinates are present
                    if(long != null && !long.isNullOrBlank() && lat != null && !lat.isNullOrEmpty()){
                        // header() replaces any value already on the request rather than adding a
                        // second one, so these values win over per-call latitude and longitude
                        // headers.
                        requestBuilder.header("latitude", lat)
                        requestBuilder.header("longitude", long)
                    }

                    requestBuilder.header("device-id", Preferences.GetDeviceId())

                    // The api-version header is left out only when the value is null. An empty
                    // string is still sent.
                    if (apiVersionHeader != null) {
                        requestBuilder.header("api-version", apiVersionHeader)
                    }
                    // toString turns whatever LifetimeUser returns into header text.
                    val lifetimeUser = AppPreferences.LifetimeUser().toString()
                    requestBuilder.header("lifetime-user", lifetimeUser)
                    // Passes the rebuilt request to the next interceptor and returns its response
                    // unchanged.
                    chain.proceed(requestBuilder.build())
                }

            // Without this cache, OkHttp stores no responses for this client.
            if(useCacheAndETag){
                okHttpClientBuilder.cache(cache)
            }

            return okHttpClientBuilder
        }

        // Reads the user agent from resources once, when the builder is made. Setting User-Agent
        // on each request keeps OkHttp from adding its own default.
        fun prepHeadersForXML(context: Context): OkHttpClient.Builder {
            val cache = Cache(context.cacheDir, cacheSize)
            val userAgentString = context.resources.getString(R.string.app_user_agent)

            return OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val request = chain.request()
                    val requestBuilder = request.newBuilder()
                    requestBuilder.header("User-Agent", userAgentString)
                    chain.proceed(requestBuilder.build())
                }
        }

        // Shared by both header builders.
        val cacheSize = (10 * 1024 * 1024).toLong()

        private const val STATIONS_ETAG = "STATIONS_ETAG"
    }
}

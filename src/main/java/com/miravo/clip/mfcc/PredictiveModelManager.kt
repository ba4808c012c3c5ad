/*
 * Keeps one TensorFlow Lite classifier and its mean and std CSV files per model type and feed
 * code, fetching model metadata from the network and falling back to app assets or built-in
 * defaults when nothing is stored. refresh records the active type and feed code and starts a
 * metadata request. onPredictiveModelResult then either reuses files already on disk or downloads
 * the three files into a staged folder, counting completions in fileDownloadsInProgress. When the
 * count reaches zero, the staged files are renamed into the version folder, the model is saved as
 * JSON in shared preferences and observers are told. Result callbacks for a type or feed code that
 * is no longer active are dropped, and any network failure cancels pending requests and discards
 * staged files.
 */
package com.miravo.clip.mfcc

import com.miravo.clip.analytics.utility.remote.model.adapter.EventModelAdapter
import com.miravo.clip.mfcc.network.ModelType
import com.miravo.clip.mfcc.network.NetworkClient
import com.miravo.clip.mfcc.network.NetworkConstants
import com.miravo.clip.mfcc.network.NetworkController
import com.miravo.clip.mfcc.network.NetworkPredictiveModelAssetInterface
import com.miravo.clip.mfcc.network.NetworkPredictiveModelInterface
import com.miravo.clip.mfcc.network.PredictiveModel
import com.miravo.clip.mfcc.network.PredictiveModels
import com.miravo.clip.utility.General
import com.miravo.clip.utility.Network
import com.miravo.clip.utility.Preferences
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import kotlin.io.deleteRecursively
import okhttp3.ResponseBody

@Suppress("TooManyFunctions", "NestedBlockDepth")
object PredictiveModelManager: NetworkPredictiveModelInterface, NetworkPredictiveModelAssetInterface {

    // Target values are used if no models are currently available
    private const val CLASSIFICATION_TYPE_MODEL = "keras.tflite"
    private const val MEAN = "mean.csv"
    private const val STD = "std.csv"
    private const val DEFAULT_VERSION = 9
    private const val DEFAULT_TFLITE_CRC32 = "F9CB8A07"
    private const val DEFAULT_LAST_MODIFIED = "Mon, 02 Aug 2021 09:24:45 GMT"

    // To help provide persistence we'll cache references to each model we download
    private const val PREDICTIVE_MODEL_DOWNLOADED = "PREDICTIVE_MODEL_DOWNLOADED"

    /**
     * Looks up the stored model for the active modelType and feedCode, and falls back to the
     * default model when none is stored or the stored JSON cannot be parsed.
     */
    fun getCurrentPredictiveModel(): PredictiveModel {
        val currentPredictiveModels = getCurrentPredictiveModels()
        return currentPredictiveModels.getModelByTypeAndStation(modelType,feedCode) ?: getDefaultPredictiveModel()
    }

    /**
     * The model whose files are being downloaded into the staged folder; null when no download is
     * running, and cleared once its files are promoted.
     */
    private var newPredictiveModel: PredictiveModel? = null
    /**
     * Last model selected for the active pair; isModelNew compares each network result against it.
     */
    private var currentPredictiveModel: PredictiveModel? = null
    /**
     * startModelDownloads sets this to 3, and each good file takes one off; 0 means every file
     * arrived, and -1 marks a failed CRC check until the next download starts or state is reset.
     */
    private var fileDownloadsInProgress = 0

    /**
     * Active pair; result callbacks are compared against these two fields and ignored when they
     * differ, so replies to an earlier refresh cannot overwrite state.
     */
    private var modelType: ModelType = ModelType.TERNARY_MODEL
    private var feedCode: String = ""

    private val context by lazy {Preferences.GetContext()}
    /**
     * Created lazily on first use, from the predictive model base URL and the preference context.
     */
    private val networkClient : NetworkClient by lazy {
        NetworkClient.create(NetworkConstants.predictiveModelBaseUrl, context)
    }
    private val networkController : NetworkController by lazy {NetworkController(networkClient)}
    private val observers = mutableListOf<Observer>()

    /**
     * Runs once, the first time the object is accessed.
     */
    init {
        houseKeeping()
    }

    //region public interfaces

    @Synchronized
    fun refresh(modelType: ModelType, feedCode: String) {
        // Must run before the fields below are reassigned, because it deletes the staged folder of
        // any in-flight download under the previous modelType.
        resetStateAndCleanup()

        this.modelType = modelType
        this.feedCode = feedCode
        // Captured before fetching so onPredictiveModelResult can tell whether the server reply
        // differs from what is stored.
        currentPredictiveModel = getCurrentPredictiveModel(modelType, feedCode)
        fetchPredictiveModel(modelType, feedCode)
    }

    /**
     * Cancels queued requests and drops the half-finished download; stored models, the active pair
     * and currentPredictiveModel are left as they are, so the getters keep serving the last stored
     * model.
     */
    private fun resetStateAndCleanup() {
        networkController.clearAllRequests()

        newPredictiveModel?.let {
            deleteStagedDirectory(modelType, it.version)
        }

        fileDownloadsInProgress = 0
        newPredictiveModel = null
    }

    private fun getCurrentPredictiveModel(modelType: ModelType, feedCode: String): PredictiveModel {
        val currentPredictiveModels = getCurrentPredictiveModels()
        return currentPredictiveModels.getModelByTypeAndStation(modelType, feedCode) ?: getDefaultPredictiveModel()
    }

    private fun getCurrentPredictiveModels() : PredictiveModels{
        // Stored JSON that fails to parse is treated the same as no preference at all: an empty
        // PredictiveModels.
        val predictiveModels = Preferences.GetSharedPreference(PREDICTIVE_MODEL_DOWNLOADED)?.let { json ->
            runCatching {
                Gson().fromJson<PredictiveModels>(json, PredictiveModels::class.java)
            }.getOrNull()
        }
        return predictiveModels ?: PredictiveModels()
    }

    /**
     * Describes the bundled model with the default version, CRC and last-modified values, and
     * empty lists, zeros and empty strings elsewhere; a server result with the same version and
     * CRC string is therefore not seen as new.
     */
    private fun getDefaultPredictiveModel() : PredictiveModel {
        return PredictiveModel(
            DEFAULT_VERSION,
            listOf(),
            listOf(),
            listOf(),
            listOf(),
            0,
            0,
            0,
            0,
            0,
            0,
            "",
            "",
            "",
            "",
            "",
            DEFAULT_TFLITE_CRC32,
            DEFAULT_LAST_MODIFIED
        )
    }

    /**
     * Overwrites the whole stored set, so callers read it, change it and write it back in one go.
     */
    private fun updateCurrentPredictiveModels(currentPredictiveModels: PredictiveModels) {
        Preferences.SetSharedPreference(PREDICTIVE_MODEL_DOWNLOADED, Gson().toJson(currentPredictiveModels))
    }

    fun getModelType() : ModelType {
        return modelType
    }

    /**
     * With includeSource and version 9 whose keras.tflite is missing from the version folder, the
     * result is "[B-<shortName>-9]"; with the file present the B becomes D; without includeSource
     * it is just "9".
     */
    fun getModelVersion(includeSource:Boolean) : String {
        val modelVersion = getCurrentPredictiveModel().version

        return if (includeSource) {
            val source = if(getFile(modelType, modelVersion, CLASSIFICATION_TYPE_MODEL).exists()) "D" else "B"
            "[${source}-${modelType.shortName}-${modelVersion}]"
        } else {
            modelVersion.toString()
        }
    }

    @Throws(IOException::class)
    fun getAudioTypeClassifier(): TypeClassifier {
        // Uses the downloaded keras.tflite for the current version when present, otherwise the
        // asset of the same name; the method declares IOException for either path.
        val mapped = getFile(modelType, getCurrentPredictiveModel().version, CLASSIFICATION_TYPE_MODEL)

        if(mapped.exists()) {
            return TensorFlowAudioTypeClassifier.create(mapped)
        } else {
            return TensorFlowAudioTypeClassifier.create(context.assets, CLASSIFICATION_TYPE_MODEL)
        }
    }

    @Throws(IOException::class)
    fun getDeviation(filename: String): BufferedReader {
        val file = getFile(modelType, getCurrentPredictiveModel().version, filename)
        return if(file.exists()) {
            BufferedReader(FileReader(file))
        } else {
            val inputStream: InputStream = context.assets.open(filename)
            BufferedReader(InputStreamReader(inputStream))
        }
    }

    //endregion

    //region NetworkPredictiveModelWorker callback

    private fun fetchPredictiveModel(modelType: ModelType, feedCode: String) {
        // Picks the network endpoint by model type, passing this object as the listener for the
        // result.
        when(modelType) {
            ModelType.BINARY_MODEL -> fetchPredictiveModelBinary(modelType, feedCode)
            ModelType.TERNARY_MODEL -> fetchPredictiveModelTernary(modelType, feedCode)
        }
    }

    private fun fetchPredictiveModelBinary(modelType: ModelType, feedCode: String) {
        networkController.fetchPredictiveModelBinary(this, modelType, feedCode)
    }

    private fun fetchPredictiveModelTernary(modelType: ModelType, feedCode: String) {
        networkController.fetchPredictiveModelTernary(this, modelType, feedCode)
    }

    override fun onPredictiveModelResult(newModelType: ModelType, newFeedCode: String, predictiveModel: PredictiveModel) {
        // we make sure this request is still valid by comparing the model type and feed code
        if (modelType != newModelType || feedCode != newFeedCode) { return }

        // cache the model if we don't already have it stored
        reconcileModel(newModelType, newFeedCode, predictiveModel);

        // New when nothing was selected or the version or CRC string differs; the other two
        // branches either reuse local files or only save the record.
        if (isModelNew(currentPredictiveModel, predictiveModel)) {
            EventModelAdapter().eventMLModelUpdateDetected(predictiveModel.tfliteCrc32, newFeedCode)
            newModelDetected(newModelType, newFeedCode, predictiveModel)
        } else if (isExistingModelUpToDate(newModelType, predictiveModel)) {
            EventModelAdapter().eventMLExistingModelUsed(predictiveModel.tfliteCrc32, newFeedCode)
            notifyObservers(newModelType, newFeedCode)
        } else {
            // we'll consider this case similar to if we didn't have an existing model
            EventModelAdapter().eventMLModelValuesChanged(predictiveModel.tfliteCrc32, newFeedCode)
            // Reached when version and CRC match currentPredictiveModel but the local keras.tflite
            // is missing or its CRC differs: the record is saved and observers told, with no
            // download.
            updatePredictiveModels(newModelType, newFeedCode, predictiveModel, true)
        }
    }

    override fun onPredictiveModelResultException(
        modelType: ModelType,
        feedCode: String,
        error: Throwable
    ) {
        // Runs for any failed metadata request without comparing type or feed code, cancelling all
        // queued requests and the staged download.
        resetStateAndCleanup()
    }

    //endregion

    //region NetworkPredictiveModelAssetWorker callback

    override fun onPredictiveModelAssetResult(
        requestedModelType: ModelType,
        requestedFeedCode: String,
        filename: String,
        response: ResponseBody
        ) {
        // ignore the result if either the model type or the feed code no longer matches the current ones
        if (modelType != requestedModelType || feedCode != requestedFeedCode) {
            // A result from an earlier request leaves the current download set untouched.
            return
        } else {
            // filename is the full staged path from startModelDownloads, so its last segment
            // selects which kind of file arrived.
            val localFilename : String = File(filename).name
            when (localFilename) {
                MEAN, STD -> {
                    // The > 0 guard leaves both 0 and the -1 failure mark unchanged.
                    if (fileDownloadsInProgress > 0) {
                        fileDownloadsInProgress--
                    }
                }
                CLASSIFICATION_TYPE_MODEL -> {
                    // CRC32 of the downloaded staged file read as hex; comparing numbers rather
                    // than strings makes "ab12" and "AB12" equal, and an unparsable value counts
                    // as a failure.
                    val localFileCRC = Network.BinaryFileToCRC32(filename).toLongOrNull(16)
                    localFileCRC?.let {fileCRC ->
                        if (newPredictiveModel?.tfliteCrc32?.toLong(16) == fileCRC) {
                            if (fileDownloadsInProgress > 0) {
                                fileDownloadsInProgress--
                            }
                        } else {
                            // A CRC that differs from the expected one marks the whole download as
                            // failed.
                            fileDownloadsInProgress = -1
                        }
                    } ?: run {
                        fileDownloadsInProgress = -1
                    }
                }
            }
        }

        // Trace: three queued files give 3; mean.csv brings it to 2, std.csv to 1 and a matching
        // keras.tflite to 0, and only then are files promoted; any positive count does nothing
        // yet.
        newPredictiveModel?.let { predictiveModel ->
            val version: Int = predictiveModel.version

            when {

                // Reached again by each later CSV result after a failure, since the count stays at
                // -1.
                fileDownloadsInProgress < 0 -> {
                    deleteStagedDirectory(requestedModelType, version)
                }

                fileDownloadsInProgress == 0 -> {
                    // && short-circuits, so after the first failed rename the later files are not
                    // moved and nothing below runs.
                    var filesSaved = true
                    filesSaved = filesSaved && getStagedFile(requestedModelType, version, MEAN).renameTo(getFile(requestedModelType, version, MEAN))
                    filesSaved = filesSaved && getStagedFile(requestedModelType, version, STD).renameTo(getFile(requestedModelType, version, STD))
                    filesSaved = filesSaved && getStagedFile(requestedModelType, version, CLASSIFICATION_TYPE_MODEL).renameTo(getFile(requestedModelType, version, CLASSIFICATION_TYPE_MODEL))

                    if (filesSaved) {
                        EventModelAdapter().eventMLNewModelDownloaded(predictiveModel.tfliteCrc32, requestedFeedCode)

                        // Passes false so observers get a single update(true) below rather than an
                        // update(false) first.
                        updatePredictiveModels(requestedModelType, requestedFeedCode, predictiveModel, false)
                        newPredictiveModel = null
                        // Removes the staged folder left over after the renames.
                        deleteStagedDirectory(requestedModelType, version)

                        // only notify if the station and model match current values
                        if (modelType == requestedModelType && feedCode == requestedFeedCode) {
                            notifyObservers(true)
                        }
                    }
                }
            }
        }
    }

    override fun onPredictiveModelAssetResultException(
        modelType: ModelType,
        feedCode: String,
        filename: String,
        error: Throwable
    ) {
        // A failure of any one of the three files cancels the other requests and deletes the
        // staged folder, so the partial set is not promoted.
        resetStateAndCleanup();
    }

    //endregion

    private fun reconcileModel(modelType: ModelType, feedCode: String, predictiveModel: PredictiveModel) {
        // Reads the stored set from preferences.
        val currentPredictiveModels = getCurrentPredictiveModels()

        // When this station has nothing stored but another station already stored this version for
        // the type, the record is copied to this station; updatePredictiveModels also sets
        // currentPredictiveModel, so the caller then treats the model as not new and checks the
        // files on disk instead of downloading.
        if (!currentPredictiveModels.modelExistsByStation(modelType, feedCode) &&
            currentPredictiveModels.modelExistsByVersion(modelType, predictiveModel.version)) {
            updatePredictiveModels(modelType, feedCode, predictiveModel, false)
        }
    }

    /**
     * The CRC check here compares strings, unlike the numeric comparisons used for downloaded
     * files.
     */
    private fun isModelNew(currentPredictiveModel: PredictiveModel?, predictiveModel: PredictiveModel) : Boolean {
        return currentPredictiveModel == null ||
                // the version itself doesn't necessarily matter but it helps to denote when there are new ML models
                currentPredictiveModel.version != predictiveModel.version ||
                // the fact that the CRC32 has changed means there are new values in one of the model files
                currentPredictiveModel.tfliteCrc32 != predictiveModel.tfliteCrc32
    }

    /**
     * False when keras.tflite for that version is missing or its CRC cannot be parsed; otherwise
     * compares it numerically with the expected CRC.
     */
    private fun isExistingModelUpToDate(modelType: ModelType, predictiveModel: PredictiveModel) : Boolean {
        if (!getFile(modelType, predictiveModel.version, CLASSIFICATION_TYPE_MODEL).exists()) {
            return false
        }

        val localFileCRC = Network.BinaryFileToCRC32(getFullFilename(modelType, predictiveModel.version, CLASSIFICATION_TYPE_MODEL))

        return localFileCRC.toLongOrNull(16) != null &&
            predictiveModel.tfliteCrc32.toLong(16)  == localFileCRC.toLong(16)
    }

    private fun newModelDetected(modelType: ModelType, feedCode: String, predictiveModel: PredictiveModel) {
        // this model has not yet been staged and is new.
        // Clear the old staged folder for this version even if it exists
        newPredictiveModel = predictiveModel
        deleteStagedDirectory(modelType, predictiveModel.version)

        // purge out old model now that we have an updated version ready
        removeOldModel(modelType, feedCode)
        // Must follow setting newPredictiveModel, which onPredictiveModelAssetResult needs in
        // order to count and promote the results.
        startModelDownloads(modelType, feedCode, predictiveModel)
    }

    /**
     * Drops the stored entries for this feed code under every model type, deleting a version
     * folder only when no other station still uses it.
     */
    fun removeModel(feedCode : String) {
        ModelType.values().forEach {modelType ->
            removeOldModel(modelType, feedCode)
        }
    }

    private fun removeOldModel(modelType: ModelType, feedCode: String) {
        val currentPredictiveModels = getCurrentPredictiveModels()
        // Returns the removed model, or null when this station had none, in which case nothing is
        // written or deleted.
        val deletedModelVersion = currentPredictiveModels.removeModelByTypeAndStation(modelType, feedCode)

        deletedModelVersion?.let { modelVersion ->
            updateCurrentPredictiveModels(currentPredictiveModels)

            // Several stations can share one version folder, so files are deleted only once the
            // last station using them is gone.
            if (!currentPredictiveModels.modelExistsByVersion(modelType, modelVersion.version)) {
                EventModelAdapter().eventMLModelFilesDeleted(modelVersion.tfliteCrc32)
                deleteDirectory(modelType, modelVersion.version)
            }
        }
    }

    private fun startModelDownloads(modelType: ModelType, feedCode: String, predictiveModel: PredictiveModel) {
        // mean, std and model files are all downloaded into the staged directory
        fileDownloadsInProgress = 0

        listOf(
            Pair(predictiveModel.meanUrl, MEAN),
            Pair(predictiveModel.stdUrl, STD),
            Pair(predictiveModel.tfliteModelUrl, CLASSIFICATION_TYPE_MODEL)
        ).forEach {requestItem ->
            fileDownloadsInProgress++

            networkController.fetchPredictiveModelAsset(
                listener = this,
                url = requestItem.first,
                modelType = modelType,
                feedCode = feedCode,
                filename = getFullStagedFilename(modelType, predictiveModel.version, requestItem.second)
            )
        }
    }

    private fun updatePredictiveModels(
        modelType: ModelType,
        feedCode: String,
        predictiveModel: PredictiveModel,
        notifyObservers: Boolean
    ) {
        // Reads the stored set fresh, adds the model under type and station and writes it back;
        // currentPredictiveModel follows it so the next result is compared against this model.
        val currentPredictiveModels = getCurrentPredictiveModels()
        currentPredictiveModels.addModel(modelType, feedCode, predictiveModel)
        updateCurrentPredictiveModels(currentPredictiveModels)

        currentPredictiveModel = predictiveModel
        if (notifyObservers) {
            notifyObservers(modelType, feedCode)
        }
    }

    //region Model directory management

    private fun houseKeeping() {
        removeLegacyDirectoryStructureAndPreferences()
    }

    /**
     * Deletes every directory in the model cache not named after a model type, leaving plain files
     * and the type folders alone; errors are swallowed, and the finally block clears the two old
     * preference keys either way.
     */
    private fun removeLegacyDirectoryStructureAndPreferences() {
        try {
            val parentDirectory: File? = Preferences.GetSharedModelCacheDirectory()

            val modelNames = setOf<String>(
                ModelType.BINARY_MODEL.typeName,
                ModelType.TERNARY_MODEL.typeName
            )

            parentDirectory?.let {
                if (parentDirectory.exists()) {
                    parentDirectory.listFiles()?.forEach { childFile ->
                        if (childFile.isDirectory && !modelNames.contains(childFile.name)) {
                            childFile.deleteRecursively()
                        }
                    }
                }
            }
        } catch ( _: Exception) {
            // legacy cleanup is best effort
        } finally {
            Preferences.SetSharedPreference("PREDICTIVE_MODEL_FORECASTERS", null)
            Preferences.SetSharedPreference("PREDICTIVE_MODEL_FORECASTERS_DOWNLOADED", null)
        }
    }

    /**
     * Example: version 9 and mean.csv resolve to mean.csv inside the cache directory returned for
     * "<typeName>/9".
     */
    private fun getFullFilename(modelType: ModelType, version: Int, filename: String) : String {
        val modelDirectory = "${modelType.typeName}/${version}"
        return "%s/%s".format(Preferences.GetSharedModelCacheDirectory(modelDirectory), filename)
    }

    private fun getFile(modelType: ModelType, version: Int, filename: String) : File {
        return File(getFullFilename(modelType, version, filename))
    }

    private fun deleteDirectory(modelType: ModelType, version: Int) {
        val modelDirectory = "${modelType.typeName}/${version}"
        General.DeleteDirectory(Preferences.GetSharedModelCacheDirectory(modelDirectory))
    }

    /**
     * Staged files sit one level deeper, in "<typeName>/<version>/staged", beside the promoted
     * files of the same version until the renames in onPredictiveModelAssetResult.
     */
    private fun getFullStagedFilename(modelType: ModelType, version: Int, filename: String) : String {
        val modelDirectory = "${modelType.typeName}/${version}/staged"
        return "%s/%s".format(Preferences.GetSharedModelCacheDirectory(modelDirectory), filename)
    }

    private fun getStagedFile(modelType: ModelType, version: Int, filename: String): File {
        return File(getFullStagedFilename(modelType, version, filename))
    }

    private fun deleteStagedDirectory(modelType: ModelType, version: Int) {
        val modelDirectory = "${modelType.typeName}/${version}/staged"
        General.DeleteDirectory(Preferences.GetSharedModelCacheDirectory(modelDirectory))
    }

    //endregion

    //region Observers

    interface Observer {
        /**
         * Receives true after newly downloaded files were promoted, and false when the active
         * pair's model was chosen without a download.
         */
        fun update(newModel: Boolean)
    }

    /**
     * Ignores an observer that is already registered, so each gets one call per notification.
     */
    fun registerObserver(observer: Observer) {
        if(!observers.contains(observer)) {
            observers.add(observer)
        }
    }

    fun unregisterObserver(observer: Observer) {
        observers.remove(observer)
    }

    /**
     * Observers are called first; then Viterbi.Uninitialize runs on every notification, and
     * AudioML's instance is released only for a newly downloaded model.
     */
    private fun notifyObservers(newModel: Boolean) {
        observers.forEach {
            it.update(newModel)
        }

        Viterbi.Uninitialize()

        if (newModel) {
            AudioML.GetInstance().release()
        }
    }

    /**
     * Drops notifications for a pair that is no longer active.
     */
    private fun notifyObservers(requestedModelType: ModelType, requestedFeedCode: String) {
        if (modelType == requestedModelType && feedCode == requestedFeedCode) {
            notifyObservers(false)
        }
    }

    //endregion


}

package com.miravo.clip.mfcc.network

/**
 * Holds the predictive models read from JSON, keyed by pair of model type and feed code
 */
data class PredictiveModels(
    val models: MutableMap<ModelType, MutableMap<String, PredictiveModel>> = mutableMapOf()
) {
    /**
     * check if model exists by type and version
     * @param type: show music or non music model
     * @param version: predictive model version
     * @return true if model with type and version exists, false if not exists
     */
    fun modelExistsByVersion(type: ModelType, version: Int): Boolean {
        val typeScratchPad = models[type]
        if (typeScratchPad == null || typeScratchPad.values.isEmpty()) {
            return false
        }
        // Scans every feed code of this type and stops at the first version match.
        for (model in typeScratchPad.values) {
            if (model.version == version) {
                return true
            }
        }
        return false
    }

    /**
     * check if model exists by type and feed code
     * @param type: show music or non music model
     * @param feedCode: feed code to identify the model
     * @return true if model with type and feed code exists, false if not exists
     */
    fun modelExistsByStation(type: ModelType, feedCode: String?): Boolean {
        // A null feedCode or an unknown type both give false rather than throwing.
        return feedCode?.let { models[type]?.containsKey(it) } ?: false
    }

    /**
     * add a new model to the models map
     * @param type show music or not music predictive feed
     * @param feedCode feed code to identify the model
     * @param model model to be added
     */
    fun addModel(type: ModelType, feedCode: String, model: PredictiveModel) {
        // The per-type map is created only when first needed, because removal deletes it once it
        // is empty.
        var typeScratchPad = models[type]
        if (typeScratchPad == null) {
            typeScratchPad = mutableMapOf()
            models[type] = typeScratchPad
        }
        // An existing model under the same feed code is replaced without notice.
        typeScratchPad[feedCode] = model
    }

    /**
     * get a predictive model by type and feed code
     * @param type: show music or non music model
     * @param feedCode: feed code to identify the model
     * @return predictive model, or null if it does not exist
     */
    fun getModelByTypeAndStation(type: ModelType, feedCode: String?): PredictiveModel? {
        // Null is returned for a null feedCode, an unknown type or an unknown feed code alike.
        return feedCode?.let {  models[type]?.get(it) }
    }

    /**
     * remove a predictive model by type and feed code, dropping the type entry once it is empty
     * @param type: show music or non music model
     * @param feedCode: feed code to identify the model
     * @return predictive model, or null if it does not exist
     */
    fun removeModelByTypeAndStation(type: ModelType, feedCode: String?): PredictiveModel? {
        var predictiveModel: PredictiveModel? = null
        if (feedCode != null) {
            val scratchPad = models[type]
            if (scratchPad != null) {
                predictiveModel = scratchPad.remove(feedCode)
            }
        }
        // This check runs even when feedCode is null or nothing was removed, so an empty map left
        // under this type is also dropped. No type is kept mapped to an empty map.
        val value = models[type]
        if (value != null && value.isEmpty()) {
            models.remove(type)
        }

        return predictiveModel
    }
}

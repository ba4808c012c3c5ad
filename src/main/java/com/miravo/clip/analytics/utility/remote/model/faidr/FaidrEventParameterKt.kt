@file:JvmName("FaidrEventParameterKt")

package com.miravo.clip.analytics.utility.remote.model.faidr

import org.json.JSONObject

/**
 * Omits the key entirely when [value] is null.
 */
internal fun JSONObject.put(param: FaidrEventParameter, value: Any?) {
    // Null writes nothing and clears nothing, so an earlier value for the same key stays.
    if (value != null) {
        put(param.key, value)
    }
}

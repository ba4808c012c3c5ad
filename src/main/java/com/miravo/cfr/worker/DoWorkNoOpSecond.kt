package com.miravo.cfr.worker

import kotlinx.coroutines.CoroutineScope

/**
 Like doWorkNoOpFirst(), an empty step that does nothing.
 */
internal suspend fun CoroutineScope.doWorkNoOpSecond() = Unit

package com.miravo.cfr.worker

import kotlinx.coroutines.CoroutineScope

/**
 Empty step of the data load; it does nothing.
 */
internal suspend fun CoroutineScope.doWorkNoOpFirst() = Unit

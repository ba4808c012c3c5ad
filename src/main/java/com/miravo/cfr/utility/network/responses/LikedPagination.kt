package com.miravo.cfr.utility.network.responses

/**
 * Pagination of analytics/reactions.
 */
data class LikedPagination(
    val total_pages: Int
)

package com.miravo.cfr.fragment.search

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SearchHistoryManagerTest {
    private fun terms(manager: SearchHistoryManager, scope: SearchScope) = manager.getHistory(scope).map { it.searchTerm }

    @Test
    fun historyKeepsNewestDistinctTermsPerScopeAcrossInstances() {
        val manager = SearchHistoryManager(RuntimeEnvironment.getApplication())
        manager.addSearchTerm(SearchScope.AMFM, "rad")
        manager.addSearchTerm(SearchScope.AMFM, "radio")
        manager.addSearchTerm(SearchScope.AMFM, "r")
        manager.addSearchTerm(SearchScope.PODCASTS, "News", alsoAddToAll = false)
        manager.addSearchTerm(SearchScope.PODCASTS, "jazz", alsoAddToAll = false)
        manager.addSearchTerm(SearchScope.PODCASTS, "news", alsoAddToAll = false)
        (1..12).forEach { manager.addSearchTerm(SearchScope.FAIDR_RADIO, "term $it", alsoAddToAll = false) }

        val reopened = SearchHistoryManager(RuntimeEnvironment.getApplication())
        assertEquals(listOf("radio"), terms(reopened, SearchScope.AMFM))
        assertEquals(listOf("radio"), terms(reopened, SearchScope.ALL))
        assertEquals(listOf("news", "jazz"), terms(reopened, SearchScope.PODCASTS))
        assertEquals((12 downTo 3).map { "term $it" }, terms(reopened, SearchScope.FAIDR_RADIO))
    }
}

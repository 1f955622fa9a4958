/*
 * Keeps recent user search queries as search suggestions.
 */
package com.selrotix.hooha.data;

import android.content.SearchRecentSuggestionsProvider;

public class SearchHistoryUserProvider extends SearchRecentSuggestionsProvider {
    public SearchHistoryUserProvider() {
        // DATABASE_MODE_QUERIES stores only the query text.
        setupSuggestions("com.selrotix.hooha.data.SearchHistoryUserProvider", DATABASE_MODE_QUERIES);
    }
}

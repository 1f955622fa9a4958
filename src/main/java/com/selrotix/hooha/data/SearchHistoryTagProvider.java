/*
 * Keeps recent tag search queries as search suggestions.
 */
package com.selrotix.hooha.data;

import android.content.SearchRecentSuggestionsProvider;

public class SearchHistoryTagProvider extends SearchRecentSuggestionsProvider {
    public SearchHistoryTagProvider() {
        // Must match the provider's declared authority.
        setupSuggestions("com.selrotix.hooha.data.SearchHistoryTagProvider", DATABASE_MODE_QUERIES);
    }
}

/*
 * Follows search from the home menu. menu_search starts SearchActivity, whose users button starts
 * SearchUserActivity and whose tags button calls SearchManager.startSearch. The SearchUi shadow
 * records that call instead of showing the system search box. searchIntent then builds the intent
 * the system would send, using the captured activity's manifest meta-data, and the test checks
 * that TagActivity takes the query as its title.
 */
package com.selrotix.hooha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.selrotix.hooha.AppTestBase;
import com.selrotix.hooha.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowSearchManager;

/**
 * Installs SearchUi as the SearchManager shadow for every test in the class, so startSearch only
 * records its caller.
 */
@Config(shadows = SearchActivityTest.SearchUi.class)
public class SearchActivityTest extends AppTestBase {

    @Test
    public void homeMenuOpensSearchWithUserAndHashtagSearch() throws Exception {
        signIn("alice", "1001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_search));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();

        search.findViewById(R.id.btn_search_users).performClick();
        assertEquals(SearchUserActivity.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        // requestedBy is static and outlives a single test, so it is cleared before the click that
        // must set it.
        SearchUi.requestedBy = null;
        search.findViewById(R.id.btn_search_tags).performClick();
        assertNotNull(SearchUi.requestedBy);
        // The system's search box sends the typed query to the activity the manifest names.
        Intent query = searchIntent(SearchUi.requestedBy, "#coffee");
        TagActivity tag = Robolectric.buildActivity(TagActivity.class, query).setup().get();
        assertEquals("#coffee", tag.getTitle().toString());
    }

    /** The search intent the system sends for a search started from that activity. */
    private static Intent searchIntent(ComponentName from, String query) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo info = pm.getActivityInfo(from, PackageManager.GET_META_DATA);
        // An activity with its own android.app.searchable meta-data receives its own searches;
        // otherwise the activity named under android.app.default_searchable does. If the meta-data
        // is absent or has neither key, the next step throws.
        String target = info.metaData.containsKey("android.app.searchable") ? info.name
                : info.metaData.getString("android.app.default_searchable");
        ComponentName searchable = new ComponentName(from.getPackageName(),
                target.startsWith(".") ? from.getPackageName() + target : target);
        // The chosen target must itself declare searchable meta-data, as the system requires of a
        // search target.
        assertNotNull(pm.getActivityInfo(searchable, PackageManager.GET_META_DATA).metaData.get("android.app.searchable"));
        return new Intent(Intent.ACTION_SEARCH).setComponent(searchable).putExtra(SearchManager.QUERY, query);
    }

    /** The system's search box: records which activity asked for it. */
    @Implements(SearchManager.class)
    public static class SearchUi extends ShadowSearchManager {
        static ComponentName requestedBy;

        @Implementation
        protected void startSearch(String initialQuery, boolean selectInitialQuery, ComponentName launchActivity,
                                   Bundle appSearchData, boolean globalSearch) {
            // Records the launching activity and does nothing else.
            requestedBy = launchActivity;
        }
    }
}

package com.melnerel.somnio.ui.search;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.melnerel.somnio.BaseAuthenticatedActivity;
import com.melnerel.somnio.R;
import com.melnerel.somnio.dao.DreamDao;
import com.melnerel.somnio.models.domain.DreamModel;
import com.melnerel.somnio.ui.TimelineLayoutManager;
import com.melnerel.somnio.ui.adapter.DreamFirebaseTimelineRecyclerAdapter;
import com.melnerel.somnio.ui.viewholder.DreamViewHolder;
import com.google.firebase.database.Query;

import java.util.regex.Pattern;

/**
 * View that displays search results for the Dream Timeline
 */
public class SearchActivity extends BaseAuthenticatedActivity {

    private static final String TAG = "SearchActivity";

    /**
     * This is an HTML font tag. The first argument is the colour, formatted as a decimal int, and
     * the second is the matched text.
     */
    private static final String SEARCH_QUERY_TEXTVIEW_HIGHLIGHT = "<font color='%s'>%s</font>";

    private RecyclerView mRecyclerView;
    private TimelineLayoutManager mLayoutManager;

    private DreamFirebaseTimelineRecyclerAdapter timelineAdapter;

    private SearchManager searchManager;
    private SearchView searchView;

    private String searchQuery;

    private int highlightColour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        setSupportActionBar(getActionBarToolbar());
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Get the intent, verify the action and get the query
        handleIntent(getIntent());

        // The colour is read after handleIntent, but it is only used when items bind, which
        // happens later.
        highlightColour = ContextCompat.getColor(this, R.color.colorAccent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        // Get an instance of the search manager from system services
        searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // This relies on the support SearchView declared as the action view in menu_search.
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);

        // The search view is opened straight away so the user can type without tapping the icon.
        searchView.setIconified(false);

        // Make sure the current search query is displayed, in case search view was
        // expanded after a configuration change
        if ((searchQuery != null) && (searchView != null)) {
            searchView.setQuery(searchQuery, false);
        }

        searchItem.expandActionView();
        searchView.requestFocus();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This clears the text field directly as well as the query, so that the close
                // button empties the field and does not collapse the view.
                EditText et = (EditText) findViewById(R.id.search_src_text);
                et.setText("");
                searchView.setQuery("",false);
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        // Allow the action view to expand
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Leave the search screen when the action view collapses
                        onBackPressed();
                        return true;
                    }
                });

        Log.i(TAG, "onCreateOptionsMenu: new menu");

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent: handling new intent");
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {

        // Only ACTION_SEARCH intents build the list. Any other intent leaves the previous results
        // in place.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            searchQuery = intent.getStringExtra(SearchManager.QUERY);

            Log.i(TAG, "handleIntent: " + searchQuery);

            mRecyclerView = (RecyclerView) findViewById(R.id.search_recycler_view);
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            mRecyclerView.setHasFixedSize(true);

            // use the timeline layout manager
            mLayoutManager = new TimelineLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);

            final DreamDao dreamDao = new DreamDao(getUserId());
            // Every dream is queried in date order, and filtering happens on the device in
            // isDataPointValid.
            Query searchRef = dreamDao.getBaseReference().orderByChild("dreamDate");

            // specify an adapter
            timelineAdapter = new DreamFirebaseTimelineRecyclerAdapter(R.layout.dream_list_item_view,
                    searchRef, false, SearchActivity.this) {

                @Override
                public boolean isDataPointValid(DreamModel dreamModel) {
                    // The match is a case-insensitive substring test, so "Fly" matches "flying". A
                    // null query shows nothing.
                    return (searchQuery != null) && dreamModel.getDreamText().toLowerCase().contains(searchQuery.toLowerCase());
                }

                @Override
                public void populateContentItem(DreamViewHolder holder, DreamModel currentModel, int position) {
                    super.populateContentItem(holder, currentModel, position);

                    // The query is matched literally, not as a regular expression, and each match
                    // keeps its own letters
                    String highlightedText = currentModel.getDreamText().replaceAll("(?i)"+Pattern.quote(searchQuery),
                            String.format(SEARCH_QUERY_TEXTVIEW_HIGHLIGHT, highlightColour, "$0"));
                        // The dream text itself is not HTML-escaped, so any markup it contains is
                        // also rendered.
                        holder.setText(Html.fromHtml(highlightedText));

                }

            };

            mRecyclerView.setAdapter(timelineAdapter);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Passing 0, 0 removes the exit animation so the screen closes at once.
        overridePendingTransition(0, 0);
    }
}

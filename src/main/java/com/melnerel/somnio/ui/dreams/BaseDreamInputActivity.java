/*
 * Provides the shared screen for writing a dream: a date label, a text field and a tag token field
 * that suggests the user's tags, which a Firebase listener keeps current. Tapping the date opens a
 * picker dialog whose result reaches onDateSet, which stores it in dreamDate and sets customDate.
 * Subclasses must set dreamDate before the label can be tapped, and they implement saveDream,
 * which the save menu action calls. They can check input with isInputValid and read tags through
 * getTagModels or getTagStrings.
 */
package com.melnerel.somnio.ui.dreams;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melnerel.somnio.BaseAuthenticatedActivity;
import com.melnerel.somnio.R;
import com.melnerel.somnio.dao.TagDao;
import com.melnerel.somnio.models.domain.TagModel;
import com.melnerel.somnio.ui.tags.widget.TagsCompletionView;
import com.melnerel.somnio.util.TagHelper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.tokenautocomplete.FilteredArrayAdapter;
import com.tokenautocomplete.TokenCompleteTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Basic activity showing editing or creation screen
 */
public abstract class BaseDreamInputActivity extends BaseAuthenticatedActivity implements DatePickerDialog.OnDateSetListener {

    private static final String TAG = "BaseDreamInputActivity";

    /**
     * Uses the day, the full month name and a four-digit year in the default locale, and fills the
     * date label.
     */
    protected static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd MMMM yyyy");
    protected TextView dateTextView;
    protected EditText contentTextView;
    /**
     * Starts null and must be set before dateClick runs, since it is passed straight to the
     * calendar.
     */
    protected Date dreamDate;
    /**
     * Becomes true only after the user picks a date in the dialog.
     */
    protected boolean customDate = false;
    /**
     * Shared by dateClick and onDateSet, so the time of day from its last setting carries into a
     * picked date.
     */
    protected Calendar calendar = Calendar.getInstance();
    protected CoordinatorLayout coordinatorLayout;

    protected TagsCompletionView tagsCompletionView;
    /**
     * This list is handed to the tag adapter, and the Firebase listener refills it in place.
     */
    private List<TagModel> tagModels;
    private DatabaseReference tagReference;
    private ValueEventListener tagListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dream_input);

        // Sets the toolbar as action bar so the up-button settings below apply to it.
        setSupportActionBar(getActionBarToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        dateTextView = (TextView) findViewById(R.id.dream_input_date);
        contentTextView = (EditText) findViewById(R.id.dream_input_content);
        contentTextView.requestFocus();
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);

        dateTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dateClick();
            }
        });


        tagModels = new ArrayList<>();
        tagReference = new TagDao(getUserId()).getBaseReference();
        // Listens for every change under the user's tag node, not just once, so the list follows
        // edits while the screen is open; onDestroy removes the listener.
        tagListener = tagReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {tagModels.clear();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    tagModels.add(child.getValue(TagModel.class));
                }
                // The adapter's filter suggests from its own copy of the list, renewed on notify.
                ((ArrayAdapter<?>) tagsCompletionView.getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                Log.w(TAG, "load tags failed", firebaseError.toException());
            }
        });


        tagsCompletionView = (TagsCompletionView) findViewById(R.id.tag_completion_view);

        // Suggests a tag only when its name starts with the typed text, ignoring case; typing "Lu"
        // keeps "lucid" but not "flu".
        ArrayAdapter<TagModel> adapter = new FilteredArrayAdapter<TagModel>(this, android.R.layout.simple_list_item_1, tagModels) {
            @Override
            protected boolean keepObject(TagModel obj, String mask) {
                mask = mask.toLowerCase();
                return obj.getName().toLowerCase().startsWith(mask);
            }
        };

        tagsCompletionView.setAdapter(adapter);
        tagsCompletionView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.None);
        tagsCompletionView.setDeletionStyle(TokenCompleteTextView.TokenDeleteStyle.PartialCompletion);
        // Rejects duplicate tokens; a comma, semicolon or space ends a token, and best-guess
        // completion is off.
        tagsCompletionView.allowDuplicates(false);
        tagsCompletionView.performBestGuess(false);
        tagsCompletionView.setSplitChar(new char[]{',', ';', ' '});

    }

    protected void dateClick() {
        // Requires dreamDate to be set; the dialog opens on that day, with Calendar's zero-based
        // month as DatePickerDialog expects.
        calendar.setTime(dreamDate);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
        // Toggles the soft keyboard's visibility as the dialog opens.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    protected boolean isInputValid() {
        // Validates with error display on the failing field.
        return isInputValid(true);
    }

    /**
     * Checks content first and returns at the first failure, so tag errors show only once content
     * is non-empty; showError false tests silently.
     */
    protected boolean isInputValid(boolean showError) {
        String dreamContent = contentTextView.getText().toString();

        if (dreamContent == null || dreamContent.isEmpty()) {
            if (showError) {
                contentTextView.setError("Please add some content.");
            }
            return false;
        }

        boolean containsValidTags = true;

        // Stops at the first tag whose name TagHelper rejects.
        for (TagModel tagModel : tagsCompletionView.getObjects()) {
            if (!TagHelper.isValidTag(tagModel.getName())) {
                containsValidTags = false;
                break;
            }
        }

        if (!containsValidTags) {
            String tagErrorMessage = "Tags should not include any of the following: '.', '#', '$', '[' or ']'";
            if (showError) {
                tagsCompletionView.setError(tagErrorMessage);
                Toast.makeText(this, tagErrorMessage, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tagReference.removeEventListener(tagListener);
    }

    @Override
    public void onDateSet(
            DatePicker view,
            int year,
            int monthOfYear,
            int dayOfMonth) {

        // Only year, month and day change; the time of day already in calendar stays.
        calendar.set(year, monthOfYear, dayOfMonth);
        dreamDate = calendar.getTime();
        dateTextView.setText(DATE_FORMAT.format(dreamDate));
        // Records that the user has chosen a date through the dialog.
        customDate = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_edit_dream, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up in the toolbar behaves like the back button.
                onBackPressed();
                return true;
            case R.id.action_save:
                // After saving, control falls through to the superclass handler instead of
                // returning true here.
                saveDream();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from the save menu action; subclasses decide how the dream is stored.
     */
    protected abstract void saveDream();


    /**
     * Returns the tokens currently in the tag field.
     */
    protected List<TagModel> getTagModels() {
        return tagsCompletionView.getObjects();
    }

    /**
     * Copies the token names into a new list, in the order getObjects gives them.
     */
    protected List<String> getTagStrings() {
        List<String> tags = new LinkedList<>();
        Log.i(TAG, "getTagStrings: size " + tagsCompletionView.getObjects().size());
        for (TagModel tagModel : tagsCompletionView.getObjects()) {
            tags.add(tagModel.getName());
        }
        return tags;
    }
}

package com.melnerel.somnio.ui.dreams;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.melnerel.somnio.dao.DreamDao;
import com.melnerel.somnio.models.domain.DreamModel;
import com.melnerel.somnio.models.domain.TagModel;
import com.melnerel.somnio.util.Constants;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

/**
 * Screen for changing an existing dream, named by the dream_key_extra of its intent. The dream is
 * read once when the screen opens; its text, date and tags fill the fields.
 */
public class EditDreamActivity extends BaseDreamInputActivity {

    private static final String TAG = "EditDreamActivity";

    private DatabaseReference dreamReference;

    /**
     * Null until the single read of the dream arrives.
     */
    private DreamModel dreamModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String dreamKey = getIntent().getStringExtra(Constants.EXTRA_DREAM_KEY);
        dreamReference = new DreamDao(getUserId()).getBaseReference().child(dreamKey);

        dreamReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                dreamModel = dataSnapshot.getValue(DreamModel.class);

                contentTextView.setText(dreamModel.getDreamText());

                dreamDate = dreamModel.getDate();
                dateTextView.setText(DATE_FORMAT.format(dreamDate));

                // The dream's tag map is keyed by tag name, so each key becomes one token.
                for (String tagKey : dreamModel.getTagMap().keySet()) {
                    tagsCompletionView.addObject(new TagModel(tagKey));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, "load dream failed", databaseError.toException());
            }
        });
    }

    /**
     * Writes the text, the date and the tags back into the loaded dream and closes the screen;
     * invalid input keeps the screen open with its errors shown.
     */
    @Override
    protected void saveDream() {
        if (isInputValid()) {
            dreamModel.setDreamText(contentTextView.getText().toString());
            dreamModel.setDreamDate(dreamDate);

            new DreamDao(getUserId()).updateDream(dreamReference, dreamModel, getTagStrings());
            finish();
        }
    }
}

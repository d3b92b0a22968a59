package com.melnerel.somnio.ui.dreams;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.melnerel.somnio.dao.DreamDao;
import com.melnerel.somnio.models.domain.DreamModel;

import java.util.Date;

/**
 * Screen for writing a new dream. The date starts as now until the user picks another day.
 */
public class NewDreamActivity extends BaseDreamInputActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dreamDate = new Date();
        dateTextView.setText(DATE_FORMAT.format(dreamDate));
    }

    /**
     * Stores the text, the date and the tags as a new dream and closes the screen; invalid input
     * keeps the screen open with its errors shown.
     */
    @Override
    protected void saveDream() {
        if (isInputValid()) {
            DreamModel dreamModel = new DreamModel();
            dreamModel.setDreamText(contentTextView.getText().toString());
            dreamModel.setDreamDate(dreamDate);

            new DreamDao(getUserId()).saveNewDream(dreamModel, getTagStrings());
            finish();
        }
    }
}

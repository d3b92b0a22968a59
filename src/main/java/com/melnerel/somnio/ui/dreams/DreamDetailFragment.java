/*
 * Shows one dream's date and text and lets the user change them. The arguments set in newInstance
 * choose the mode: a new dream gets a fresh model dated now and a reference to the dreams node,
 * while an existing dream needs a key and is read once from Firebase after the view exists. A
 * pending date from setDate overrides the model's date the next time updateDreamModel fills the
 * day, month and year labels. saveDream writes those labels and the text back into the model. The
 * host activity must implement the nested listener interface.
 */
package com.melnerel.somnio.ui.dreams;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnerel.somnio.R;
import com.melnerel.somnio.dao.DreamDao;
import com.melnerel.somnio.models.domain.DreamModel;
import com.melnerel.somnio.util.Constants;
import com.melnerel.somnio.util.DatePickerFragment;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link DreamDetailFragment.OnDreamDetailFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link DreamDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DreamDetailFragment extends Fragment {

    public static final String ARG_DREAM_MODEL = "dreamModelParam";
    public static final String ARG_DATE_PICKER = "datePickerParam";
    /**
     * Argument key for the flag that selects new-dream mode; the dream key itself travels under
     * Constants.EXTRA_DREAM_KEY.
     */
    public static final String BOOL_NEW_DREAM = "newDream";

    private static final String TAG = "DreamDetailFragment";

    //Firebase
    private DatabaseReference mDatabase;
    /**
     * Points at the dreams node for a new dream, or at the single child under it for an existing
     * dream.
     */
    private DatabaseReference dreamReference;

    private OnDreamDetailFragmentInteractionListener mListener;
    private boolean newDream = false;

    /**
     * Holds a date waiting to be shown; updateDreamModel uses it once and then clears it.
     */
    private Date datePickerParam;

    /**
     * Null until onCreate builds one for a new dream or the Firebase read fills it for an existing
     * dream.
     */
    private DreamModel dreamModel;

    //UI
    private TextView dreamDay;
    private TextView dreamMonth;
    private TextView dreamYear;
    private TextView dreamContent;

    public DreamDetailFragment() {
        // Provide a public default constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param datePicker The date selected by the user in the calendar view
     * @param dreamModel A dream model to display in the fragment
     * @param newDream boolean to specify if this is a new dream
     * @return A new instance of fragment DreamDetailFragment.
     */
    public static DreamDetailFragment newInstance(Date datePicker, DreamModel dreamModel, String dreamKey, boolean newDream) {
        // Every value goes into the arguments Bundle, so it is kept with the fragment; onCreate
        // reads them back under the same keys.
        DreamDetailFragment fragment = new DreamDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DATE_PICKER, datePicker);
        args.putSerializable(ARG_DREAM_MODEL, dreamModel);
        args.putString(Constants.EXTRA_DREAM_KEY, dreamKey);
        args.putBoolean(BOOL_NEW_DREAM, newDream);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, neither the database references nor the model are set up.
        if (getArguments() != null) {
            // Get the database reference based on the dream key or create a reference for a new dream
            Log.d(TAG, "onCreate: We have arguments to use " + getArguments().toString());
            mDatabase = FirebaseDatabase.getInstance().getReference();

            // A supplied date is stored as pending through setDate.
            if (getArguments().get(ARG_DATE_PICKER) != null) {
                datePickerParam = (Date) getArguments().getSerializable(ARG_DATE_PICKER);
                setDate(datePickerParam);
            }

            if (getArguments().getBoolean(BOOL_NEW_DREAM, false)) {
                newDream = true;
                populateNewDreamModel();
                // New dreams point at the collection rather than a child, since they have no key
                // yet.
                dreamReference = mDatabase.child(DreamDao.DREAM_COLLECTION_NAME);
            } else {
                String dreamKey = getArguments().getString(Constants.EXTRA_DREAM_KEY);
                if (dreamKey != null && !dreamKey.isEmpty()) {
                    dreamReference = mDatabase.child(DreamDao.DREAM_COLLECTION_NAME).child(dreamKey);
                } else {
                    // Existing-dream mode cannot work without a key, so creation stops here with
                    // an unchecked exception.
                    throw new RuntimeException("no dream key provided");
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The day placeholder stays visible only for a new dream.
        if (!newDream) {
            getView().findViewById(R.id.dream_fragment_date_day_placeholder).setVisibility(View.INVISIBLE);
        }

        dreamDay = (TextView) view.findViewById(R.id.dream_fragment_date_day);
        dreamMonth = (TextView) view.findViewById(R.id.dream_fragment_date_month);
        dreamYear = (TextView) view.findViewById(R.id.dream_fragment_date_year);
        dreamContent = (TextView) view.findViewById(R.id.dream_fragment_content);

        // If changing an existing dream, get the dream model from firebase.
        if (!newDream) {
            // The labels refresh from the model only when this snapshot arrives.
            ValueEventListener dreamEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Replaces the model wholesale with the stored value.
                    dreamModel = dataSnapshot.getValue(DreamModel.class);
                    // A dream that no longer exists leaves nothing to show.
                    if (dreamModel == null) {
                        return;
                    }
                    Log.d(TAG, "Updated our dream model: " + dreamModel.getDreamText());
                    updateDreamModel();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Getting Post failed, log a message
                    Log.w(TAG, "loadPost:onCancelled", databaseError.toException());
                    Toast.makeText(getActivity(), "Failed to load dream.",
                            Toast.LENGTH_SHORT).show();
                }
            };

            // Reads once, so later changes in the database do not reach the screen.
            dreamReference.addListenerForSingleValueEvent(dreamEventListener);
        }

        LinearLayout datePickerLayout = (LinearLayout) view.findViewById(R.id.dream_fragment_date_picker);
        datePickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker on the model's date, so the click does nothing until the model
                // is created or loaded.
                if (dreamModel == null) {
                    return;
                }
                DialogFragment datePicker = new DatePickerFragment();
                Bundle args = new Bundle();
                args.putSerializable(DatePickerFragment.ARG_DATE, dreamModel.getDate());
                datePicker.setArguments(args);
                datePicker.show(getFragmentManager(), "datePicker");
            }
        });
    }

    private void populateNewDreamModel() {
        dreamModel = new DreamModel();

        // Ensure we use the date of today
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.DATE, 0);

        // New dreams start on the current date and time.
        dreamModel.setDreamDate(c.getTime());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dream_detail, container, false);
    }

    public void onButtonPressed(Uri uri) {
        // Forwards the Uri to the host only while attached, since onDetach clears the listener.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host does not implement the callback, instead of failing on
        // first use.
        if (context instanceof OnDreamDetailFragmentInteractionListener) {
            mListener = (OnDreamDetailFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so a detached fragment does not call into it.
        mListener = null;
    }

    public void setDate(Date date) {
        // Before the view exists, as when onCreate passes the date argument, only the pending
        // date is kept.
        if (getView() != null) {
            getView().findViewById(R.id.dream_fragment_date_day_placeholder).setVisibility(View.INVISIBLE);
        }

        datePickerParam = date;

        // Until onViewCreated binds the labels, the date stays pending and is applied on the next
        // updateDreamModel.
        if (dreamContent != null) {
            updateDreamModel();
        }
    }

    public void setDreamModel(DreamModel model) {
        dreamModel = model;
        // Needs the labels bound, because updateDreamModel writes to them directly.
        updateDreamModel();
    }


    /**
     * Shows the date and content of the dream model in the view
     */
    private void updateDreamModel() {
        // Set the date on the header of page
        Calendar cal = Calendar.getInstance();
        // A pending date wins once and is then cleared, so a later refresh, such as when a new
        // model arrives, falls back to the model's own date.
        if (datePickerParam != null) {
            cal.setTime(datePickerParam);
            datePickerParam = null;
        } else {
            cal.setTime(dreamModel.getDate());
        }

        // The day has two digits, the month its full name and the year four digits; saveDream
        // parses these same three texts back.
        dreamDay.setText(new SimpleDateFormat("dd").format(cal.getTime()));
        dreamMonth.setText(new SimpleDateFormat("MMMM").format(cal.getTime()));
        dreamYear.setText(new SimpleDateFormat("yyyy").format(cal.getTime()));

        dreamContent.setText(dreamModel.getDreamText());
    }

    /**
     * Updates the dream model with the date and content shown in the view
     */
    public void saveDream() {
        // Set the date with whats in the UI

        // Parse the TextView date
        DateFormat formatter = new SimpleDateFormat("MMMM/dd/yyyy");
        // Defaults to now, which stays as the dream's date if the labels fail to parse.
        Date date = new Date();
        try {
            // Joins the month name, the two-digit day and the year with slashes, which matches the
            // pattern because both formats use the default locale.
            date = formatter.parse(dreamMonth.getText() + "/" + dreamDay.getText() + "/" + dreamYear.getText());
        } catch (ParseException e) {
            // Fall back to the current date rather than stop saving the dream
            Log.e(TAG, "saveDream: Error parsing date for dream.", e);
        }

        // Get the content
        String content = dreamContent.getText().toString();

        // Update the model
        dreamModel.setDreamText(content);
        dreamModel.setDreamDate(date);
    }

    /**
     * Host activities implement this to receive each Uri passed to onButtonPressed.
     */
    public interface OnDreamDetailFragmentInteractionListener {

        public void onFragmentInteraction(Uri uri);
    }
}

package com.melnerel.somnio.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A wrapper for the DatePickerDialog, to ensure that a date can be passed to the dialog, and
 * to enable a callback to allow for the dialog to interact with its parent activity
 */
public class DatePickerFragment extends DialogFragment
    implements DatePickerDialog.OnDateSetListener {

  public static final String ARG_DATE = "dateParam";

  /**
   * Filled from the arguments in onCreateDialog; null until then.
   */
  Calendar date;

  OnDateSelectedListener mCallback;

  /**
   * Sets the date shown initially by the dialog
   * @param date The date to show
   */
  public void setDate(Date date) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    this.date = cal;
  }

  public interface OnDateSelectedListener {
    public void onDateSelected(Date date);
  }

  public static DatePickerFragment newInstance(Date date) {
    DatePickerFragment f = new DatePickerFragment();

    Bundle args = new Bundle();
    // The date travels in the arguments bundle so the fragment can be recreated with it after a
    // configuration change.
    args.putSerializable(ARG_DATE, date);
    f.setArguments(args);

    return f;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // A null or missing ARG_DATE makes Calendar.setTime throw, so newInstance must be given a
    // non-null date.
    setDate((Date) getArguments().getSerializable(ARG_DATE));
    int year = date.get(Calendar.YEAR);
    // Calendar months are zero-based, which is the same form DatePickerDialog expects.
    int month = date.get(Calendar.MONTH);
    int day = date.get(Calendar.DAY_OF_MONTH);

    return new DatePickerDialog(getActivity(), this, year, month, day);
  }

  @Override
  public void onDateSet(DatePicker view, int year, int month, int day) {
    Calendar c = Calendar.getInstance();
    // Only the date fields are set; hour, minute and second keep the current time of day.
    c.set(year, month, day);
    Date date = c.getTime();

    // mCallback is set only in onAttach, so this relies on the fragment being attached to a
    // listening activity.
    mCallback.onDateSelected(date);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      mCallback = (OnDateSelectedListener) activity;
    } catch (ClassCastException e) {
      // The hosting activity must implement OnDateSelectedListener; the message names a different
      // interface.
      throw new ClassCastException(activity.toString()
          + " must implement OnHeadlineSelectedListener");
    }
  }
}

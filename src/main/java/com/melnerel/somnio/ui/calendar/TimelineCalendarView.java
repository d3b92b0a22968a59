package com.melnerel.somnio.ui.calendar;

import android.content.Context;
import android.util.AttributeSet;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The month calendar of the timeline: a {@link CompactCalendarView} that always uses the device's
 * time zone and reports to a {@link TimelineCalendarViewListener}.
 */
public class TimelineCalendarView extends CompactCalendarView {

    public TimelineCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the locale of the day and month names, keeping the device's default time zone.
     */
    public void setLocale(Locale locale) {
        setLocale(TimeZone.getDefault(), locale);
    }

    /**
     * Passes the calendar's day clicks and month scrolls on to the given listener.
     */
    public void setListener(final TimelineCalendarViewListener listener) {
        super.setListener(new CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                listener.onDayClick(dateClicked);
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                listener.onMonthScroll(firstDayOfNewMonth);
            }
        });
    }

    /**
     * Receives the calendar's day clicks and month scrolls.
     */
    public interface TimelineCalendarViewListener {
        void onDayClick(Date dateClicked);

        void onMonthScroll(Date firstDayOfNewMonth);
    }
}

package com.melnerel.somnio.ui.calendar;

/**
 * A coloured mark on one moment of the {@link TimelineCalendarView}.
 */
public class Event extends com.github.sundeepk.compactcalendarview.domain.Event {

    public Event(int color, long timeInMillis) {
        super(color, timeInMillis);
    }
}

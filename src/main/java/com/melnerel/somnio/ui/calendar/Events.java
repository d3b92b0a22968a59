/*
 * Pairs a time in milliseconds with a list of Event objects, and bases equality and hashing on
 * both fields so two instances with the same time and equal lists count as the same.
 */
package com.melnerel.somnio.ui.calendar;

import java.util.List;

class Events {
  private final long timeInMillis;
  private final List<Event> events;

  Events(long timeInMillis, List<Event> events) {
    this.timeInMillis = timeInMillis;
    this.events = events;
  }

  long getTimeInMillis() {
    return timeInMillis;
  }

  List<Event> getEvents() {
    return events;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    Events event = (Events) o;

    if (timeInMillis != event.timeInMillis) {
      return false;
    }
    // Lists compare element by element, and two null lists count as equal, so a null list and an
    // empty list are not equal.
    return events != null ? events.equals(event.events) : event.events == null;

  }

  @Override
  public int hashCode() {
    int result = events != null ? events.hashCode() : 0;
    // Folds the 64-bit time into an int by XORing its high and low halves, so the hash uses the
    // same fields equals compares.
    result = 31 * result + (int) (timeInMillis ^ (timeInMillis >>> 32));
    return result;
  }

  @Override
  public String toString() {
    return "Events{" +
        "events=" + events +
        ", timeInMillis=" + timeInMillis +
        '}';
  }
}

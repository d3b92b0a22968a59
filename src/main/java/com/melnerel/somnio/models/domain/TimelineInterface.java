/*
 * Contract for timeline items: month, day and year heading text, plus the date used for grouping.
 */
package com.melnerel.somnio.models.domain;

import java.util.Date;

public interface TimelineInterface
{
    public abstract String getMonthHeadingText();
    public abstract String getDayHeadingText();
    public abstract String getYearHeadingText();
    public abstract Date getDate();
}

/*
 * Abstract base declaring the heading-text and date accessors that every timeline item must
 * provide.
 */
package com.melnerel.somnio.models.domain;

import java.util.Date;

public abstract class AbstractTimelineModel
{
    public abstract String getMonthHeadingText();
    public abstract String getDayHeadingText();
    public abstract String getYearHeadingText();
    public abstract Date getDate();
}

/*
 * Holds one dream's text, its create, modified and dream dates, and its tag and hashtag key sets,
 * in the shape read from and written to Firebase Realtime Database. Dates are kept as Date objects
 * but are exposed to the database as long timestamps through DateHelper. The Date-typed setters
 * and the heading getters carry @Exclude, so the database mapper sees only the long overloads. It
 * also supplies the TimelineInterface headings used to group items on the timeline, and a derived
 * dreamDateReverse value used for newest-first ordering.
 */
package com.melnerel.somnio.models.domain;

import com.melnerel.somnio.util.DateHelper;
import com.google.firebase.database.Exclude;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DreamModel implements TimelineInterface, Serializable
{

    private Date createDate;
    private Date lastModifiedDate;
    /**
     * Source for all three heading getters and for getDate, so it must be set before any of them
     * is called.
     */
    private Date dreamDate;
    private String dreamText;
    private Calendar cal = Calendar.getInstance();
    /**
     * Set-like maps: every key maps to TRUE, so adding the same key twice leaves a single entry.
     */
    private Map<String, Boolean> tagMap = new HashMap<>();
    private Map<String, Boolean> hashtagMap = new HashMap<>();

    /**
     * These long getters are what the database mapper writes; each converts the stored Date
     * through DateHelper.
     */
    public long getCreateDate()
    {
        return DateHelper.dateToUnixTimestamp(this.createDate);
    }

    public long getLastModifiedDate() {
        return DateHelper.dateToUnixTimestamp(lastModifiedDate);
    }

    public long getDreamDate() {
        return DateHelper.dateToUnixTimestamp(dreamDate);
    }

    public String getDreamText() {
        return dreamText;
    }

    /**
     * Excluded so the mapper picks the long overload when it fills the field from a stored
     * timestamp.
     */
    @Exclude
    public void setCreateDate(Date createDate)
    {
        this.createDate = createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = DateHelper.unixTimestampToDate(createDate);
    }

    @Exclude
    public void setLastModifiedDate(Date lastModifiedDate)
    {
        this.lastModifiedDate = lastModifiedDate;
    }

    public void setLastModifiedDate(long lastModifiedDate) {
        this.lastModifiedDate = DateHelper.unixTimestampToDate(lastModifiedDate);
    }

    public void setDreamDate(long dreamDate) {
        this.dreamDate = DateHelper.unixTimestampToDate(dreamDate);
    }
    @Exclude
    public void setDreamDate(Date dreamDate) {
        this.dreamDate = dreamDate;
    }

    public void setDreamText(String dreamText) {
        this.dreamText = dreamText;
    }

    @Exclude
    @Override
    public String getMonthHeadingText()
    {
        // Formats with the default locale, giving the full month name used as the timeline month
        // heading.
        return new SimpleDateFormat("MMMM").format(dreamDate);
    }

    @Exclude
    @Override
    public String getDayHeadingText()
    {
        return new SimpleDateFormat("dd").format(dreamDate);
    }

    @Exclude
    @Override
    public String getYearHeadingText()
    {
        return new SimpleDateFormat("yyyy").format(dreamDate);
    }

    @Override
    @Exclude
    public Date getDate()
    {
        return this.dreamDate;
    }

    /**
     * Larger dream timestamps give smaller results, so an ascending sort on this value lists the
     * newest dreams first; for example, timestamp 2000 sorts before 1000 because MAX_VALUE-2000 is
     * less than MAX_VALUE-1000.
     */
    public long getDreamDateReverse() {
        return Long.MAX_VALUE - getDreamDate();
    }

    /**
     * Returns the live map, so a caller's changes alter this model directly.
     */
    public Map<String, Boolean> getTagMap() {
        return tagMap;
    }

    public void setTagMap(Map<String, Boolean> tagMap) {
        this.tagMap = tagMap;
    }

    public void addTag(String key) {
        tagMap.put(key, Boolean.TRUE);
    }

    public void removeTag(String key) {
        tagMap.remove(key);
    }

    public void removeAllTags() {
        tagMap.clear();
    }

    public Map<String, Boolean> getHashtagMap() {
        return hashtagMap;
    }

    public void setHashtagMap(Map<String, Boolean> hashtagMap) {
        this.hashtagMap = hashtagMap;
    }

    public void addHashtag(String key) {
        hashtagMap.put(key, Boolean.TRUE);
    }

    public void removeHashtag(String key) {
        hashtagMap.remove(key);
    }

    public void removeAllHashtags() {
        hashtagMap.clear();
    }


}

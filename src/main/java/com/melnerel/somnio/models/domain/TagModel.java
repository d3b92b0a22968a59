/*
 * A tag, identified by its name key, that records which dreams it is attached to as a map of dream
 * keys to TRUE. Its non-excluded getters and setters form the shape written to the database, while
 * getDisplayName derives a display form through TagHelper.
 */
package com.melnerel.somnio.models.domain;

import com.melnerel.somnio.util.TagHelper;
import com.google.firebase.database.Exclude;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TagModel implements Serializable{

    private String name;
    private Map<String, Boolean> dreamMap = new HashMap<>();
    public static final String DREAM_MAP_NAME = "dreamMap";

    public TagModel() {
    }

    public TagModel(String name){
        this.name = name;
        this.dreamMap = new HashMap<>();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Excluded so the derived display form is never written back as a stored field.
     */
    @Exclude
    public String getDisplayName() {
        return TagHelper.getTagFromKey(name);
    }

    public Map<String, Boolean> getDreamMap() {
        return dreamMap;
    }

    public void setDreamMap(Map<String, Boolean> dreamMap) {
        this.dreamMap = dreamMap;
    }

    /**
     * Recreates the map when setDreamMap(null) has left it null, so adding a dream always
     * succeeds.
     */
    public void addDream(String dreamKey) {
        if (dreamMap == null){
            dreamMap = new HashMap<>();
        }
        dreamMap.put(dreamKey, Boolean.TRUE);
    }

    public void removeDream(String dreamKey) {
        if (dreamMap != null) {
            dreamMap.remove(dreamKey);
        }
    }

    /**
     * A null map and an empty map both count as having no dreams.
     */
    public boolean isEmpty() {
        return dreamMap == null || dreamMap.isEmpty();
    }

    @Override
    public String toString() {
        return name;
    }
}

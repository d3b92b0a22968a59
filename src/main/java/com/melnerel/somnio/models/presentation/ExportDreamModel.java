package com.melnerel.somnio.models.presentation;

import com.melnerel.somnio.models.domain.DreamModel;
import com.melnerel.somnio.util.DateHelper;
import com.melnerel.somnio.util.TagHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One dream as the export file holds it, for a person to read: dates as ISO-8601 text and tags
 * and hashtags by name rather than by key. Gson writes its fields.
 */
public class ExportDreamModel {

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    private String dreamText;
    private String dreamDate;
    private String createDate;
    private String lastModifiedDate;
    private List<String> tags;
    private List<String> hashtags;

    public static ExportDreamModel fromDomainModel(DreamModel dreamModel) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);

        ExportDreamModel exportDreamModel = new ExportDreamModel();
        exportDreamModel.dreamText = dreamModel.getDreamText();
        exportDreamModel.dreamDate = format.format(dreamModel.getDate());
        // The long getters give unix seconds.
        exportDreamModel.createDate = format.format(DateHelper.unixTimestampToDate(dreamModel.getCreateDate()));
        exportDreamModel.lastModifiedDate = format.format(DateHelper.unixTimestampToDate(dreamModel.getLastModifiedDate()));

        exportDreamModel.tags = new ArrayList<>();
        for (String key : dreamModel.getTagMap().keySet()) {
            exportDreamModel.tags.add(TagHelper.getTagFromKey(key));
        }
        exportDreamModel.hashtags = new ArrayList<>();
        for (String key : dreamModel.getHashtagMap().keySet()) {
            exportDreamModel.hashtags.add(TagHelper.getHashtagFromKey(key));
        }
        return exportDreamModel;
    }
}

/*
 * Immutable holder for one display record: text fields, a RecordInfo, an image URL, a category and
 * an integer count, all set once in the constructor.
 */
package app.model;

import app.record.DefaultRecordInfo;
import app.record.RecordInfo;

public final class ResultRecord {
    public final String title;
    public final String subtitle;
    public final String url;
    public final String description;
    public final RecordInfo info;
    public final String author;
    public final String imageUrl;
    public final String category;
    public final int count;

    public ResultRecord(
            String title,
            String subtitle,
            String url,
            String description,
            DefaultRecordInfo info,
            String author,
            String imageUrl,
            String category,
            int count) {
        this.title = title;
        this.subtitle = subtitle;
        this.url = url;
        this.description = description;
        // The constructor accepts only DefaultRecordInfo, while the field exposes it as
        // RecordInfo.
        this.info = info;
        this.author = author;
        this.imageUrl = imageUrl;
        this.category = category;
        this.count = count;
    }
}

/*
 * A plain holder whose constructor copies four strings into public fields; publishDate stays text
 * and is never parsed.
 */
package app.chat;

/**
 * One row of the video list.
 */
public class VideoItem {
    public String id;
    public String title;
    public String publishDate;
    public String filename;

    public VideoItem(String id, String title, String publishDate, String filename) {
        this.id = id;
        this.title = title;
        this.publishDate = publishDate;
        this.filename = filename;
    }
}

/*
 * Holds one downloadable file: its URL, file name, target folder and a display label, all public
 * and mutable.
 */
package app.chat;

public class MediaItem {
    public String url;
    public String fileName;
    public String folder;
    public String label;

    public MediaItem(String url, String fileName, String folder, String label) {
        this.url = url;
        this.fileName = fileName;
        this.folder = folder;
        this.label = label;
    }
}

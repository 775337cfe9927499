/*
 * A plain holder whose constructor copies five strings into public fields; disableDownload is kept
 * as the server's text rather than as a boolean.
 */
package gallery;

/**
 * One album of the photo gallery list.
 */
public class PhotoItem {
    public String id;
    public String title;
    public String publishDate;
    public String filename;
    public String disableDownload;

    public PhotoItem(String id, String title, String publishDate, String filename, String disableDownload) {
        this.id = id;
        this.title = title;
        this.publishDate = publishDate;
        this.filename = filename;
        this.disableDownload = disableDownload;
    }
}

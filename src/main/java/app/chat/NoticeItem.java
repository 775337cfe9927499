/*
 * A plain holder: the constructor copies five strings into public fields, and read stays the
 * server's text rather than a parsed flag.
 */
package app.chat;

/**
 * One row of a notice or message list, as the server sends it.
 */
public class NoticeItem {
    public String id;
    public String title;
    public String subTitle;
    public String remark;
    public String read;

    public NoticeItem(String id, String title, String subTitle, String remark, String read) {
        this.id = id;
        this.title = title;
        this.subTitle = subTitle;
        this.remark = remark;
        this.read = read;
    }
}

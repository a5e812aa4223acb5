/*
 * Records one bookmark in a book: title, chapter name and position, page position, progress and a
 * date string, tied to its file by path. There is no primary key, so a file can have any number of
 * bookmarks.
 */
package itsm.kitob.uz.Realm;

import io.realm.RealmObject;

public class ModelBookmark extends RealmObject {
    private String title;
    private String chapter;
    private int chapterPosition;
    private int pagePosition;
    /**
     * Kept as a string, and RealmHelper.getBookmarks sorts on it, so bookmarks come back in the
     * text order of this value.
     */
    private String date;
    private int progress;
    private String path;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public int getChapterPosition() {
        return chapterPosition;
    }

    public void setChapterPosition(int chapterPosition) {
        this.chapterPosition = chapterPosition;
    }

    public int getPagePosition() {
        return pagePosition;
    }

    public void setPagePosition(int pagePosition) {
        this.pagePosition = pagePosition;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

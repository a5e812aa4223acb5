/*
 * Stores the reading state of one EPUB file in Realm, keyed by its path. The state covers the
 * current chapter and page, progress, a per-chapter page list and a percent string.
 * RealmHelper.saveEpub copies a fresh instance into Realm.
 */
package itsm.kitob.uz.Realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class EpubData extends RealmObject {

    private String name;
    /**
     * path is the primary key, so at most one record exists per file and a stored path cannot be
     * inserted a second time.
     */
    @PrimaryKey
    private String path;
    private String id;
    private int currentChapterPosition;
    private int currentPagePosition;
    private int progress;
    private int chapterPageCount;
    private boolean isStart;
    /**
     * Stays null on a new object until it is set, so reading it from a fresh object gives null.
     */
    private RealmList<Integer> chapterPageList;
    private String percent;

    /**
     * Realm needs this no-argument constructor. A new record starts at chapter 0, page 0 and
     * progress 0, with percent "0%" and isStart false by default.
     */
    public EpubData(){
        this.percent = "0%";
        this.currentChapterPosition = 0;
        this.currentPagePosition  = 0;
        this.progress = 0;
        this.chapterPageCount = 0;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getCurrentChapterPosition() {
        return currentChapterPosition;
    }

    public void setCurrentChapterPosition(int currentChapterPosition) {
        this.currentChapterPosition = currentChapterPosition;
    }

    public int getCurrentPagePosition() {
        return currentPagePosition;
    }

    public void setCurrentPagePosition(int currentPagePosition) {
        this.currentPagePosition = currentPagePosition;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getChapterPageCount() {
        return chapterPageCount;
    }

    public void setChapterPageCount(int chapterPageCount) {
        this.chapterPageCount = chapterPageCount;
    }

    public boolean isStart() {
        return isStart;
    }

    public void setStart(boolean start) {
        isStart = start;
    }

    public RealmList<Integer> getChapterPageList() {
        return chapterPageList;
    }

    public void setChapterPageList(RealmList<Integer> chapterPageList) {
        this.chapterPageList = chapterPageList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }
}

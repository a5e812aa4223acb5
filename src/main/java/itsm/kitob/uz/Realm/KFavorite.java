/*
 * Holds one Realm row per saved book, which RealmHelper looks up by bookId. The row keeps the
 * book's JSON, the favorite, download and EPUB flags, a numeric status and a percentage string.
 * The boxed fields can be null, and only percentage has a start value.
 */
package itsm.kitob.uz.Realm;

import io.realm.RealmObject;

public class KFavorite extends RealmObject {
    private String bookId;
    /**
     * The boxed flags stay null until set. RealmHelper.saveToFavorite sets them all for a new row,
     * with isDownload starting false.
     */
    private Boolean isFavorite;
    private Boolean isDownload;
    private Integer bookStatus;
    private Boolean isEpub;
    private String percentage;

    public String getBookId() {
        return bookId;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    /**
     * Raw book JSON, parsed back into a RestBooksModel by RealmHelper.getDownloadedBooks.
     */
    private String jsonString;

    public Boolean getFavorite() {
        return isFavorite;
    }

    public void setFavorite(Boolean favorite) {
        isFavorite = favorite;
    }

    public Boolean getEpub() {
        return isEpub;
    }

    public void setEpub(Boolean epub) {
        isEpub = epub;
    }

    public Integer getBookStatus() {
        return bookStatus;
    }

    public Boolean getDownload() {
        return isDownload;
    }

    public void setDownload(Boolean download) {
        isDownload = download;
    }

    public void setBookStatus(Integer bookStatus) {
        this.bookStatus = bookStatus;
    }

    public KFavorite(){
        percentage = "0%";
    }

    public  String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }
}

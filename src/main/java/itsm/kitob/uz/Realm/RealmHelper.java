/*
 * Wraps one Realm instance for stored EPUB state, bookmarks and saved-book rows. The writes share
 * one pattern: find the KFavorite by bookId outside a transaction, then open a transaction, change
 * fields and commit. Read methods copy live Realm results into plain ArrayLists, but the elements
 * stay Realm-managed objects. The Realm is opened when the shared instance is created, so the
 * default Realm must already be configured when this class is first used, and Realm ties an
 * instance to the thread that opened it.
 */
package itsm.kitob.uz.Realm;

import android.util.Log;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.exceptions.RealmException;

import itsm.kitob.uz.Model.RestBooksModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RealmHelper {

    private static final RealmHelper instance = new RealmHelper();
    Realm realm;
    /**
     * Holds the result of the last saveEpub call. It is shared across calls and is overwritten
     * each time.
     */
    Boolean saved = null;
    RealmResults<ModelBookmark> modelBookmarks;

    /**
     * Public, so calling it opens another Realm in a separate helper besides the shared one.
     */
    public RealmHelper() {
        realm = Realm.getDefaultInstance();
    }

    public static RealmHelper getInstance() {
        return instance;
    }

    public Boolean saveEpub(EpubData data) {
        if (data == null) {
            saved = false;
        } else {
            // The catch sits inside the transaction, so a failed copy is logged and reported as
            // false instead of escaping executeTransaction.
            realm.executeTransaction(realm -> {
                try {
                    realm.copyToRealm(data);
                    saved = true;
                } catch (RealmException ex) {
                    ex.printStackTrace();
                    saved = false;
                }
            });
        }
        return saved;
    }

    public ArrayList<ModelBookmark> getBookmarks(String path) {
        // Returns only bookmarks whose path equals the argument, ordered by the date string. The
        // results are also kept in modelBookmarks.
        modelBookmarks = realm.where(ModelBookmark.class).sort("date").equalTo("path", path).findAll();
        ArrayList<ModelBookmark> data = new ArrayList<>();
        for (ModelBookmark bookmark : modelBookmarks) {
            data.add(bookmark);
        }
        return data;
    }

    public void saveToFavorite(String jsonString, String bookId, Boolean isEpub, Boolean isFavorite, Integer bookStatus) {
        // findFirst means that when bookId repeats, only the first row with that bookId is read or
        // changed. The other update methods behave the same way.
        KFavorite favorite = realm.where(KFavorite.class).equalTo("bookId", bookId).findFirst();

        if (favorite == null) {
            // The object is built unmanaged, so its setters work before the copy. copyToRealm then
            // stores a managed copy inside the open transaction.
            KFavorite newFav = new KFavorite();
            realm.beginTransaction();
            newFav.setBookId(bookId);
            newFav.setEpub(isEpub);
            newFav.setFavorite(isFavorite);
            newFav.setJsonString(jsonString);
            newFav.setBookStatus(bookStatus);
            newFav.setDownload(false);
            try {
                realm.copyToRealm(newFav);
            } catch (RealmException e) {
                e.printStackTrace();
            }
            realm.commitTransaction();
        } else {
            // An existing entry keeps its favorite, status and download flags
            realm.beginTransaction();
            // Only jsonString and isEpub change here. For example, a call with isFavorite true on
            // a row whose isFavorite is false leaves it false; setFavoriteStatus is the method
            // that changes it.
            favorite.setJsonString(jsonString);
            favorite.setBookId(bookId);
            favorite.setEpub(isEpub);
            favorite.setFavorite(favorite.getFavorite());
            favorite.setBookStatus(favorite.getBookStatus());
            favorite.setDownload(favorite.getDownload());
            realm.commitTransaction();
        }

    }

    public void setFavoriteStatus(String bookId, Boolean status) {
        KFavorite favorite = realm.where(KFavorite.class).equalTo("bookId", bookId).findFirst();
        if (favorite != null) {
            realm.beginTransaction();
            favorite.setFavorite(status);
            // bookStatus becomes 2 whatever status is passed.
            favorite.setBookStatus(2);
            realm.commitTransaction();
        }
    }

    public void updateBookStatus(String bookID, Integer status) {
        KFavorite favorite = realm.where(KFavorite.class).equalTo("bookId", bookID).findFirst();
        if (favorite != null) {
            realm.beginTransaction();
            favorite.setBookStatus(status);
            realm.commitTransaction();
        }
    }

    public void updatePercentage(String bookID, String percent) {
        KFavorite favorite = realm.where(KFavorite.class).equalTo("bookId", bookID).findFirst();
        if (favorite != null) {
            realm.beginTransaction();
            favorite.setPercentage(percent);
            realm.commitTransaction();
        }
    }

    public void setDownloadStatus(String bookID, Boolean status) {
        KFavorite favorite = realm.where(KFavorite.class).equalTo("bookId", bookID).findFirst();
        if (favorite != null) {
            realm.beginTransaction();
            favorite.setDownload(status);
            realm.commitTransaction();
        }
    }

    /**
     * Rebuilds a book model from the stored JSON of each row that is both favorite and downloaded.
     * The type is set to "books" for an EPUB row and to "audiobooks" otherwise. A row with JSON
     * that cannot be parsed is logged and skipped.
     */
    public ArrayList<RestBooksModel> getDownloadedBooks() {
        ArrayList<RestBooksModel> res = new ArrayList<>();

        RealmResults<KFavorite> results = realm.where(KFavorite.class).equalTo("isFavorite", true)
                .equalTo("isDownload", true).findAll();

        for (KFavorite favorite : results) {
            try {
                RestBooksModel model = new RestBooksModel(new JSONObject(favorite.getJsonString()));
                model.setType(favorite.getEpub() ? "books" : "audiobooks");
                res.add(model);
            } catch (JSONException e) {
                Log.d("EXCEPTION", e.getLocalizedMessage());
            }

        }
        return res;
    }

    /**
     * Uses the same filter as getDownloadedBooks but returns the KFavorite rows themselves, typed
     * as Object.
     */
    public ArrayList<Object> getDownloadFavorBooks() {
        ArrayList<Object> res = new ArrayList<>();

        RealmResults<KFavorite> results = realm.where(KFavorite.class).equalTo("isFavorite", true)
                .equalTo("isDownload", true).findAll();

        for (KFavorite favorite : results) {
            res.add(favorite);
        }
        return res;
    }

    public void removeFromFavorites(String bookId) {
        KFavorite favorite = realm.where(KFavorite.class).equalTo("bookId", bookId).findFirst();
        if (favorite != null) {
            realm.beginTransaction();
            // The row stays in Realm with its JSON and download flag; only isFavorite turns false.
            favorite.setFavorite(false);
            realm.commitTransaction();
        }
    }

    /**
     * Returns false when no row exists, and null for an existing row whose isFavorite is null.
     */
    public Boolean savedInFavorite(String bookId) {
        KFavorite favorite = realm.where(KFavorite.class).equalTo("bookId", bookId).findFirst();
        if (favorite != null) {
            return favorite.getFavorite();
        }
        return false;
    }

    public KFavorite getFavoriteBook(String bookId) {
        // Returns null when no row has this bookId.
        return realm.where(KFavorite.class).equalTo("bookId", bookId).findFirst();
    }

    /**
     * With all true, every favorite is returned and status and isEpub are ignored. Otherwise
     * only favorites matching both are returned.
     */
    public ArrayList<Object> getFavorites(Boolean all, Integer status, Boolean isEpub) {
        ArrayList<Object> res = new ArrayList<>();

        // Rows with isFavorite false are never returned, whatever the value of all.
        RealmResults<KFavorite> results = realm.where(KFavorite.class).equalTo("isFavorite", true).findAll();
        for (KFavorite favorite : results) {
            if (all) {
                res.add(favorite);
            } else {
                if (favorite.getBookStatus() == status && favorite.getEpub() == isEpub) {
                    res.add(favorite);
                }
            }
        }
        return res;
    }

    public ArrayList<Object> getFavoriteEpubs(String bookId) {
        ArrayList<Object> res = new ArrayList<>();

        // Every matching entry is returned, since bookId may repeat.
        RealmResults<KFavorite> results = realm.where(KFavorite.class).equalTo("bookId", bookId).findAll();
        for (KFavorite favorite : results) {
            res.add(favorite);
        }

        return res;
    }

}

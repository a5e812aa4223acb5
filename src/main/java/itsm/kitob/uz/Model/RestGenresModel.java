/*
 * Represents a genre tree node parsed from JSON, with optional counts of e-books and audiobooks
 * and with child genres parsed recursively, and passes it between components as a Parcelable. The
 * same recursion runs when parcelling. writeTypedList writes each child through its own
 * writeToParcel, and the Parcel constructor rebuilds the children with this class's CREATOR.
 */
package itsm.kitob.uz.Model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestGenresModel implements Parcelable {

    private String genreId;
    private Integer countEBook;
    private Integer countABook;
    private String name;
    private String parent;
    private String cover;

    public RestGenresModel(JSONObject jsonObject) {
        // A null object yields a genre with null fields and an empty child list instead of an
        // exception.
        if (jsonObject == null) {
            return;
        }
        try {
            // Logs the full JSON for every genre, including each child as the recursion reaches
            // it.
            Log.d("RESP-GENRE", jsonObject.toString());
            // id, name_uz and parent are required; if one is missing, the rest, including cover,
            // counts and children, is skipped.
            this.setGenreId(jsonObject.getString("id"));
            this.setName(jsonObject.getString("name_uz"));
            this.setParent(jsonObject.getString("parent"));
            if (jsonObject.optString("cover") != null && !jsonObject.isNull("cover")) {
                this.setCover(jsonObject.getString("cover"));
            }
            // The counts are set only when present and not a JSON null, so absent counts stay null
            // rather than 0. A value that getInt cannot convert throws and ends parsing.
            if (!jsonObject.isNull("booksCount")) {
                this.setCountEBook(jsonObject.getInt("booksCount"));
            }
            if (!jsonObject.isNull("audiobooksCount")) {
                this.setCountABook(jsonObject.getInt("audiobooksCount"));
            }
            if (jsonObject.optJSONArray("children") != null && !jsonObject.isNull("children")) {
                JSONArray jsonArray = jsonObject.getJSONArray("children");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each child is parsed with this same constructor, so the tree is as deep as
                    // the JSON. A child with missing keys is still added with partial fields,
                    // because its own constructor catches its error.
                    this.childsArray.add(new RestGenresModel(jsonArray.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {

        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover() {
        return cover;
    }

    /**
     * Initialised before the constructor body runs even though it is declared after the
     * constructor, so the constructor can add to it; it is never null after JSON construction.
     */
    private ArrayList<RestGenresModel> childsArray = new ArrayList<>();

    public ArrayList<RestGenresModel> getChildsArray() {
        return childsArray;
    }

    public Integer getCountABook() {
        return countABook;
    }

    public Integer getCountEBook() {
        return countEBook;
    }

    public String getGenreId() {
        return genreId;
    }

    public String getParent() {
        return parent;
    }

    public void setCountABook(Integer countABook) {
        this.countABook = countABook;
    }

    public void setCountEBook(Integer countEBook) {
        this.countEBook = countEBook;
    }

    public void setGenreId(String genreId) {
        this.genreId = genreId;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the private Parcel constructor: four strings, two counts
        // (absent ones stay null), then the child list.
        try {
            out.writeString(genreId);
            out.writeString(name);
            out.writeString(parent);
            out.writeString(cover);
            out.writeValue(countEBook);
            out.writeValue(countABook);
            out.writeTypedList(childsArray);
        } catch (Exception e) {

        }
    }

    public static final Creator CREATOR = new Creator() {
        public RestGenresModel createFromParcel(Parcel parcel) {
            return new RestGenresModel(parcel);
        }

        public RestGenresModel[] newArray(int size) {
            return new RestGenresModel[size];
        }

    };

    private RestGenresModel(Parcel in) {
        this.genreId = in.readString();
        this.name = in.readString();
        this.parent = in.readString();
        this.cover = in.readString();
        this.countEBook = (Integer) in.readValue(Integer.class.getClassLoader());
        this.countABook = (Integer) in.readValue(Integer.class.getClassLoader());
        // Reading with this class's CREATOR recreates each child through this private constructor,
        // so the whole subtree is restored.
        this.childsArray = in.createTypedArrayList(CREATOR);
    }
}

/*
 * Represents an author parsed from a JSON object, optionally with a trailer listing the author's
 * books, audiobooks and similar authors, and passes it between components as a Parcelable. The
 * JSON constructor reads the scalar fields first and then the trailer arrays. Those arrays become
 * RestBooksModel entries or, for similar authors, further RestAuthorsModel objects built through
 * this same constructor. writeToParcel and the private Parcel constructor share one field order,
 * with the Integer counts and the trailer written as nullable values.
 */
package itsm.kitob.uz.Model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestAuthorsModel implements Parcelable {

    private String name_uz;
    private String lastName_uz;
    private String cover;
    private String authorId;
    private String descr;
    private Integer total;
    private Integer countAudioBooks;
    private Integer countBooks;
    private Trailer trailer;

    public String getLastName_uz() {
        return lastName_uz;
    }

    public void setLastName_uz(String lastName_uz) {
        this.lastName_uz = lastName_uz;
    }

    public void setName_uz(String name_uz) {
        this.name_uz = name_uz;
    }

    /**
     * Every key up to description_uz is required: the first missing one throws, the exception is
     * swallowed, and every later field, including the trailer, stays null. For example, without
     * "count" the author keeps id, name, cover and last name but has no total, description or
     * trailer. countAudioBooks and countBooks are never filled here and remain null.
     */
    public RestAuthorsModel(JSONObject jsonObject) {
        try {
            this.setAuthorId(jsonObject.getString("id"));
            this.setName_uz(jsonObject.getString("name_uz"));
            this.setCover(jsonObject.getString("cover"));
            this.setLastName_uz(jsonObject.getString("lastName_uz"));
            // total comes from the nested object, so {"count": {"total": 12}} gives 12.
            this.setTotal(jsonObject.getJSONObject("count").getInt("total"));
            this.setDescr(jsonObject.getString("description_uz"));
            // optJSONObject yields null when the key is absent or not an object, so the trailer is
            // created only for a real object; otherwise getTrailer returns null.
            if (jsonObject.optJSONObject("trailer") != null && !jsonObject.isNull("trailer")) {
                this.trailer = new Trailer();
                JSONObject jsonObjectTrailer = jsonObject.getJSONObject("trailer");
                // Each of the three arrays is optional and handled separately, and an absent one
                // leaves that trailer list untouched. An element that fails to read stops the
                // remaining elements and arrays, but keeps the entries already added.
                if (jsonObjectTrailer.optJSONArray("booksAuthors") != null && !jsonObjectTrailer.isNull("booksAuthors")) {
                    JSONArray jsonArrayBooks = jsonObjectTrailer.getJSONArray("booksAuthors");
                    for (int p = 0; p < jsonArrayBooks.length(); p++) {
                        this.trailer.getOtherBooks().add(new RestBooksModel(jsonArrayBooks.getJSONObject(p)));
                    }
                }
                if (jsonObjectTrailer.optJSONArray("audiobooksAuthors") != null && !jsonObjectTrailer.isNull("audiobooksAuthors")) {
                    JSONArray jsonArrayAudioBooks = jsonObjectTrailer.getJSONArray("audiobooksAuthors");
                    for (int p = 0; p < jsonArrayAudioBooks.length(); p++) {
                        this.trailer.getOtherAudioBooks().add(new RestBooksModel(jsonArrayAudioBooks.getJSONObject(p)));
                    }
                }
                if (jsonObjectTrailer.optJSONArray("similarAuthors") != null && !jsonObjectTrailer.isNull("similarAuthors")) {
                    JSONArray jsonArrayAuthors = jsonObjectTrailer.getJSONArray("similarAuthors");
                    for (int p = 0; p < jsonArrayAuthors.length(); p++) {
                        // Similar authors recurse into this constructor, so their own trailers are
                        // parsed too, as deep as the JSON nests them.
                        this.trailer.getAuthors().add(new RestAuthorsModel(jsonArrayAuthors.getJSONObject(p)));
                    }
                }
            }
        } catch (JSONException e) {

        }
    }

    public String getName_uz() {
        return name_uz;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setTrailer(Trailer trailer) {
        this.trailer = trailer;
    }

    public Trailer getTrailer() {
        return trailer;
    }

    public Integer getCountAudioBooks() {
        return countAudioBooks;
    }

    public Integer getCountBooks() {
        return countBooks;
    }

    public Integer getTotal() {
        return total;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getDescr() {
        return descr;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setCountAudioBooks(Integer countAudioBooks) {
        this.countAudioBooks = countAudioBooks;
    }

    public void setCountBooks(Integer countBooks) {
        this.countBooks = countBooks;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        try {
            // The write order must match the private Parcel constructor: four strings, descr,
            // three counts (absent ones stay null), then the trailer.
            out.writeString(authorId);
            out.writeString(name_uz);
            out.writeString(lastName_uz);
            out.writeString(cover);
            out.writeString(descr);
            out.writeValue(total);
            out.writeValue(countAudioBooks);
            out.writeValue(countBooks);
            out.writeValue(trailer);
        } catch (Exception e) {

        }
    }

    public static final Creator CREATOR = new Creator() {
        public RestAuthorsModel createFromParcel(Parcel parcel) {
            return new RestAuthorsModel(parcel);
        }

        public RestAuthorsModel[] newArray(int size) {
            return new RestAuthorsModel[size];
        }

    };

    private RestAuthorsModel(Parcel in) {
        this.authorId = in.readString();
        this.name_uz = in.readString();
        this.lastName_uz = in.readString();
        this.cover = in.readString();
        this.descr = in.readString();
        // readValue with Integer's class loader returns null for counts that were null when
        // written, so absent counts stay absent after the round trip.
        this.total = (Integer) in.readValue(Integer.class.getClassLoader());
        this.countAudioBooks = (Integer) in.readValue(Integer.class.getClassLoader());
        this.countBooks = (Integer) in.readValue(Integer.class.getClassLoader());
        this.trailer = (Trailer) in.readValue(Trailer.class.getClassLoader());
    }
}

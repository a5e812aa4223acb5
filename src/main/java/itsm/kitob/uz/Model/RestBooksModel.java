/*
 * Represents a book or audiobook parsed from a JSON object, together with its files, genres, first
 * author and a trailer of related books and reviews, and passes it between components as a
 * Parcelable. The JSON constructor fills the required fields first and then the optional ones. It
 * recurses into RestBooksModel, RestGenresModel, RestAudioFileModel, RestAuthorsModel and
 * RestReviewModel for nested data. writeToParcel and the private Parcel constructor keep one
 * shared order: 23 strings, the genre and audio lists, then the author and the trailer.
 */
package itsm.kitob.uz.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestBooksModel implements Parcelable {

    private String bookId;
    private String name_uz;
    private String name_en;
    private String name_ru;
    private String description_uz;
    private String description_en;
    private String description_ru;
    private String year;
    private String isbn;
    private String created;
    private String updated;
    private String status;
    private String cover;
    private String lang;
    private String pages;
    private String top;
    private String eBook;
    private String audioBook;
    private String rating;
    private String average;
    private String file;
    private String type;
    private String file_format;
    private RestAuthorsModel authorsModel;
    /**
     * Created up front so the JSON constructor can call setters on it without a null check; after
     * parcel reading it holds whatever readValue returned.
     */
    private Trailer trailer = new Trailer();
    /**
     * Both lists start empty, so callers can iterate them when the JSON has no genres or mp3
     * files, and the constructor can add to them directly.
     */
    private ArrayList<RestGenresModel> genresModelArrayList = new ArrayList<>();
    private ArrayList<RestAudioFileModel> audioFileModelArrayList = new ArrayList<>();
    /**
     * Set only through setId; neither constructor touches it and it is not parcelled, so it reads
     * 0 after a parcel round trip.
     */
    private int id;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFile_format() {
        return file_format;
    }

    public void setFile_format(String file_format) {
        this.file_format = file_format;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    /**
     * name_uz, id, rating.average, rating.count, cover and lang are read without guards. A missing
     * one throws, the exception is swallowed, and every later field keeps its default. For
     * example, without "rating" the book has a name and id but no cover, files, genres, author or
     * trailer content. The same catch ends parsing midway through any later step that throws.
     */
    public RestBooksModel(JSONObject jsonObject) {
        try {
            this.setName_uz(jsonObject.getString("name_uz"));
            this.setBookId(jsonObject.getString("id"));
            this.setAverage(jsonObject.getJSONObject("rating").getString("average"));
            // rating holds the vote count taken from rating.count, while average holds
            // rating.average.
            this.setRating(jsonObject.getJSONObject("rating").getString("count"));
            this.setCover(jsonObject.getString("cover"));
            this.setLang(jsonObject.getString("lang"));
            // optString returns an empty string rather than null for a missing key, so the isNull
            // check, true for an absent key or a JSON null, is the one that decides. A null year
            // or page count leaves the field null instead of failing.
            if (jsonObject.optString("pages") != null && !jsonObject.isNull("pages")) {
                this.setPages(jsonObject.getString("pages"));
            }
            if (jsonObject.optString("year") != null && !jsonObject.isNull("year")) {
                this.setYear(jsonObject.getString("year"));
            }
            // The files array is optional; when it is absent, file and file_format stay null and
            // the audio list stays empty.
            if (jsonObject.optJSONArray("files") != null && !jsonObject.isNull("files")) {
                JSONArray jsonArrayFile = jsonObject.getJSONArray("files");
                // Files are scanned in order: a pdf sets file and format and the scan goes on,
                // while an epub sets them and stops. With [pdf A, mp3 B, epub C, mp3 D] the book
                // ends with epub C and one audio entry, B, because D is never reached. With [pdf
                // A, pdf E], E wins.
                for (int i = 0; i < jsonArrayFile.length(); i++) {
                    JSONObject file = jsonArrayFile.getJSONObject(i);
                    if (file.optString("format") != null && !file.isNull("format")) {
                        String f = file.getString("format");
                        if (f.equals("epub")) {
                            this.setFile_format(f);
                            // A file entry without url throws here and ends the whole constructor,
                            // not just this file.
                            this.setFile(file.getString("url"));
                            break;
                        } else if (f.equals("pdf")) {
                            this.setFile_format(f);
                            this.setFile(file.getString("url"));
                        } else if (f.equals("mp3")) {
                            // Each mp3 entry becomes its own RestAudioFileModel, kept in JSON
                            // order; formats other than epub, pdf and mp3 are ignored.
                            this.getAudioFileModelArrayList().add(new RestAudioFileModel(file));
                        }
                    }
                }
            }
            if (jsonObject.optString("description_uz") != null && !jsonObject.isNull("description_uz")) {
                this.setDescription_uz(jsonObject.getString("description_uz"));
            }
            if (jsonObject.optJSONArray("genres") != null && !jsonObject.isNull("genres")) {
                JSONArray jsonArrayGenres = jsonObject.getJSONArray("genres");
                for (int k = 0; k < jsonArrayGenres.length(); k++) {
                    // Each genre is parsed by RestGenresModel, which also recurses into its
                    // children.
                    this.genresModelArrayList.add(new RestGenresModel(jsonArrayGenres.getJSONObject(k)));
                }
            }
            // type is optional and left null when it is absent or a JSON null.
            if (jsonObject.optString("type") != null && !jsonObject.isNull("type")) {
                this.setType(jsonObject.getString("type"));
            }
            if (jsonObject.optJSONArray("authors") != null && !jsonObject.isNull("authors")) {
                JSONArray jsonArrayAuthors = jsonObject.getJSONArray("authors");
                // Only the first author is kept; an empty array leaves authorsModel null.
                if (jsonArrayAuthors.length() > 0) {
                    this.setAuthorsModel(new RestAuthorsModel(jsonArrayAuthors.getJSONObject(0)));
                }
            }
            // Each trailer array is optional and replaces the matching Trailer list with a fresh
            // one. Elements are full book objects parsed recursively, so a nested book's own
            // trailer is parsed as well. The trailer's "authors" array fills otherBooks and its
            // "genres" array fills booksSame.
            if (jsonObject.optJSONObject("trailer") != null && !jsonObject.isNull("trailer")) {
                JSONObject jsonObjectTrailer = jsonObject.getJSONObject("trailer");
                if (jsonObjectTrailer.optJSONArray("otherFormat") != null && !jsonObjectTrailer.isNull("otherFormat")) {
                    JSONArray jsonArrayFormat = jsonObjectTrailer.getJSONArray("otherFormat");
                    ArrayList<RestBooksModel> booksModelList = new ArrayList<>();
                    for (int o = 0; o < jsonArrayFormat.length(); o++) {
                        booksModelList.add(new RestBooksModel(jsonArrayFormat.getJSONObject(o)));
                    }
                    // The list is built completely before it is set, so an element that fails to
                    // read leaves the trailer's previous list in place rather than a partial one.
                    this.trailer.setOtherFormat(booksModelList);
                }
                if (jsonObjectTrailer.optJSONArray("reviews") != null && !jsonObjectTrailer.isNull("reviews")) {
                    JSONArray jsonArrayReviews = jsonObjectTrailer.getJSONArray("reviews");
                    ArrayList<RestReviewModel> reviewModels = new ArrayList<>();
                    for (int o = 0; o < jsonArrayReviews.length(); o++) {
                        // Reviews go through RestReviewModel, while every other array in this
                        // block holds books.
                        reviewModels.add(new RestReviewModel(jsonArrayReviews.getJSONObject(o)));
                    }
                    this.trailer.setReviews(reviewModels);
                }
                if (jsonObjectTrailer.optJSONArray("authors") != null && !jsonObjectTrailer.isNull("authors")) {
                    JSONArray jsonArrayAuthors = jsonObjectTrailer.getJSONArray("authors");
                    ArrayList<RestBooksModel> booksModels = new ArrayList<>();
                    for (int o = 0; o < jsonArrayAuthors.length(); o++) {
                        booksModels.add(new RestBooksModel(jsonArrayAuthors.getJSONObject(o)));
                    }
                    this.trailer.setOtherBooks(booksModels);
                }
                if (jsonObjectTrailer.optJSONArray("otherLangs") != null && !jsonObjectTrailer.isNull("otherLangs")) {
                    JSONArray jsonArrayOtherLangs = jsonObjectTrailer.getJSONArray("otherLangs");
                    ArrayList<RestBooksModel> booksModelList = new ArrayList<>();
                    for (int o = 0; o < jsonArrayOtherLangs.length(); o++) {
                        booksModelList.add(new RestBooksModel(jsonArrayOtherLangs.getJSONObject(o)));
                    }
                    this.trailer.setBooksOtherLangs(booksModelList);
                }
                if (jsonObjectTrailer.optJSONArray("genres") != null && !jsonObjectTrailer.isNull("genres")) {
                    JSONArray jsonArrayGenres = jsonObjectTrailer.getJSONArray("genres");
                    ArrayList<RestBooksModel> booksModels = new ArrayList<>();
                    for (int o = 0; o < jsonArrayGenres.length(); o++) {
                        booksModels.add(new RestBooksModel(jsonArrayGenres.getJSONObject(o)));
                    }
                    this.trailer.setBooksSame(booksModels);
                }
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Null when the JSON had no authors, the authors array was empty, or parsing stopped earlier.
     */
    public RestAuthorsModel getAuthorsModel() {
        return authorsModel;
    }

    /**
     * Reads in writeToParcel's order, which differs from the field declaration order (lang, pages
     * and top come before updated, status and cover). Follow writeToParcel, not the field list,
     * when adding a field.
     */
    private RestBooksModel(Parcel in) {
        this.bookId = in.readString();
        this.name_uz = in.readString();
        this.name_en = in.readString();
        this.name_ru = in.readString();
        this.description_uz = in.readString();
        this.description_en = in.readString();
        this.description_ru = in.readString();
        this.year = in.readString();
        this.isbn = in.readString();
        this.created = in.readString();
        this.lang = in.readString();
        this.pages = in.readString();
        this.top = in.readString();
        this.updated = in.readString();
        this.status = in.readString();
        this.cover = in.readString();
        this.eBook = in.readString();
        this.audioBook = in.readString();
        this.rating = in.readString();
        this.average = in.readString();
        this.file = in.readString();
        this.type = in.readString();
        this.file_format = in.readString();
        // Both lists are typed Parcelable lists and the two objects use readValue, mirroring the
        // write calls one for one.
        this.genresModelArrayList = in.createTypedArrayList(RestGenresModel.CREATOR);
        this.audioFileModelArrayList = in.createTypedArrayList(RestAudioFileModel.CREATOR);
        this.authorsModel = (RestAuthorsModel) in.readValue(RestAuthorsModel.class.getClassLoader());
        this.trailer = (Trailer) in.readValue(Trailer.class.getClassLoader());
    }

    public String getAudioBook() {
        return audioBook;
    }

    /**
     * Returns the live list rather than a copy, so the constructor's mp3 entries and any changes a
     * caller makes land in this object.
     */
    public ArrayList<RestAudioFileModel> getAudioFileModelArrayList() {
        return audioFileModelArrayList;
    }

    public ArrayList<RestGenresModel> getGenresModelArrayList() {
        return genresModelArrayList;
    }

    public String getAverage() {
        return average;
    }

    public String getBookId() {
        return bookId;
    }

    public String getCover() {
        return cover;
    }

    public String getCreated() {
        return created;
    }

    public String getDescription_en() {
        return description_en;
    }

    public String getDescription_ru() {
        return description_ru;
    }

    public String getDescription_uz() {
        return description_uz;
    }

    public String geteBook() {
        return eBook;
    }

    public String getFile() {
        return file;
    }

    public String getIsbn() {
        return isbn;
    }

    public String getLang() {
        return lang;
    }

    public String getName_en() {
        return name_en;
    }

    public String getName_ru() {
        return name_ru;
    }

    public String getName_uz() {
        return name_uz;
    }

    public String getPages() {
        return pages;
    }

    public String getRating() {
        return rating;
    }

    public String getStatus() {
        return status;
    }

    public String getTop() {
        return top;
    }

    public String getType() {
        return type;
    }

    public String getUpdated() {
        return updated;
    }

    public String getYear() {
        return year;
    }

    public Trailer getTrailer() {
        return trailer;
    }

    public void setAudioBook(String audioBook) {
        this.audioBook = audioBook;
    }

    public void setAudioFileModelArrayList(ArrayList<RestAudioFileModel> audioFileModelArrayList) {
        this.audioFileModelArrayList = audioFileModelArrayList;
    }

    public void setAuthorsModel(RestAuthorsModel authorsModel) {
        this.authorsModel = authorsModel;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setDescription_en(String description_en) {
        this.description_en = description_en;
    }

    public void setDescription_ru(String description_ru) {
        this.description_ru = description_ru;
    }

    public void setDescription_uz(String description_uz) {
        this.description_uz = description_uz;
    }

    public void seteBook(String eBook) {
        this.eBook = eBook;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setGenresModelArrayList(ArrayList<RestGenresModel> genresModelArrayList) {
        this.genresModelArrayList = genresModelArrayList;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setName_ru(String name_ru) {
        this.name_ru = name_ru;
    }

    public void setName_uz(String name_uz) {
        this.name_uz = name_uz;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public void setTrailer(Trailer trailer) {
        this.trailer = trailer;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public void setYear(String year) {
        this.year = year;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        try {
            // Any exception here is caught and ignored, and the writes after the one that threw
            // are not made.
            out.writeString(bookId);
            out.writeString(name_uz);
            out.writeString(name_en);
            out.writeString(name_ru);
            out.writeString(description_uz);
            out.writeString(description_en);
            out.writeString(description_ru);
            out.writeString(year);
            out.writeString(isbn);
            out.writeString(created);
            out.writeString(lang);
            out.writeString(pages);
            out.writeString(top);
            out.writeString(updated);
            out.writeString(status);
            out.writeString(cover);
            out.writeString(eBook);
            out.writeString(audioBook);
            out.writeString(rating);
            out.writeString(average);
            out.writeString(file);
            out.writeString(type);
            out.writeString(file_format);
            // Must stay in step with the Parcel constructor: lists via writeTypedList, then
            // authorsModel and trailer via writeValue.
            out.writeTypedList(genresModelArrayList);
            // writeTypedList writes each element through its own writeToParcel, and the reader
            // rebuilds the list with the matching CREATOR.
            out.writeTypedList(audioFileModelArrayList);
            // writeValue accepts a null author, which reads back as null.
            out.writeValue(authorsModel);
            out.writeValue(trailer);
        } catch (Exception e) {

        }
    }

    /**
     * Parcel readers and createTypedArrayList use this to rebuild books through the private Parcel
     * constructor.
     */
    public static final Creator CREATOR = new Creator() {
        public RestBooksModel createFromParcel(Parcel parcel) {
            return new RestBooksModel(parcel);
        }

        public RestBooksModel[] newArray(int size) {
            return new RestBooksModel[size];
        }

    };
}

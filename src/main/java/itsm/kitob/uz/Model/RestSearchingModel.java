/*
 * Splits a search response into three lists: authors, books and audiobooks. Each list is built by
 * handing every array element to its model's JSON constructor. The lists are created before any
 * parsing and the getters return them directly, so after construction they are never null.
 */
package itsm.kitob.uz.Model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestSearchingModel {
    private ArrayList<RestAuthorsModel> authors;
    private ArrayList<RestBooksModel> books;
    private ArrayList<RestBooksModel> audioBooks;

    /**
     * The object must not be null. A missing or non-array key leaves that list empty. A non-object
     * element throws and ends all parsing: with authors[1] bad, authors keeps one entry and books
     * and audioBooks stay empty.
     */
    public RestSearchingModel(JSONObject object) {
        authors = new ArrayList<>();
        books = new ArrayList<>();
        audioBooks = new ArrayList<>();
        try {
            if (object.optJSONArray("authors") != null && !object.isNull("authors")) {
                JSONArray autArray = object.getJSONArray("authors");
                for (int i = 0; i < autArray.length(); i++) {
                    authors.add(new RestAuthorsModel(autArray.getJSONObject(i)));
                }
            }

            if (object.optJSONArray("books") != null && !object.isNull("books")) {
                JSONArray bookArray = object.getJSONArray("books");
                for (int i = 0; i < bookArray.length(); i++) {
                    books.add(new RestBooksModel(bookArray.getJSONObject(i)));
                }
            }

            if (object.optJSONArray("audiobooks") != null && !object.isNull("audiobooks")) {
                JSONArray audioArray = object.getJSONArray("audiobooks");
                for (int i = 0; i < audioArray.length(); i++) {
                    audioBooks.add(new RestBooksModel(audioArray.getJSONObject(i)));
                }
            }
        } catch (JSONException ignored) {

        }
    }

    public ArrayList<RestAuthorsModel> getAuthors() {
        return authors;
    }


    public ArrayList<RestBooksModel> getAudioBooks() {
        return audioBooks;
    }

    public ArrayList<RestBooksModel> getBooks() {
        return books;
    }
}

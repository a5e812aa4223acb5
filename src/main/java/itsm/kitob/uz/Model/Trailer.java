/*
 * Groups the otherFormat, otherBooks, otherAudioBooks, booksSame and booksOtherLangs book lists
 * with the authors and reviews lists. A new Trailer starts with seven empty lists, which callers
 * fill through the getters or replace through the setters. writeToParcel and the Parcel
 * constructor form a pair: the seven lists are written and read in one fixed order. CREATOR
 * rebuilds a Trailer from that stream.
 */
package itsm.kitob.uz.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Related lists shown with a book. They go through a Parcel as typed Parcelable lists.
 */
public class Trailer implements Parcelable {
    private ArrayList<RestBooksModel> otherFormat;
    private ArrayList<RestBooksModel> otherBooks;
    private ArrayList<RestBooksModel> otherAudioBooks;
    private ArrayList<RestBooksModel> booksSame;
    private ArrayList<RestBooksModel> booksOtherLangs;
    private ArrayList<RestAuthorsModel> authors;
    private ArrayList<RestReviewModel> reviews;

    /**
     * Every list starts empty rather than null, so callers can add to it at once. A list becomes
     * null only when a setter is passed null.
     */
    public Trailer() {
        otherFormat = new ArrayList<>();
        otherBooks = new ArrayList<>();
        otherAudioBooks = new ArrayList<>();
        booksSame = new ArrayList<>();
        booksOtherLangs = new ArrayList<>();
        authors = new ArrayList<>();
        reviews = new ArrayList<>();
    }


    /**
     * Getters hand back the live lists, so adding to a returned list changes what writeToParcel
     * later writes.
     */
    public ArrayList<RestAuthorsModel> getAuthors() {
        return authors;
    }

    public ArrayList<RestBooksModel> getBooksOtherLangs() {
        return booksOtherLangs;
    }

    public ArrayList<RestBooksModel> getBooksSame() {
        return booksSame;
    }

    public ArrayList<RestBooksModel> getOtherAudioBooks() {
        return otherAudioBooks;
    }

    public ArrayList<RestBooksModel> getOtherBooks() {
        return otherBooks;
    }

    public ArrayList<RestReviewModel> getReviews() {
        return reviews;
    }

    public ArrayList<RestBooksModel> getOtherFormat() {
        return otherFormat;
    }

    /**
     * Setters keep the caller's list itself, so later changes the caller makes to it show up here
     * too.
     */
    public void setOtherFormat(ArrayList<RestBooksModel> otherFormat) {
        this.otherFormat = otherFormat;
    }

    public void setAuthors(ArrayList<RestAuthorsModel> authors) {
        this.authors = authors;
    }

    public void setBooksOtherLangs(ArrayList<RestBooksModel> booksOtherLangs) {
        this.booksOtherLangs = booksOtherLangs;
    }

    public void setBooksSame(ArrayList<RestBooksModel> booksSame) {
        this.booksSame = booksSame;
    }

    public void setOtherAudioBooks(ArrayList<RestBooksModel> otherAudioBooks) {
        this.otherAudioBooks = otherAudioBooks;
    }

    public void setOtherBooks(ArrayList<RestBooksModel> otherBooks) {
        this.otherBooks = otherBooks;
    }

    public void setReviews(ArrayList<RestReviewModel> reviews) {
        this.reviews = reviews;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeTypedList(otherFormat);
            dest.writeTypedList(otherBooks);
            dest.writeTypedList(otherAudioBooks);
            dest.writeTypedList(booksSame);
            dest.writeTypedList(booksOtherLangs);
            dest.writeTypedList(authors);
            dest.writeTypedList(reviews);
        } catch (Exception ignored) {

        }
    }

    Trailer(Parcel parcel) {
        // Each list is read with its element type's creator, so a reordered list fails or reads
        // garbage at once. A list written as null reads back as null.
        otherFormat = parcel.createTypedArrayList(RestBooksModel.CREATOR);
        otherBooks = parcel.createTypedArrayList(RestBooksModel.CREATOR);
        otherAudioBooks = parcel.createTypedArrayList(RestBooksModel.CREATOR);
        booksSame = parcel.createTypedArrayList(RestBooksModel.CREATOR);
        booksOtherLangs = parcel.createTypedArrayList(RestBooksModel.CREATOR);
        authors = parcel.createTypedArrayList(RestAuthorsModel.CREATOR);
        reviews = parcel.createTypedArrayList(RestReviewModel.CREATOR);
    }

    /**
     * Rebuilds a Trailer from a Parcel through the package-private constructor. newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<Trailer> CREATOR = new Parcelable.Creator<Trailer>() {

        @Override
        public Trailer createFromParcel(Parcel source) {
            return new Trailer(source);
        }

        @Override
        public Trailer[] newArray(int size) {
            return new Trailer[size];
        }
    };
}

/*
 * Holds one review (author name, review text, creation time and rating, all kept as strings),
 * filled either from a JSON object or from a Parcel. The JSON constructor reads four keys. The
 * Parcelable side writes and reads the same four fields, so a review can move between Android
 * components, including inside Trailer's reviews list.
 */
package itsm.kitob.uz.Model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class RestReviewModel implements Parcelable {
    private String name;
    private String review;
    private String created;
    private String rating;

    /**
     * A null object leaves every field null. getString throws on a missing key, so the catch stops
     * at the first gap: with no "rating" key, name is set but rating, review and created stay
     * null.
     */
    public RestReviewModel(JSONObject objReview) {
        if (objReview == null) return;
        try {
            setName(objReview.getString("name"));
            setRating(objReview.getString("rating"));
            setReview(objReview.getString("review"));
            setCreated(objReview.getString("created"));
        } catch (JSONException ex) {
        }
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getRating() {
        return rating;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeString(name);
            dest.writeString(review);
            dest.writeString(created);
            dest.writeString(rating);
        } catch (Exception ignored) {
        }
    }


    /**
     * Reads in the order writeToParcel writes, which is name, review, created, rating. A null
     * string written there reads back as null.
     */
    private RestReviewModel(Parcel parcel) {
        name = parcel.readString();
        review = parcel.readString();
        created = parcel.readString();
        rating = parcel.readString();
    }

    public static final Parcelable.Creator<RestReviewModel> CREATOR = new Parcelable.Creator<RestReviewModel>() {

        @Override
        public RestReviewModel createFromParcel(Parcel source) {
            return new RestReviewModel(source);
        }

        @Override
        public RestReviewModel[] newArray(int size) {
            return new RestReviewModel[size];
        }
    };
}

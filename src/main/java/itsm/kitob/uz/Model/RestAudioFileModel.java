/*
 * Holds one audio file entry (id, format, chapter, url, duration, size) built from a JSON object
 * and carried between Android components as a Parcelable. The JSON constructor fills the six
 * string fields, and writeToParcel and the package-private Parcel constructor, reached through
 * CREATOR, write and read the same six strings in the same order.
 */
package itsm.kitob.uz.Model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class RestAudioFileModel implements Parcelable {

    /**
     * Keys are read one by one and any JSONException is swallowed, so parsing stops at the first
     * missing key. For example, if "format" is absent, fileId is set but format, chapter, url,
     * duration and size stay null, and the object is still returned.
     */
    public RestAudioFileModel(JSONObject jsonObject) {
        try {
            this.setFileId(jsonObject.getString("id"));
            this.setFormat(jsonObject.getString("format"));
            this.setChapter(jsonObject.getString("chapter"));
            this.setUrl(jsonObject.getString("url"));
            this.setDuration(jsonObject.getString("duration"));
            this.setSize(jsonObject.getString("size"));
        } catch (JSONException e) {

        }
    }

    private String fileId;
    private String format;
    private String chapter;
    private String url;
    private String duration;
    private String size;

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getChapter() {
        return chapter;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFormat() {
        return format;
    }

    public String getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        try{
            out.writeString(fileId);
            out.writeString(format);
            out.writeString(chapter);
            out.writeString(url);
            out.writeString(duration);
            out.writeString(size);

        }catch (Exception e){

        }
    }

    /**
     * Parcel readers such as createTypedArrayList call this to rebuild instances; newArray only
     * allocates an empty array of the given size.
     */
    public static final Creator CREATOR = new Creator() {
        public RestAudioFileModel createFromParcel(Parcel parcel) {
            return new RestAudioFileModel(parcel);
        }

        public RestAudioFileModel[] newArray(int size) {
            return new RestAudioFileModel[size];
        }

    };

    /**
     * Reads the strings in exactly the order writeToParcel wrote them; swapping two lines on
     * either side puts values into the wrong fields without any error.
     */
    RestAudioFileModel(Parcel parcel) {
        this.fileId = parcel.readString();
        this.format = parcel.readString();
        this.chapter = parcel.readString();
        this.url = parcel.readString();
        this.duration = parcel.readString();
        this.size = parcel.readString();
    }
}

/*
 * Holds one feedback topic with an id and with names and descriptions in Uzbek, Russian and
 * English, filled only from a JSON object. Unlike the other models, it is not Parcelable.
 */
package itsm.kitob.uz.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class RestFeedbackThemeModel {

    /**
     * Kept as the string getString produces, even when the JSON value is a number.
     */
    private String id;
    private String name_uz;
    private String name_ru;
    private String name_en;
    private String description_uz;
    private String description_ru;
    private String description_en;

    /**
     * All seven keys are required and read in order. The first missing one throws, the exception
     * is ignored, and that field and every later one stay null. For example, without name_en the
     * topic keeps id, name_uz and name_ru but has no English name and no descriptions.
     */
    public RestFeedbackThemeModel(JSONObject jsonObject) {
        try {
            this.setId(jsonObject.getString("id"));
            this.setName_uz(jsonObject.getString("name_uz"));
            this.setName_ru(jsonObject.getString("name_ru"));
            this.setName_en(jsonObject.getString("name_en"));
            this.setDescription_uz(jsonObject.getString("description_uz"));
            this.setDescription_ru(jsonObject.getString("description_ru"));
            this.setDescription_en(jsonObject.getString("description_en"));

        } catch (JSONException ignored) {
        }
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

    public String getId() {
        return id;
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

    public void setDescription_en(String description_en) {
        this.description_en = description_en;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public void setDescription_ru(String description_ru) {
        this.description_ru = description_ru;
    }

    public void setName_uz(String name_uz) {
        this.name_uz = name_uz;
    }

    public void setDescription_uz(String description_uz) {
        this.description_uz = description_uz;
    }

    public void setName_ru(String name_ru) {
        this.name_ru = name_ru;
    }

}

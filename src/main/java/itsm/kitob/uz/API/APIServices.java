/*
 * Declares the Retrofit endpoints the app calls. Every method returns a call with a raw
 * ResponseBody, which callers enqueue and parse as JSON themselves. Methods with a fixed path
 * resolve against the base URL of the Retrofit instance that created the proxy. The @Url methods
 * instead take a path or URL built by the caller, so query strings such as trailers, limits and
 * offsets are written at the call site. All methods except the two download methods send the key
 * in an x-api-key header.
 */
package itsm.kitob.uz.API;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface APIServices {
    @GET("books/genres")
    Call<ResponseBody> getBooksGenre(@Header("x-api-key") String key);
    @GET("genres")
    Call<ResponseBody> getGenres(@Header("x-api-key") String key);
    @GET("audiobooks/genres")
    Call<ResponseBody> getAudioBooksGenre(@Header("x-api-key") String key);
    @GET
    Call<ResponseBody> getBooks(@Url String url, @Header("x-api-key") String key);
    @GET
    Call<ResponseBody> getAuthorInfo(@Url String url, @Header("x-api-key") String key);
    @GET
    Call<ResponseBody> getAudioBooks(@Url String url, @Header("x-api-key") String key);
    @GET
    Call<ResponseBody> getAllBooksByFilter(@Url String url, @Header("x-api-key") String key);
    @GET
    Call<ResponseBody> getSearchItems(@Url String url, @Header("x-api-key") String key);
    @GET("topSearch")
    Call<ResponseBody> getPopularRequest(@Header("x-api-key") String key);
    @GET("helps")
    Call<ResponseBody> getAboutApp(@Header("x-api-key") String key);
    @GET("feedbacks/themes")
    Call<ResponseBody> getFeedbackThemes(@Header("x-api-key") String key);
    /**
     * Sent as a multipart form. Each RequestBody becomes one part named by its bracketed
     * feedbacks[...] field, so callers must wrap plain strings into RequestBody first.
     */
    @Multipart
    @POST("feedbacks")
    Call<ResponseBody> postFeedback(@Header("x-api-key") String key,
                                    @Part("feedbacks[theme]") RequestBody theme,
                                    @Part("feedbacks[name]") RequestBody name,
                                    @Part("feedbacks[email]") RequestBody email,
                                    @Part("feedbacks[message]") RequestBody message);

    /**
     * Same multipart shape as postFeedback, but the caller supplies the endpoint path, and rating
     * travels as a text part rather than a number.
     */
    @Multipart
    @POST
    Call<ResponseBody> postBookReview(@Url String url, @Header("x-api-key") String key,
                                     @Part("reviews[books_id]") RequestBody booksId,
                                     @Part("reviews[name]") RequestBody name,
                                     @Part("reviews[review]") RequestBody review,
                                     @Part("reviews[email]") RequestBody email,
                                     @Part("reviews[rating]") RequestBody rating);

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);

    @GET
    Call<ResponseBody> downloadFileWithDynamicUrl(@Url String fileUrl);

    @GET("allbooks/count")
    Call<ResponseBody> getBooksCount(@Header("x-api-key") String key);

    @GET
    Call<ResponseBody> getBooksInfo(@Url String url, @Header("x-api-key") String key);
    @GET
    Call<ResponseBody> getTopBooks(@Url String url, @Header("x-api-key") String key);
}

/*
 * Shows the genres for either e-books or audiobooks and routes a tap on a genre to the next
 * screen. All setup runs in onResume, so each return to this screen rebuilds the adapter and
 * fetches the genres again. The intent extras "fromGenres", "isEpub" and "count_ebook" decide the
 * heading, the book count shown and what is passed onward. A genre with no books of either kind
 * only shows a toast. A genre without children opens FilterGenresActivity, and one with children
 * opens SCLibraryActivity with its children list.
 */
package itsm.kitob.uz.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import itsm.kitob.uz.Adapters.GenreAdapter;
import itsm.kitob.uz.Model.RestGenresModel;
import itsm.kitob.uz.R;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryLibraryActivity extends BaseActivity {
    RecyclerView genresRecyclerView;
    GenreAdapter genreAdapter;
    /**
     * Read from the intent and passed on unchanged as "fromGenres". FilterGenresActivity treats 0
     * as all kinds, 1 as e-books and any other value as audiobooks.
     */
    private int fromGenre = 0;
    /**
     * Boxed. It stays null until onResume reads "isEpub", with false as the default.
     */
    private Boolean isEBook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_library);
        showBackButton(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();

        TextView titleTxt = findViewById(R.id.st_tv);
        TextView booksCountTxt = findViewById(R.id.books_count_tv);
        ImageView coverImageView = findViewById(R.id.cover_imageview);

        genresRecyclerView = findViewById(R.id.genre_rv);
        genresRecyclerView.setLayoutManager(getVerticalLayoutManager());
        // A new adapter is created on every resume, so the list is refetched and replaced rather
        // than kept.
        genreAdapter = new GenreAdapter();
        // The request starts before isEBook is read below. This works because the Retrofit
        // callback runs later on the main thread, after onResume has finished.
        getGenres();
        genresRecyclerView.setAdapter(genreAdapter);

        fromGenre = intent.getIntExtra("fromGenres",0);
        isEBook = intent.getBooleanExtra("isEpub", false);
        // This one string is used as the count for both kinds. The concat below needs it to be
        // non-null.
        String count = intent.getStringExtra("count_ebook");

        genreAdapter.setOnItemClickListener((dataModel, view) -> {

            // Zero books of both kinds means there is nothing to open, so the tap only shows a
            // toast.
            if (dataModel.getCountABook()==0 && dataModel.getCountEBook()==0) {
                Toast.makeText(this, "Yaqin kunlarda ushbu bo'limda kitoblar paydo bo'ladi.", Toast.LENGTH_LONG).show();
            }else {
                // A genre with no children is a leaf and goes straight to its book list. Any other
                // genre goes to the subgenre screen.
                if(dataModel.getChildsArray().size() == 0){
                    Intent genreIntent = new Intent(CategoryLibraryActivity.this, FilterGenresActivity.class);
                    genreIntent.putExtra("categoryName", dataModel.getName() );
                    genreIntent.putExtra("genreId", dataModel.getGenreId());
                    genreIntent.putExtra("fromGenres", fromGenre);

                    startActivity(genreIntent);
                }else {
                    Intent scLibraryIntent = new Intent(CategoryLibraryActivity.this, SCLibraryActivity.class);
                    scLibraryIntent.putExtra("categoryName", dataModel.getName() );
                    scLibraryIntent.putExtra("genreId", dataModel.getGenreId());
                    scLibraryIntent.putExtra("cover", dataModel.getCover());
                    scLibraryIntent.putExtra("isEBook", isEBook);
                    scLibraryIntent.putExtra("fromGenres", fromGenre);
                    // Only the count for the current kind is forwarded. For example, with isEBook
                    // true and a genre holding 12 e-books and 5 audiobooks, 12 is sent.
                    scLibraryIntent.putExtra("count_all_books",isEBook ? dataModel.getCountEBook() : dataModel.getCountABook());

                    scLibraryIntent.putParcelableArrayListExtra("childs",dataModel.getChildsArray());
                    startActivity(scLibraryIntent);
                }
            }
        });
        // The heading, count suffix and cover icon all follow isEBook.
        titleTxt.setText(getResources().getText(isEBook ? R.string.books : R.string.audioBooks));
        booksCountTxt.setText(count.concat(isEBook ? " kitob" : " audiokitob"));
        coverImageView.setImageResource(isEBook ? R.drawable.book_cat_icon : R.drawable.sound_cat_icon);
    }

    /**
     * Shows the overlay, then requests all genres using the key stored in resources. The overlay
     * is dismissed on every path: success, a non-200 status, a parse error or a network failure.
     */
    private void getGenres() {
        showProgressDialog();
        apiServices.getGenres(getString(R.string.X_API_KEY))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // Any other status leaves the adapter empty and shows no message.
                            if (response.code() == 200) {
                                ArrayList<RestGenresModel> jsonObjects = new ArrayList<>();
                                JSONArray jArray = new JSONArray(response.body().string());
                                for (int i = 0; i < jArray.length(); i++) {
                                    jsonObjects.add(new RestGenresModel(jArray.getJSONObject(i)));
                                }
                                // The kind goes in as 1 for e-books and 2 for audiobooks. It is
                                // set before the list so the adapter already has it when it binds
                                // items.
                                genreAdapter.setGenreType(false, isEBook ? 1 : 2);
                                genreAdapter.setArrayList(jsonObjects);

                            }
                            hideProgressDialog();
                        } catch (Throwable t) {
                            t.printStackTrace();
                            hideProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        hideProgressDialog();
                        Toast.makeText(CategoryLibraryActivity.this, "Internet ulanmagan", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}

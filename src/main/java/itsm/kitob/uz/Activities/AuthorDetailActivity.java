/*
 * Shows one author. The summary model passed in the intent fills the name and portrait
 * immediately. getAuthorInfo then fetches the full record, with related books, audiobooks and
 * similar authors, and fills three horizontal lists. Sections with no items are hidden, and the
 * description collapses to five lines behind a toggle once its rendered line count is known.
 * Tapping an item opens the book detail screen or another author screen, and each count label
 * opens ResultActivity with the same author URL. currentAuthor is set only by a successful
 * response and is what the share menu reads.
 */
package itsm.kitob.uz.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import itsm.kitob.uz.Adapters.AuthorListAdapter;
import itsm.kitob.uz.Adapters.MainABookAdapter;
import itsm.kitob.uz.Adapters.MainEBookAdapter;
import itsm.kitob.uz.Model.RestAuthorsModel;
import itsm.kitob.uz.R;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthorDetailActivity extends BaseActivity {

    private RecyclerView authorsRecyclerView, audioBooksRecyclerView, booksRecyclerView;
    private ImageView coverImageView;
    private RelativeLayout mainLayout;
    private TextView nameTextView, descrTextView, allBooksTV, allAudioBooksTV, allAuthorsTV;
    private Button showMoreButton;
    private LinearLayout authors_layout, audibooks_layout, books_layout;

    /**
     * Stays null until getAuthorInfo receives a 200 response; the share action takes the author's
     * name from it.
     */
    private RestAuthorsModel currentAuthor;

    private MainEBookAdapter mainEBookAdapter;
    private MainABookAdapter mainABookAdapter;
    private AuthorListAdapter authorListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author_detail);

        showBackButton(true);
        Intent intent = getIntent();

        mainLayout = findViewById(R.id.main_layout);
        showMoreButton = findViewById(R.id.show_more);
        descrTextView = findViewById(R.id.about_author);
        nameTextView = findViewById(R.id.author_name_text_view);
        coverImageView = findViewById(R.id.author_imageView);

        books_layout = findViewById(R.id.books_layout);
        audibooks_layout = findViewById(R.id.audibooks_layout);
        authors_layout = findViewById(R.id.authors_layout);

        allBooksTV = findViewById(R.id.allBooksTV);
        allAudioBooksTV = findViewById(R.id.allAudioBooksTV);
        allAuthorsTV = findViewById(R.id.allAuthorsTV);

        booksRecyclerView = findViewById(R.id.booksRecyclerView);
        audioBooksRecyclerView = findViewById(R.id.audioBooksRecyclerView);
        authorsRecyclerView = findViewById(R.id.authorsRecyclerView);

        booksRecyclerView.setLayoutManager(getHorizontalLayoutManager());
        audioBooksRecyclerView.setLayoutManager(getHorizontalLayoutManager());
        authorsRecyclerView.setLayoutManager(getHorizontalLayoutManager());

        mainEBookAdapter = new MainEBookAdapter();
        booksRecyclerView.setAdapter(mainEBookAdapter);

        mainABookAdapter = new MainABookAdapter();
        audioBooksRecyclerView.setAdapter(mainABookAdapter);

        authorListAdapter = new AuthorListAdapter();
        authorsRecyclerView.setAdapter(authorListAdapter);

        // Required extra: a RestAuthorsModel parcel under "author-info". The author list click
        // handler below sets it the same way when opening another author.
        RestAuthorsModel authorsModel = intent.getParcelableExtra("author-info");

        // With no cover URL the image view keeps its layout default; otherwise Glide loads the
        // image asynchronously and crops it to a circle.
        if (authorsModel.getCover() != null) {
            Glide.with(this).load(authorsModel.getCover()).apply(RequestOptions.circleCropTransform()).into(coverImageView);
        }
        nameTextView.setText(authorsModel.getName_uz().concat(" ").concat(authorsModel.getLastName_uz()));
        // The trailer query asks the server to embed the related lists in the author response, and
        // limit=10000 with offset 0 asks for them in one page. The counts shown later are
        // therefore plain list sizes. For author id 42 the URL becomes "authors/42/?trailer=...",
        // and the three count labels reuse this same string.
        String urlAuthor = "authors/".concat(authorsModel.getAuthorId()).concat("/?trailer=similarAuthors,audiobooksAuthors,booksAuthors,books,issuers&limit=10000&offset=0");
        getAuthorInfo(urlAuthor);

        showMoreButton.setOnClickListener(view -> {
            // A maxLines of exactly 5 is treated as collapsed and any other value as expanded, so
            // each tap switches between 5 and Integer.MAX_VALUE.
            if (descrTextView.getMaxLines() == 5) {
                descrTextView.setMaxLines(Integer.MAX_VALUE);
                showMoreButton.setText(getResources().getText(R.string.show_less));
            } else {
                descrTextView.setMaxLines(5);
                showMoreButton.setText(getResources().getText(R.string.show_more));
            }
        });

        // The bookType extra tells DetailBooksActivity what kind of item the id refers to: "audio"
        // here, "epub" for the e-book list below.
        mainABookAdapter.setOnItemClickListener((model, view) -> {
            Intent bookIntent = new Intent(this, DetailBooksActivity.class);
            bookIntent.putExtra("bookId", model.getBookId());
            bookIntent.putExtra("bookType", "audio");
            startActivity(bookIntent);
        });

        mainEBookAdapter.setOnItemClickListener((model, view) -> {
            Intent bookIntent = new Intent(this, DetailBooksActivity.class);
            bookIntent.putExtra("bookId", model.getBookId());
            bookIntent.putExtra("bookType", "epub");
            startActivity(bookIntent);
        });

        // Passes the tapped model under the same "author-info" key that onCreate reads, so the new
        // screen shows that author at once and then fetches its details.
        authorListAdapter.setOnItemClickListener(model -> {
            Intent authorIntent = new Intent(this, AuthorDetailActivity.class);
            authorIntent.putExtra("author-info", model);
            startActivity(authorIntent);
        });

        // sitem is empty and result-type differs per label: 0 from the books label, 1 from the
        // audiobooks label, 2 from the authors label. All three send the same author URL.
        allBooksTV.setOnClickListener(view -> {
            Intent resultIntent = new Intent(AuthorDetailActivity.this, ResultActivity.class);
            resultIntent.putExtra("sitem", "");
            resultIntent.putExtra("result-type", 0);
            resultIntent.putExtra("urlString", urlAuthor);
            startActivity(resultIntent);
        });

        allAudioBooksTV.setOnClickListener(view -> {
            Intent resultIntent = new Intent(AuthorDetailActivity.this, ResultActivity.class);
            resultIntent.putExtra("sitem", "");
            resultIntent.putExtra("result-type", 1);
            resultIntent.putExtra("urlString", urlAuthor);
            startActivity(resultIntent);
        });

        allAuthorsTV.setOnClickListener(view -> {
            Intent resultIntent = new Intent(AuthorDetailActivity.this, ResultActivity.class);
            resultIntent.putExtra("sitem", "");
            resultIntent.putExtra("result-type", 2);
            resultIntent.putExtra("urlString", urlAuthor);
            startActivity(resultIntent);
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share) {
            try {
                // Sharing reuses the bitmap Glide drew into the view. If the drawable is not a
                // BitmapDrawable, the cast throws and the catch below only logs it.
                Bitmap bitmap = ((BitmapDrawable) coverImageView.getDrawable()).getBitmap();

                // The bitmap is written into the shared MediaStore to get a content Uri that
                // another app can read, which insertImage returns as a string.
                Uri uri = Uri.parse( MediaStore.Images.Media.insertImage( getContentResolver(), bitmap, "title", null));

                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                // Reads currentAuthor, so sharing works only after getAuthorInfo has succeeded;
                // before that, the exception goes to the catch below.
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, currentAuthor.getName_uz().concat(" ").concat(currentAuthor.getLastName_uz()));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://bookstore.example");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sharingIntent.setType("image/*");
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(sharingIntent, "Share Via"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The share case also falls through to this superclass call, which decides the returned
        // value.
        return super.onOptionsItemSelected(item);
    }

    private void getAuthorInfo(String urlAuthor) {
        showProgressDialog();
        apiServices.getAuthorInfo(urlAuthor, getString(R.string.X_API_KEY)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    hideProgressDialog();
                    // mainLayout is made visible only on this path, so a non-200 reply leaves the
                    // detail content unshown.
                    if (response.code() == 200) {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        currentAuthor = new RestAuthorsModel(jsonObject);

                        descrTextView.setText(currentAuthor.getDescr());

                        // getTrailer() holds the lists embedded by the trailer query. The same
                        // list sizes feed the count labels and the hide checks below; for example,
                        // 3 books gives "3" followed by the book suffix.
                        mainEBookAdapter.setData(currentAuthor.getTrailer().getOtherBooks());
                        mainABookAdapter.setArrayList(currentAuthor.getTrailer().getOtherAudioBooks());
                        authorListAdapter.setAuthorsModelArrayList(currentAuthor.getTrailer().getAuthors());

                        allBooksTV.setText(String.valueOf(currentAuthor.getTrailer().getOtherBooks().size()).concat(" ta kitob"));
                        allAudioBooksTV.setText(String.valueOf(currentAuthor.getTrailer().getOtherAudioBooks().size()).concat(" ta audiokitob"));
                        allAuthorsTV.setText(String.valueOf(currentAuthor.getTrailer().getAuthors().size()).concat(" ta muallif"));

                        // An empty list hides its whole section layout rather than showing a zero
                        // count.
                        if (currentAuthor.getTrailer().getOtherBooks().size() == 0) {
                            books_layout.setVisibility(View.GONE);
                        }

                        if (currentAuthor.getTrailer().getOtherAudioBooks().size() == 0) {
                            audibooks_layout.setVisibility(View.GONE);
                        }

                        if (currentAuthor.getTrailer().getAuthors().size() == 0) {
                            authors_layout.setVisibility(View.GONE);
                        }

                        // Line count is only known after layout, so decide on "show more" then
                        descrTextView.post(() -> {
                            // Text of up to the collapsed 5 lines fits already, so the toggle is
                            // hidden.
                            if (descrTextView.getLineCount() <= 5) {
                                showMoreButton.setVisibility(View.GONE);
                            } else {
                                showMoreButton.setVisibility(View.VISIBLE);
                            }
                        });

                        mainLayout.setVisibility(View.VISIBLE);
                    }
                    hideProgressDialog();
                } catch (Throwable throwable) {
                    // A JSON or model parsing error is only logged. The progress dialog was
                    // already closed at the top of this callback, so the screen simply stays as it
                    // was.
                    throwable.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressDialog();
                Toast.makeText(AuthorDetailActivity.this, "Internet ulanmagan", Toast.LENGTH_SHORT).show();
            }
        });
    }

}

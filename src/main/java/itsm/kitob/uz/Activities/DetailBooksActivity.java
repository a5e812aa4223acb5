/*
 * Shows one e-book or audiobook by id. It fetches the book's JSON from the server, or rebuilds it
 * from the copy saved in Realm when offline, and fills the cover, description, ratings, reviews
 * and related-book lists. onCreate first reads the last-played book from shared preferences and
 * then lets the intent's bookId and bookType override it. It finds the views in initData and wires
 * the clicks in setListeners before any book is loaded, so most listeners rely on currentBook
 * being set later by the code that loads the book. The read/listen button opens a local epub or
 * PDF, or downloads it through downloadFile and writeResponseBodyToDisk; for audio it starts
 * MusicService, or asks to download every track through BackgroundNotificationService, whose
 * progress broadcasts come back to mBroadcastReceiver. A handler loop started in onResume
 * refreshes the now-playing card every 500 ms, and onDestroy undoes the service binding, the
 * receiver, the loop and the Realm instance.
 */
package itsm.kitob.uz.Activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import io.realm.Realm;

import itsm.kitob.uz.API.RetroClient;
import itsm.kitob.uz.Adapters.MainABookAdapter;
import itsm.kitob.uz.Adapters.MainEBookAdapter;
import itsm.kitob.uz.Adapters.ReviewAdapter;
import itsm.kitob.uz.Adapters.TagAdapter;
import itsm.kitob.uz.EpubReader.Activities.ReaderActivity;
import itsm.kitob.uz.Model.RestAudioFileModel;
import itsm.kitob.uz.Model.RestBooksModel;
import itsm.kitob.uz.R;
import itsm.kitob.uz.Realm.EpubData;
import itsm.kitob.uz.Realm.KFavorite;
import itsm.kitob.uz.Realm.RealmHelper;
import itsm.kitob.uz.SupportingFiles.BackgroundNotificationService;
import itsm.kitob.uz.SupportingFiles.BookStatusDialog;
import itsm.kitob.uz.SupportingFiles.Constants;
import itsm.kitob.uz.SupportingFiles.MusicService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener only for the three now-playing views wired at the end of
 * initData; every other click handler is a lambda.
 */
public class DetailBooksActivity extends BaseActivity implements View.OnClickListener {
    private TextView bookNameTextView, authorNameTextView, audio_lang_tv, lang_tv, otherBooksAuthor, otherBooksCount, pagesTextView, sameBooksTextView;
    private ImageView headerImageView,bookImage,statusImage,authorImageView;
    private TextView bookDescription, rateCountTextView, bookNameTV, bookAuthorNameTV, ratingCountTextView, reviewCountTV;
    /**
     * Five star icons, added by initData in order start1 to start5, so index i is star i + 1;
     * setBookInfo lights the first (int) average of them.
     */
    private ArrayList<ImageView> stars = new ArrayList<ImageView>();
    private Button showMoreButton, add_btn, readListenButton, play;
    private RelativeLayout mainLayout,reviewLayout,coverLayout,coverAudioLayout;
    private MainABookAdapter mainABookAdapter,sameAudioBooksAdapter,otherLangAudioBooksAdapter;
    private RecyclerView otherBooksRecyclerView, sameBooksRecyclerView,otherLangBooksRecyclerView;
    private LinearLayout otherBooksLayout, sameBooksLayout, otherLangBooksLayout, authorLayout;
    private MainEBookAdapter otherLangBooksAdapter;
    private RatingBar ratingBar;
    private MusicService musicService;
    private ReviewAdapter reviewAdapter;
    /**
     * bookType holds the server path segment "books" or "audiobooks", not the intent's raw value.
     * Both fields start from preferences in loadData and are written back by saveData when audio
     * playback or a track download begins.
     */
    private String bookType,bookId;
    private CardView playingCard;
    private MainEBookAdapter mainEBookAdapter, sameBooksAdapter;
    private TagAdapter tagAdapter;
    /**
     * Null until getBookInfo's callback or the offline branch of onCreate parses a book; the
     * listeners set in setListeners read it without a null check.
     */
    private RestBooksModel currentBook;
    /**
     * True unless onCreate takes the audio branch; it picks the e-book or audio adapters, the list
     * labels, the genre filter flag and what the read/listen button does.
     */
    private Boolean isEBook = true;
    /**
     * One EpubData object reused for every epub opened from this screen; its id, path and name are
     * overwritten inside a Realm transaction before RealmHelper.saveEpub stores it.
     */
    private EpubData epubData;
    private ImageView coverImageView;
    /**
     * Opened in initData and closed in onDestroy; here it only wraps the EpubData setters in a
     * transaction.
     */
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_books);
        try {
            showBackButton(true);

            // last opened book from shared preferences
            loadData();
            // arguments from the intent
            Intent intent = getIntent();
            // getExtras() returns null when the intent carries no extras. The resulting exception
            // is only logged, so bookId and bookType keep the values loadData read from
            // preferences.
            try {
                // Any type other than "epub" maps to the "audiobooks" path segment, and so does
                // the empty default; this includes the "audio" value sent by the audio adapters'
                // click listener.
                bookType = intent.getExtras().getString("bookType","").equals("epub") ? "books" : "audiobooks";
                bookId = intent.getExtras().getString("bookId","");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // initData must run before the branch below, which uses readListenButton, statusImage
            // and the cover layouts it finds; setListeners must follow it because it attaches
            // listeners to those views.
            initData();
            setListeners();

            // show the cover layout matching the book type
            if(bookType.equals("books")) {
                // Each type has its own cover view inside its own layout. coverImageView keeps the
                // visible one, so setBookInfo loads into it and the share action reads from it.
                coverImageView = findViewById(R.id.cover_imageview);
                coverAudioLayout.setVisibility(View.GONE);
                coverLayout.setVisibility(View.VISIBLE);
                readListenButton.setText(R.string.Read);
                statusImage.setVisibility(View.INVISIBLE);
                // A saved record with status 2 or 3 swaps in the ReadingContinue or ReadingRest
                // label; any other status, or no record, leaves the plain Read label.
                if(RealmHelper.getInstance().getFavoriteBook(bookId) != null){
                    KFavorite kFavorite = RealmHelper.getInstance().getFavoriteBook(bookId);
                    if(kFavorite.getBookStatus() == 2){
                        readListenButton.setText(R.string.ReadingContinue);
                    } else if(kFavorite.getBookStatus() == 3){
                        readListenButton.setText(R.string.ReadingRest);
                    }
                }
            } else {
                // From here on the screen behaves as an audiobook screen; setBookInfo and the
                // listeners test isEBook rather than bookType.
                isEBook = false;
                coverImageView = findViewById(R.id.cover_audioImageview);
                coverAudioLayout.setVisibility(View.VISIBLE);
                coverLayout.setVisibility(View.GONE);
                // setMargins takes pixels, so the top margin of 95 is not scaled by screen
                // density; the other three margins are kept unchanged.
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) bookNameTextView.getLayoutParams();
                marginLayoutParams.setMargins(marginLayoutParams.leftMargin,95,marginLayoutParams.rightMargin,marginLayoutParams.bottomMargin
                );
                readListenButton.setText(R.string.Listen);
                statusImage.setImageResource(R.drawable.sound_icon);
                if(RealmHelper.getInstance().getFavoriteBook(bookId) != null){
                    KFavorite kFavorite = RealmHelper.getInstance().getFavoriteBook(bookId);
                    if(kFavorite.getBookStatus() == 2){
                        readListenButton.setText(R.string.ListeningContinue);
                    } else if(kFavorite.getBookStatus() == 3){
                        readListenButton.setText(R.string.ListeningRest);
                    }
                }
            }
            // Clips the cover image to the view's outline, so a rounded background shape on the
            // view also rounds the picture.
            coverImageView.setClipToOutline(true);
        } catch (Exception e) {
            // Any failure in setup ends onCreate here, so the book is never requested.
            e.printStackTrace();
            return;
        }
        // load the book from the server, or from the saved copy when offline
        try {
            // Without a default, this is null when the intent has no bookId, and then the whole
            // load step is skipped; when the intent has no extras at all, the exception is dropped
            // by the outer catch.
            String id = getIntent().getExtras().getString("bookId");
            if ( id != null) {
                if (bookId == null) {
                    KFavorite kFavorite = RealmHelper.getInstance().getFavoriteBook(bookId);
                    try {
                        mainLayout.setVisibility(View.VISIBLE);
                        // The saved record holds the raw JSON that setFavorite stored after an
                        // earlier fetch, so the screen can be rebuilt without network; setFavorite
                        // is then called again with status 1.
                        JSONObject jsonObject = new JSONObject(kFavorite.getJsonString());
                        currentBook = new RestBooksModel(jsonObject);
                        setBookInfo();
                        setFavorite(jsonObject.toString(), false, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    KFavorite kFavorite = RealmHelper.getInstance().getFavoriteBook(bookId);
                    // Online, the server copy is always fetched even if a saved record exists; the
                    // saved record is used only when there is no network.
                    if (isNetworkAvailable()) {
                        // Example: bookType "books" and id 42 give
                        // "books/42/?trailer=authors,genres,otherLangs,reviews,otherFormat&limit=100&offset=0",
                        // the path handed to getBooksInfo.
                        getBookInfo(bookType.concat("/").concat(bookId).concat("/?trailer=authors,genres,otherLangs,reviews,otherFormat&limit=100&offset=0"));
                    } else {
                        // Offline with no saved record, the screen stays without data and only the
                        // network toast is shown.
                        if (kFavorite == null) {
                            Toast.makeText(this, "Internet ulanmagan", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                mainLayout.setVisibility(View.VISIBLE);
                                JSONObject jsonObject = new JSONObject(kFavorite.getJsonString());
                                currentBook = new RestBooksModel(jsonObject);
                                setBookInfo();
                                setFavorite(jsonObject.toString(), false, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored){

        }
    }

    /**
     * Starts and binds MusicService, opens Realm, finds every view and creates all adapters. The
     * related-book adapters are attached to their lists later, in setBookInfo, once isEBook
     * decides which kind fits.
     */
    private void initData() {
        bindServiceConnection();
        // Placeholder instance; onServiceConnected replaces it with the bound service, and
        // onServiceDisconnected sets it to null.
        musicService = new MusicService();
        epubData = new EpubData();
        // Realm.init has to run before getDefaultInstance, or the default instance cannot be
        // opened.
        Realm.init(this);
        realm = Realm.getDefaultInstance();
        add_btn = findViewById(R.id.add_btn);
        mainLayout = findViewById(R.id.main_layout);
        headerImageView = findViewById(R.id.header_imageview);
        bookNameTextView = findViewById(R.id.book_name);
        authorNameTextView = findViewById(R.id.author_name);
        bookDescription = findViewById(R.id.book_description);
        final RecyclerView tagsRecyclerView = findViewById(R.id.tag_gridView);
        showMoreButton = findViewById(R.id.show_more);
         reviewLayout = findViewById(R.id.review_layout);
        RecyclerView reviewRecyclerView = findViewById(R.id.review_recyleView);
        reviewCountTV = findViewById(R.id.review_count_tv);
        authorImageView = findViewById(R.id.author_imageView);
        otherBooksLayout = findViewById(R.id.otherBooks_layout);
        otherBooksAuthor = findViewById(R.id.authorNameTextView);
        otherBooksCount = findViewById(R.id.authorBooksCount);
        otherBooksRecyclerView = findViewById(R.id.otherBooksRecyclerView);
        sameBooksLayout = findViewById(R.id.sameBooks_layout);
        sameBooksRecyclerView = findViewById(R.id.sameBooksRecyclerView);
        otherLangBooksLayout = findViewById(R.id.otherLangBooks_layout);
        authorLayout = findViewById(R.id.layout_author);
        otherLangBooksRecyclerView = findViewById(R.id.otherLangBookRecyclerView);
        sameBooksTextView = findViewById(R.id.sameBooksTextView);
         coverLayout = findViewById(R.id.cover_layout);
         coverAudioLayout = findViewById(R.id.cover_audio_layout);
         readListenButton = findViewById(R.id.rl_button);
        ratingCountTextView = findViewById(R.id.rating_count);
        rateCountTextView = findViewById(R.id.rate_count);
        pagesTextView = findViewById(R.id.pagesTextView);
        audio_lang_tv = findViewById(R.id.audio_lang_tv);
        lang_tv = findViewById(R.id.lang_tv);
        stars.add(findViewById(R.id.start1));
        stars.add(findViewById(R.id.start2));
        stars.add(findViewById(R.id.start3));
        stars.add(findViewById(R.id.start4));
        stars.add(findViewById(R.id.start5));
        ratingBar = findViewById(R.id.rating_bar);
        bookNameTV = findViewById(R.id.book_name_tv);
        bookAuthorNameTV = findViewById(R.id.book_author_name_tv);
        bookImage = findViewById(R.id.book_image);
        statusImage = findViewById(R.id.status_image);
        // All three related-book lists scroll horizontally; setBookInfo chooses their adapters.
        sameBooksRecyclerView.setLayoutManager(getHorizontalLayoutManager());
        otherBooksRecyclerView.setLayoutManager(getHorizontalLayoutManager());
        otherLangBooksRecyclerView.setLayoutManager(getHorizontalLayoutManager());
        reviewRecyclerView.setLayoutManager(getVerticalLayoutManager());
        // Only the review and tag lists get their adapters here, because their kind does not
        // depend on the book type.
        reviewAdapter = new ReviewAdapter(true);
        reviewRecyclerView.setAdapter(reviewAdapter);
        mainEBookAdapter = new MainEBookAdapter();
        sameBooksAdapter = new MainEBookAdapter();
        otherLangBooksAdapter = new MainEBookAdapter();
        mainABookAdapter = new MainABookAdapter();
        sameAudioBooksAdapter = new MainABookAdapter();
        otherLangAudioBooksAdapter = new MainABookAdapter();
        tagAdapter = new TagAdapter();
        tagsRecyclerView.setLayoutManager(getHorizontalLayoutManager());
        tagsRecyclerView.setAdapter(tagAdapter);
        playingCard = findViewById(R.id.playing_card);
        play = findViewById(R.id.play_button);
        Button cancel = findViewById(R.id.cancel);
        // These three views go to the activity's own onClick, which switches on their ids.
        playingCard.setOnClickListener(this);
        play.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    /**
     * Requests the book at the given relative path, sending the API key string resource, and shows
     * the progress dialog until a callback arrives. Retrofit runs its Android callbacks on the
     * main thread, so the views are updated directly.
     */
    private void getBookInfo(String url) {
        showProgressDialog();
        apiServices.getBooksInfo(url, getString(R.string.X_API_KEY)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    hideProgressDialog();
                    // Only a 200 response is parsed; any other code just closes the dialog and
                    // leaves the screen empty.
                    if (response.code() == 200) {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        currentBook = new RestBooksModel(jsonObject);
                        setBookInfo();
                        // Saving the JSON as a favorite record with status 1 is what lets the
                        // offline branch in onCreate rebuild the screen later.
                        setFavorite(jsonObject.toString(),false, 1);
                    }
                    hideProgressDialog();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressDialog();
                Toast.makeText(DetailBooksActivity.this, "Internet ulanmagan", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Copies currentBook into the views; it needs coverImageView chosen in onCreate and a non-null
     * currentBook. Each related list is shown only when it is non-empty, and gets the e-book or
     * audiobook adapter according to isEBook.
     */
    private void setBookInfo() {
        // The same cover is loaded twice: blurred with radius 150 for the header, and plain for
        // the cover view.
        Glide.with(this).load(currentBook.getCover()).apply(RequestOptions.bitmapTransform(new BlurTransformation(150))).into(headerImageView);
        Glide.with(this).load(currentBook.getCover()).into(coverImageView);
        mainLayout.setVisibility(View.VISIBLE);
        bookNameTextView.setText(currentBook.getName_uz());
        authorNameTextView.setText(currentBook.getAuthorsModel().getName_uz().concat(" ").concat(currentBook.getAuthorsModel().getLastName_uz()));
        bookDescription.setText(currentBook.getDescription_uz());
        audio_lang_tv.setText(currentBook.getLang());
        lang_tv.setText(currentBook.getLang());
        tagAdapter.setGenresArray(currentBook.getGenresModelArrayList());
        // getLineCount is only valid after layout, so the check is posted to run once the text
        // view has been measured.
        bookDescription.post(() -> {
            // The threshold of 5 matches the collapsed maxLines used by the show-more toggle: up to
            // 5 lines fit without it.
            if (bookDescription.getLineCount() <= 5) {
                showMoreButton.setVisibility(View.GONE);
            } else{
                showMoreButton.setVisibility(View.VISIBLE);
            }
        });
        reviewAdapter.setReviewModelArrayList(currentBook.getTrailer().getReviews());
        // Example: 3 reviews give "3 TA MULOHAZA".
        reviewCountTV.setText(String.valueOf(currentBook.getTrailer().getReviews().size()).concat(" TA MULOHAZA"));
        // An empty review list hides the whole section; a non-empty one leaves the section as the
        // layout set it.
        if (currentBook.getTrailer().getReviews().size() == 0){
            reviewLayout.setVisibility(View.GONE);
        }
        if (currentBook.getTrailer().getOtherBooks().size() > 0) {
            otherBooksLayout.setVisibility(View.VISIBLE);
            otherBooksAuthor.setText(currentBook.getAuthorsModel().getName_uz().concat(" ").concat(currentBook.getAuthorsModel().getLastName_uz()));
            // Example: 4 books give "4 kitob".
            otherBooksCount.setText(String.valueOf(currentBook.getTrailer().getOtherBooks().size()).concat(" kitob"));
            for (int i = 0; i < currentBook.getTrailer().getOtherBooks().size(); i++)
            {
                RestBooksModel restBooksModel = currentBook.getTrailer().getOtherBooks().get(i);
                restBooksModel.setAuthorsModel(restBooksModel.getAuthorsModel());
            }
            // The author photo is loaded only when a cover URL exists, cropped to a circle;
            // otherwise the layout's default image stays.
            if (currentBook.getAuthorsModel().getCover() != null){
                Glide.with(this).load(currentBook.getAuthorsModel().getCover()).apply(RequestOptions.circleCropTransform()).into(authorImageView);
            }
           // Audio lists use MainABookAdapter.setArrayList and e-book lists
           // MainEBookAdapter.setData. The adapter's click listener decides whether the next
           // detail screen opens as epub or audio.
           if(isEBook){
               otherBooksRecyclerView.setAdapter(mainEBookAdapter);
               mainEBookAdapter.setData( currentBook.getTrailer().getOtherBooks());
           } else {
               otherBooksRecyclerView.setAdapter(mainABookAdapter);
               mainABookAdapter.setArrayList(currentBook.getTrailer().getOtherBooks());
           }
        } else {
            otherBooksLayout.setVisibility(View.GONE);
        }
        if (currentBook.getTrailer().getBooksSame().size() > 0) {
            sameBooksLayout.setVisibility(View.VISIBLE);
            if(isEBook){
                sameBooksTextView.setText("Похожие книги");
                sameBooksRecyclerView.setAdapter(sameBooksAdapter);
                sameBooksAdapter.setData(currentBook.getTrailer().getBooksSame());
            } else {
                sameBooksTextView.setText("Похожие аудиокниги");
                sameBooksRecyclerView.setAdapter(sameAudioBooksAdapter);
                sameAudioBooksAdapter.setArrayList(currentBook.getTrailer().getBooksSame());
            }
        }
        else {
            sameBooksLayout.setVisibility(View.GONE);
        }
        if ( currentBook.getTrailer().getBooksOtherLangs().size() > 0){
            otherLangBooksLayout.setVisibility(View.VISIBLE);
            if(isEBook){
                otherLangBooksRecyclerView.setAdapter(otherLangBooksAdapter);
                otherLangBooksAdapter.setData(currentBook.getTrailer().getBooksOtherLangs());
            } else {
                otherLangBooksRecyclerView.setAdapter(otherLangAudioBooksAdapter);
                otherLangAudioBooksAdapter.setArrayList(currentBook.getTrailer().getBooksOtherLangs());
            }
        } else {
            otherLangBooksLayout.setVisibility(View.GONE);
        }
        // The average is truncated to an int: "3.7" gives 3, shows "3.0" and lights stars 1 to 3.
        // Stars that are not lit keep their layout image, and any exception, such as a non-numeric
        // average, is only logged.
        try {
            String rate = currentBook.getAverage();
            if (rate == null || rate.equals("")) {
                ratingCountTextView.setText(String.valueOf(0.0));
                for (int i = 0; i < 5; i++) {
                    stars.get(i).setImageResource(R.drawable.star_unhover);
                }
            } else {
                int ratingAverage = (int) Double.parseDouble(rate);
                if (ratingAverage == 0) {
                    ratingCountTextView.setText(String.valueOf((double)ratingAverage));
                    for (int i = 0; i < 5; i++) {
                        stars.get(i).setImageResource(R.drawable.star_unhover);
                    }
                } else  {
                    ratingCountTextView.setText(String.valueOf((double)ratingAverage));
                    for (int i = 0; i < ratingAverage; i++) {
                        stars.get(i).setImageResource(R.drawable.star_hover);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The rater count is shown only when it is present and not "0", otherwise the text view
        // keeps its layout text. Example: "12" gives "12 ta kitobxon baholadi".
        String rating = currentBook.getRating();
        if (rating != null){
            if(!rating.equals("0")){
                rateCountTextView.setText(rating.concat(" ta kitobxon baholadi"));
            }
        }

        if(isEBook){
            // Example: pages "240" give "240 bet, " followed by the year and " yil".
            if (currentBook.getPages() != null) {
                pagesTextView.setText(currentBook.getPages().concat(" bet, ").concat(currentBook.getYear().concat(" yil")));
            }
        } else{
            // The durations and sizes of every track are summed, and null values are skipped. A
            // non-numeric value throws out of setBookInfo to its caller's catch, leaving the rest
            // of the screen unset.
            float durationLong = 0F;
            float sizeFloat = 0F;
            for(int i = 0; i < currentBook.getAudioFileModelArrayList().size(); i++){
                RestAudioFileModel audioFileModel = currentBook.getAudioFileModelArrayList().get(i);
                if (audioFileModel.getDuration() != null) {
                    durationLong = durationLong + Float.parseFloat(audioFileModel.getDuration());
                }
                if (audioFileModel.getSize() != null) {
                    sizeFloat = sizeFloat + Float.parseFloat(audioFileModel.getSize());
                }
            }
            // Bytes to mebibytes: 5242880 bytes give "5.0 mb". String.format uses the default
            // locale, so the decimal separator may be a comma.
            String sizeStr = String.format("%.1f mb", sizeFloat / 1048576);
            // Durations are treated as seconds. Example: 3725 gives 3725 / 3600 = 1 hour and (3725
            // % 3600) / 60 = 2 minutes, and 125 gives 2 minutes 5 seconds; below 60 the raw float
            // is shown, such as "42.0".
            if(durationLong >= 3600){
                Integer min = (Math.round(durationLong) % 3600) / 60;
                Integer hour = Math.round(durationLong) / 3600;
                pagesTextView.setText(String.valueOf(hour).concat(" soat ").concat(String.valueOf(min).concat(" daqiqa, ").concat(sizeStr).concat(", ").concat(currentBook.getYear().concat(" yil"))));
            } else if(durationLong >= 60){
                Integer sec = Math.round(durationLong) % 60;
                Integer min = Math.round(durationLong) / 60;
                pagesTextView.setText(String.valueOf(min).concat(" daqiqa ").concat(String.valueOf(sec).concat(" soniya, ").concat(sizeStr).concat(", ").concat(currentBook.getYear().concat(" yil"))));
            } else {
                pagesTextView.setText(String.valueOf(durationLong).concat(" soniya, ").concat(sizeStr).concat(", ").concat(currentBook.getYear().concat(" yil")));
            }

        }

        // Both the author block and the author name open AuthorDetailActivity with the
        // AuthorsModel as an extra. They are set here, so they only respond once a book has
        // loaded.
        authorLayout.setOnClickListener(v -> {
            Intent authorIntent = new Intent(this, AuthorDetailActivity.class);
            authorIntent.putExtra("author-info", currentBook.getAuthorsModel());
            startActivity(authorIntent);
        });

        authorNameTextView.setOnClickListener(v -> {
            Intent authorIntent = new Intent(this, AuthorDetailActivity.class);
            authorIntent.putExtra("author-info", currentBook.getAuthorsModel());
            startActivity(authorIntent);
        });
    }

    /**
     * Attaches handlers that read currentBook when tapped, so they assume a book has loaded;
     * onCreate calls this before the fetch starts.
     */
    private void setListeners() {
        // An empty listener, so tapping a review does nothing.
        reviewAdapter.setOnItemClickListener(view -> {});
        reviewCountTV.setOnClickListener(v -> {
            Intent intent = new Intent(this, ReviewActivity.class);
            // The reviews travel as a parcelable list, so ReviewActivity shows the same list
            // without another request.
            intent.putParcelableArrayListExtra("reviews", currentBook.getTrailer().getReviews());
            intent.putExtra("bookName", currentBook.getName_uz());
            startActivity(intent);
        });
        // E-books branch on file format: epub opens ReaderActivity, and anything else goes to
        // PDFWebActivity; audiobooks go to prepareDownloadMusicFiles. After every branch,
        // including the offline toast, the book is marked as favorite and the add button shows the
        // saved marker.
        readListenButton.setOnClickListener(v -> {
            if (isEBook){
                if(currentBook.getFile_format().equals("epub")){
                        // The local file name is the part of the URL after the last slash, and the
                        // same split gives downloadFile its base URL and relative path. Example: a
                        // URL ending in "/files/book.epub" is stored as book.epub in the app's
                        // external files directory.
                        int lastIndex = currentBook.getFile().lastIndexOf("/");
                        File file = new File(getExternalFilesDir(null) + File.separator + currentBook.getFile().substring(lastIndex + 1));
                        if (file.exists()) {
                            // The path goes into preferences under Constants.PATH and into the
                            // EpubData record before ReaderActivity starts with no extras.
                            saveEpub(file.getAbsolutePath());
                            // The EpubData setters run between beginTransaction and
                            // commitTransaction on the activity's Realm, and only then is the
                            // object passed to RealmHelper.saveEpub.
                            realm.beginTransaction();
                            epubData.setId(currentBook.getBookId());
                            epubData.setPath(file.getAbsolutePath());
                            epubData.setName(currentBook.getFile().substring(lastIndex + 1));
                            realm.commitTransaction();
                            try {
                                RealmHelper.getInstance().saveEpub(epubData);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            startActivity(new Intent(this, ReaderActivity.class));
                            // For a file already on disk only the download flag is set; the change
                            // to status 2 happens when writeResponseBodyToDisk first writes the
                            // file.
                            RealmHelper.getInstance().setDownloadStatus(currentBook.getBookId(),true);
                            readListenButton.setText(R.string.ReadingContinue);
                        } else {
                            if (isNetworkAvailable()) {
                                // downloadFile opens the reader itself once the whole file is
                                // written, so nothing is started here.
                                downloadFile(currentBook.getFile().substring(0, lastIndex + 1), currentBook.getFile().substring(lastIndex + 1),true);
                            } else{
                                Toast.makeText(this, "Internet ulanmagan", Toast.LENGTH_SHORT).show();
                            }
                        }
                } else {
                    // On API 21 and later a PDF is downloaded and opened from disk; older devices
                    // stream it from its URL through the urlString extra and need the network
                    // every time.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        int lastIndex = currentBook.getFile().lastIndexOf("/");
                        File file = new File(getExternalFilesDir(null) + File.separator + currentBook.getFile().substring(lastIndex + 1));
                        if (file.exists()) {
                            Intent intent = new Intent(this, PDFWebActivity.class);
                            intent.putExtra("file", file.getAbsolutePath());
                            intent.putExtra("bookName", currentBook.getName_uz());
                            startActivity(intent);
                            RealmHelper.getInstance().setDownloadStatus(currentBook.getBookId(),true);
                            readListenButton.setText(R.string.ReadingContinue);
                        } else {
                            if (isNetworkAvailable()) {
                                downloadFile(currentBook.getFile().substring(0, lastIndex + 1), currentBook.getFile().substring(lastIndex + 1),false);
                            } else{
                                Toast.makeText(this, "Internet ulanmagan", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if (isNetworkAvailable()) {
                            Intent intent = new Intent(this, PDFWebActivity.class);
                            intent.putExtra("urlString", currentBook.getFile());
                            intent.putExtra("bookName", currentBook.getName_uz());
                            startActivity(intent);
                            // The streaming path stores status 2 directly, since no download flag
                            // applies to a file that is never saved.
                            RealmHelper.getInstance().updateBookStatus(currentBook.getBookId(), 2);
                            readListenButton.setText(R.string.ReadingContinue);
                        } else{
                            Toast.makeText(this, "Internet ulanmagan", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                prepareDownloadMusicFiles();
            }
            // Runs after every branch above, including the audio path and the offline toasts.
            add_btn.setText("•••");
            RealmHelper.getInstance().setFavoriteStatus(currentBook.getBookId(), true);
        });

        // fromGenres is 1 for e-books and 2 for audiobooks, so the filter screen receives the same
        // kind as this book.
        tagAdapter.setOnItemClickListener((genre, view) -> {
            Intent intent = new Intent(DetailBooksActivity.this, FilterGenresActivity.class);
            intent.putExtra("categoryName", genre.getName());
            intent.putExtra("genreId", genre.getGenreId());
            intent.putExtra("fromGenres", isEBook ? 1 : 2);
            DetailBooksActivity.this.startActivity(intent);
        });

        // Any change of the rating bar, including a tap, opens HelpRatingActivity with the chosen
        // value, the book id and the type; nothing is stored here.
        ratingBar.setOnRatingBarChangeListener((ratingBar, v, b) -> {
            Intent intent = new Intent(this, HelpRatingActivity.class);
            intent.putExtra("bookId", currentBook.getBookId());
            intent.putExtra("isEpub", isEBook);
            intent.putExtra("rating", v);
            startActivity(intent);
        });

        // Toggles between 5 lines and no limit by reading the current maxLines, so if the layout
        // starts with any other maxLines the first tap collapses to 5.
        showMoreButton.setOnClickListener(v -> {
            if (bookDescription.getMaxLines() == 5) {
                bookDescription.setMaxLines(Integer.MAX_VALUE);
                showMoreButton.setText(getResources().getText(R.string.show_less));
            } else {
                bookDescription.setMaxLines(5);
                showMoreButton.setText(getResources().getText(R.string.show_more));
            }
        });

        // A saved book opens BookStatusDialog with its stored status; an unsaved one is just
        // marked as favorite, without a dialog.
        add_btn.setOnClickListener(v -> {
            if(RealmHelper.getInstance().savedInFavorite(currentBook.getBookId())){
                BookStatusDialog bookStatusDialog = new BookStatusDialog();
                // The callback gets the picked status: 1 to 3 update the stored status and the
                // label, 4 starts a download, and any other value removes the favorite and resets
                // the status to 1.
                bookStatusDialog.showDialog(this, RealmHelper.getInstance().getFavoriteBook(currentBook.getBookId()).getBookStatus(), isEBook, (Integer status) -> {
                    if (status < 4) {
                        // Status 3 shows a custom-layout toast at the top of the screen, naming
                        // the book.
                        if(status == 3){
                            LayoutInflater inflater = getLayoutInflater();
                            View layout = inflater.inflate(R.layout.toast_layout,
                                    findViewById(R.id.toast_layout_root));

                            TextView text = layout.findViewById(R.id.text);
                            final String msg = "Tabriklaymiz! Siz " +
                                    currentBook.getName_uz() +
                                    " kitobini o'qib chiqdingiz. Kitobga baho berishni unutmang!";
                            text.setText(msg);

                            Toast toast = new Toast(getApplicationContext());
                            toast.setGravity(Gravity.TOP, 0, 0);
                            toast.setDuration(Toast.LENGTH_LONG);
                            toast.setView(layout);
                            toast.show();
                        }
                        // This block relabels from the stored status before any update. For
                        // statuses 1 to 3 the block below then overwrites the label with the
                        // picked status, so only a status below 1 keeps this one.
                        if(isEBook){
                            readListenButton.setText(R.string.Read);
                            if(RealmHelper.getInstance().getFavoriteBook(currentBook.getBookId()) != null){
                                KFavorite kFavorite = RealmHelper.getInstance().getFavoriteBook(currentBook.getBookId());
                                if(kFavorite.getBookStatus() == 2){
                                    readListenButton.setText(R.string.ReadingContinue);
                                } else if(kFavorite.getBookStatus() == 3){
                                    readListenButton.setText(R.string.ReadingRest);
                                }
                            }
                        } else {
                            readListenButton.setText(R.string.Listen);
                            if(RealmHelper.getInstance().getFavoriteBook(currentBook.getBookId()) != null){
                                KFavorite kFavorite = RealmHelper.getInstance().getFavoriteBook(currentBook.getBookId());
                                if(kFavorite.getBookStatus() == 2){
                                    readListenButton.setText(R.string.ListeningContinue);
                                } else if(kFavorite.getBookStatus() == 3){
                                    readListenButton.setText(R.string.ListeningRest);
                                }
                            }
                        }
                        if (status == 1) {
                            RealmHelper.getInstance().updateBookStatus(currentBook.getBookId(), status);
                            if(isEBook){
                                readListenButton.setText(R.string.Read);
                            } else {
                                readListenButton.setText(R.string.Listen);
                            }
                        } else if (status == 2) {
                            RealmHelper.getInstance().updateBookStatus(currentBook.getBookId(), status);
                            if(isEBook){
                                readListenButton.setText(R.string.ReadingContinue);
                            } else {
                                readListenButton.setText(R.string.ListeningContinue);
                            }
                        } else if (status == 3) {
                            RealmHelper.getInstance().updateBookStatus(currentBook.getBookId(), status);
                            if(isEBook){
                                readListenButton.setText(R.string.ReadingRest);
                            } else {
                                readListenButton.setText(R.string.ListeningRest);
                            }
                        }
                    } else if (status == 4){
                        if(isNetworkAvailable()) {
                            if (isEBook) {
                                if(currentBook.getFile_format().equals("epub")){
                                    int lastIndex = currentBook.getFile().lastIndexOf("/");
                                    File file = new File(getExternalFilesDir(null) + File.separator + currentBook.getFile().substring(lastIndex + 1));
                                    if (!file.exists()) {
                                        downloadFile(currentBook.getFile().substring(0, lastIndex + 1), currentBook.getFile().substring(lastIndex + 1), true);
                                    }
                                }
                            } else {
                                prepareDownloadMusicFiles();
                            }
                        } else{
                            Toast.makeText(this, "Internet ulanmagan", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Removes the record, then sets status 1 by id; the add button returns to
                        // "+", so the next tap takes the path without a dialog.
                        RealmHelper.getInstance().removeFromFavorites(currentBook.getBookId());
                        RealmHelper.getInstance().updateBookStatus(currentBook.getBookId(), 1);
                        if(isEBook){
                            readListenButton.setText(R.string.Read);
                        } else {
                            readListenButton.setText(R.string.Listen);
                        }
                        add_btn.setText("+");
                    }
                });
            } else{
                // A first tap marks the book as favorite and shows the continue label straight
                // away, without storing status 2.
                add_btn.setText("•••");
                RealmHelper.getInstance().setFavoriteStatus(currentBook.getBookId(), true);
                if(isEBook) {
                   readListenButton.setText(R.string.ReadingContinue);
                } else {
                    readListenButton.setText(R.string.ListeningContinue);
                }
            }

        });

        // Opens another instance of this activity on top for the tapped book; only these two
        // adapters get a click listener here.
        mainEBookAdapter.setOnItemClickListener((model, view) -> {
            Intent bookDetailIntent = new Intent(this, DetailBooksActivity.class);
            bookDetailIntent.putExtra("bookId", model.getBookId());
            bookDetailIntent.putExtra("bookType", "epub");
            startActivity(bookDetailIntent);
        });

        mainABookAdapter.setOnItemClickListener((model, view) -> {
            Intent bookDetailIntent = new Intent(this, DetailBooksActivity.class);
            bookDetailIntent.putExtra("bookId", model.getBookId());
            bookDetailIntent.putExtra("bookType", "audio");
            startActivity(bookDetailIntent);
        });
    }


    /**
     * Plays the audiobook if its first track file is on disk; otherwise it offers a download.
     * Any exception, such as a null URL, is only logged.
     */
    private void prepareDownloadMusicFiles() {
        try {
            // Playback starts from the first track's path, so that track must be on disk; the
            // later ones may still be downloading.
            String currentFile = firstTrackPath();
            boolean downloaded = new File(currentFile).exists();
            if (downloaded) {
                // saveData stores this book's id and type, so getPlayingAudioBook, and loadData on
                // the next visit, find the book that is playing.
                saveData();
                Intent serviceIntent = new Intent(this, MusicService.class);
                serviceIntent.setAction(Constants.PLAY_SONG);
                // The service receives the local file path as the intent's data, together with the
                // PLAY_SONG action.
                serviceIntent.setData(Uri.parse(currentFile));
                startService(serviceIntent);
                readListenButton.setText(R.string.ListeningContinue);
            } else {
                if(isNetworkAvailable()) {
                    // downloadMusic only asks for confirmation; the downloads and the later
                    // playback continue through mBroadcastReceiver.
                    downloadMusic();
                } else{
                    Toast.makeText(this, "Internet ulanmagan", Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first track's file in the app's external files directory, where its download writes it.
     */
    private String firstTrackPath() {
        // An empty track list throws here, and both callers catch and log it. Example: a URL
        // ending in "/audio/part1.mp3" gives the external files directory plus "/part1.mp3".
        int lastIndexOfSlash = currentBook.getAudioFileModelArrayList().get(0).getUrl().lastIndexOf("/");
        return getExternalFilesDir(null) + File.separator + currentBook.getAudioFileModelArrayList().get(0).getUrl().substring(lastIndexOfSlash + 1);
    }

    /**
     * Stores the book's JSON in Realm under its id with the type, the read flag and the status,
     * then shows the saved marker only if the record can be found afterwards.
     */
    private void setFavorite(String jsonString, Boolean isRead, Integer bookStatus) {
        RealmHelper.getInstance().saveToFavorite(jsonString, currentBook.getBookId(), isEBook, isRead, bookStatus);
        if(RealmHelper.getInstance().savedInFavorite(currentBook.getBookId())){
            add_btn.setText("•••");
        }
    }

    /**
     * Rebuilds the book named by the bookId saved in preferences from its Realm JSON; the local
     * variable shadows the field, so the displayed book is not changed.
     */
    private RestBooksModel getPlayingAudioBook(){
        RestBooksModel currentBook = null;
        SharedPreferences sharedPreferences = getSharedPreferences(Constants.SHARED_PREFS, MODE_PRIVATE);
        String bookId = sharedPreferences.getString("bookId", "");
        // With no record for that id, getJsonString below throws a NullPointerException, which the
        // JSONException catch does not take, so it reaches the caller.
        KFavorite kFavorite = RealmHelper.getInstance().getFavoriteBook(bookId);
        try {
            JSONObject jsonObject = new JSONObject(kFavorite.getJsonString());
            currentBook = new RestBooksModel(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return currentBook;
    }

    @Override
    public void onClick(View v) {
        // Handles only the now-playing card, its play button and its cancel button.
        switch (v.getId()){
            case R.id.playing_card:
                startActivity(new Intent(this, NowPlayingActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.no_animation);
                break;
            case R.id.play_button:
                try {
                    Intent serviceIntent = new Intent(this, MusicService.class);
                    // startService delivers the action to the service later on the main thread, so
                    // isPlaying below still reads the state before the toggle: a playing player
                    // gets the play icon it will need once it is paused. The refresh loop corrects
                    // the icon within 500 ms.
                    serviceIntent.setAction(Constants.PLAY_OR_PAUSE_ACTION);
                    startService(serviceIntent);
                    if (MusicService.mediaPlayer.isPlaying()) {
                        play.setBackgroundResource(R.drawable.ic_play);
                    } else {
                        play.setBackgroundResource(R.drawable.ic_pause);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.cancel:
                try {
                    // Hides the card at once, then sends STOP_ACTION to the service.
                    playingCard.setVisibility(View.GONE);
                    Intent serviceIntent = new Intent(this, MusicService.class);
                    serviceIntent.setAction(Constants.STOP_ACTION);
                    startService(serviceIntent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }



    /**
     * Sums every track size and shows it in megabytes with two decimals; on confirmation it starts
     * BackgroundNotificationService once per track URL. Example: tracks totalling 15728640 bytes
     * show 15.00. A null or non-numeric size throws before the dialog appears, and
     * prepareDownloadMusicFiles catches it.
     */
    public void downloadMusic(){
        Double sizeDouble = 0.0;
            for (int i = 0; i < currentBook.getAudioFileModelArrayList().size(); i++) {
                sizeDouble = sizeDouble + Double.parseDouble(currentBook.getAudioFileModelArrayList().get(i).getSize());
            }
            Double sizeMb = sizeDouble / 1048576;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Yuklanayotgan fayl hajmi ".concat(String.format("%.2f", sizeMb)).concat(" mbayt. Davom ettirasizmi?"))
                .setPositiveButton("Xa", (dialog, id) -> {
                    // saveData records this book as the one to play, and the progress dialog stays
                    // until mBroadcastReceiver sees the update for the first track.
                    saveData();
                    showProgressDialog();
                    // Each track is a separate service start carrying its URL in the file extra;
                    // the order in which they complete is up to the service.
                    for (int i = 0; i <  currentBook.getAudioFileModelArrayList().size(); i++) {
                        Intent intent = new Intent(this, BackgroundNotificationService.class);
                        intent.putExtra("file",  currentBook.getAudioFileModelArrayList().get(i).getUrl());
                        startService(intent);
                    }
                })
        .setNegativeButton("Yo'q", (dialog, id) -> {});
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();

    }

    /**
     * Writes bookId and the mapped bookType to the preferences file that loadData and
     * getPlayingAudioBook read; apply writes to disk asynchronously.
     */
    private void saveData() {
        SharedPreferences sharedPreferences = getSharedPreferences(Constants.SHARED_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("bookId", bookId);
        editor.putString("bookType", bookType);
        editor.apply();
    }

    /**
     * Both default to empty strings when nothing has been saved yet; onCreate then overrides them
     * from the intent.
     */
    private void loadData() {
        SharedPreferences sharedPreferences = getSharedPreferences(Constants.SHARED_PREFS, MODE_PRIVATE);
        bookId = sharedPreferences.getString("bookId", "");
        bookType = sharedPreferences.getString("bookType", "");
    }

    /**
     * Stores the last opened epub path under Constants.PATH in the same preferences file.
     */
    private void saveEpub(String path){
        SharedPreferences sharedPreferences = getSharedPreferences(Constants.SHARED_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Constants.PATH, path);
        editor.apply();
    }

    /** Refreshes the now-playing card every 500 ms. */
    Handler handler = new Handler();
    /**
     * Each tick reads MusicService's static isShow and playOrPause, then reposts itself. The
     * repost sits inside the try, so an exception in one tick, such as no saved record for the
     * playing book, ends the loop until the next onResume posts it again.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (MusicService.isShow) {
                    // getPlayingAudioBook runs once for each field, parsing the stored JSON again
                    // every time.
                    Glide.with(DetailBooksActivity.this).load(getPlayingAudioBook().getCover()).into(bookImage);
                    bookNameTV.setText(getPlayingAudioBook().getName_uz());
                    bookAuthorNameTV.setText(getPlayingAudioBook().getAuthorsModel().getName_uz().concat(" ").concat(getPlayingAudioBook().getAuthorsModel().getLastName_uz()));
                    // While playing, the button shows the pause icon, otherwise the play icon; the
                    // card is visible either way while isShow is true.
                    if (MusicService.playOrPause.equals("play")) {
                        play.setBackgroundResource(R.drawable.ic_pause);
                        playingCard.setVisibility(View.VISIBLE);
                    } else{
                        play.setBackgroundResource(R.drawable.ic_play);
                        playingCard.setVisibility(View.VISIBLE);
                    }
                } else{
                    playingCard.setVisibility(View.GONE);
                }
                handler.postDelayed(this, 500);
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Downloads filePath relative to baseUrl through a Retrofit service built for that base, then
     * hands the body to writeResponseBodyToDisk, which also opens the book.
     */
    private void downloadFile(String baseUrl, String filePath, boolean isEpub) {
        showProgressDialog();
        Call<ResponseBody> call = RetroClient.getApiDownloadService(baseUrl).downloadFileWithDynamicUrl(filePath);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                hideProgressDialog();
                // A non-success response only closes the progress dialog, with no message.
                if (response.isSuccessful()){
                    boolean written = writeResponseBodyToDisk(response.body(), filePath, isEpub);
                    Log.d("downloadepubfile", String.valueOf(written));
                    // The download flag is set only once the whole file is on disk.
                    if (written) {
                        RealmHelper.getInstance().setDownloadStatus(currentBook.getBookId(), true);
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressDialog();
                Toast.makeText(DetailBooksActivity.this, "Internet ulanmagan", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Copies the body to the app's external files directory in 4096-byte chunks. When the stream
     * ends it opens the epub reader or the PDF screen and sets status 2. It returns false on any
     * IOException, and a partly written file is deleted.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body, String name, boolean isEpub) {
        try {
            // The file name is the last URL segment passed in by the callers, so a second download
            // of the same book overwrites the file.
            File bookFile = new File(getExternalFilesDir(null) + File.separator + name);
            Log.d("LOG_TAG", name);
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                byte[] buffer = new byte[4096];
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(bookFile);
                while (true) {
                    int read = inputStream.read(buffer);
                    // read returns -1 at the end of the stream; besides an IOException, this is
                    // the only way out of the loop.
                    if (read == -1) {
                        // Epubs get the same preference entry and EpubData record as the
                        // local-file path in setListeners before ReaderActivity starts; both
                        // branches store status 2 and the continue label.
                        if (isEpub) {
                            saveEpub(bookFile.getAbsolutePath());
                            realm.beginTransaction();
                            epubData.setId(currentBook.getBookId());
                            epubData.setPath(bookFile.getAbsolutePath());
                            epubData.setName(name);
                            realm.commitTransaction();
                            try {
                                RealmHelper.getInstance().saveEpub(epubData);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            startActivity(new Intent(this, ReaderActivity.class));
                            RealmHelper.getInstance().updateBookStatus(currentBook.getBookId(), 2);
                            readListenButton.setText(R.string.ReadingContinue);
                        } else {
                            Intent intent = new Intent(this, PDFWebActivity.class);
                            intent.putExtra("file", bookFile.getAbsolutePath());
                            intent.putExtra("bookName", currentBook.getName_uz());
                            startActivity(intent);
                            RealmHelper.getInstance().updateBookStatus(currentBook.getBookId(), 2);
                            readListenButton.setText(R.string.ReadingContinue);
                        }
                        outputStream.flush();
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
                return true;
            } catch (IOException e) {
                // Deleting the partial file stops file.exists() from treating it as downloaded on
                // the next tap.
                bookFile.delete();
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            // Reached when closing a stream throws, which also replaces the true return above; the
            // written file is kept.
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates the share menu resource into the toolbar.
        inflater.inflate(R.menu.share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shares the cover as an image: the bitmap is inserted into MediaStore to get a content
        // Uri, then sent with the book and author name as subject. The cast fails if the loaded
        // drawable is not a BitmapDrawable, and any failure is only logged.
        if (item.getItemId() == R.id.share) {
            try {
                Bitmap bitmap = ((BitmapDrawable) coverImageView.getDrawable()).getBitmap();
                Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", null));
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, currentBook.getName_uz() + "\n" + currentBook.getAuthorsModel().getName_uz().concat(" ").concat(currentBook.getAuthorsModel().getLastName_uz()));
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://bookstore.example");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share Via"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts the refresh loop each time the screen resumes; onDestroy removes its callbacks.
        handler.post(runnable);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(Constants.PROGRESS_UPDATE)) {
                // Only this book's first track matters here: its completion re-runs
                // prepareDownloadMusicFiles(), which now finds the file and starts playback; its
                // failure only closes the overlay.
                try {
                    // The file extra is compared with the full local path that firstTrackPath
                    // builds, so updates for other tracks or other books are ignored.
                    if (firstTrackPath().equals(intent.getStringExtra("file"))) {
                        hideProgressDialog();
                        if (intent.getBooleanExtra("downloadComplete", false)) {
                            RealmHelper.getInstance().setDownloadStatus(currentBook.getBookId(),true);
                            prepareDownloadMusicFiles();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Local broadcasts only reach receivers inside this app process. A restart registers
        // again, so the earlier registration goes first and each broadcast arrives once.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.unregisterReceiver(mBroadcastReceiver);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.PROGRESS_UPDATE);
        lbm.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Pairs with bindService and the Realm opened in initData and the receiver registered in
        // onStart; removing the callbacks stops the 500 ms loop from touching views after destroy.
        unbindService(serviceConnection);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        handler.removeCallbacks(runnable);
        realm.close();
        super.onDestroy();
      }

    /**
     * Keeps musicService pointing at the bound service while it is connected.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            musicService = ((MusicService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicService = null;
        }
    };

    /**
     * Starting the service before binding keeps it running after onDestroy unbinds, so playback
     * can outlive the screen.
     */
    private void bindServiceConnection() {
        Intent intent = new Intent(DetailBooksActivity.this, MusicService.class);
        startService(intent);
        bindService(intent, serviceConnection,  BIND_AUTO_CREATE);
    }
}

/*
 * Shows the child genres of one category, passed as the parcelable "childs" extra, together with a
 * cover image and ebook and audiobook totals summed over those children. All setup runs in
 * onResume and reads the launching intent, so the adapter and listeners are rebuilt each time the
 * screen returns. The "fromGenres" value decides whether both summed counts or a single
 * "count_all_books" total is shown, and it is forwarded to FilterGenresActivity when a child is
 * tapped. Tapping a count label opens FilterGenresActivity for the whole category, limited to
 * ebooks or audiobooks.
 */
package itsm.kitob.uz.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import itsm.kitob.uz.Adapters.GenreAdapter;
import itsm.kitob.uz.Model.RestGenresModel;
import itsm.kitob.uz.R;

import java.util.ArrayList;

public class SCLibraryActivity extends BaseActivity {

    RecyclerView recyclerView;
    TextView ebooksCountTextView,abooksCountTextView;
    View circle_view;

    GenreAdapter genreAdapter;
    ArrayList<RestGenresModel> arrayList;
    /**
     * Mode read from the intent: 1 or 2 replaces the summed labels with one total, and the value
     * is passed to the adapter and to FilterGenresActivity.
     */
    Integer fromGenres = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sclibrary);
        showBackButton(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();

        recyclerView = findViewById(R.id.genre_rv);
        ebooksCountTextView = findViewById(R.id.books_count_tv);
        abooksCountTextView = findViewById(R.id.audiobooks_count_tv);
        circle_view = findViewById(R.id.circle_view);
        recyclerView.setLayoutManager(getVerticalLayoutManager());
        ImageView coverImageView = findViewById(R.id.cover_imageview);
        TextView titleTxt = findViewById(R.id.st_tv);
        fromGenres = intent.getIntExtra("fromGenres",0);
        String genreId = intent.getStringExtra("genreId");
        String genreName = intent.getStringExtra("categoryName");
        arrayList = intent.getParcelableArrayListExtra("childs");
        String cover = intent.getStringExtra("cover");
        Glide.with(this).load(cover).into(coverImageView);
        // Sums the counts over all children; for example, children with counts of (3 ebooks, 0
        // audiobooks) and (2, 4) give 5 books and 4 audiobooks.
        Integer books_count = 0, audiobooks_count = 0;
        for (int i = 0; i < arrayList.size(); i++) {
            books_count += arrayList.get(i).getCountEBook();
            audiobooks_count += arrayList.get(i).getCountABook();
        }
        if (books_count != 0) {
            ebooksCountTextView.setText(String.valueOf(books_count).concat(" kitob"));
        }
        if (audiobooks_count != 0) {
            abooksCountTextView.setText(String.valueOf(audiobooks_count).concat(" audiokitob"));
        }
        // A zero total hides its label together with the separator dot, so a single remaining
        // label stands alone.
        if (books_count == 0) {
            ebooksCountTextView.setVisibility(View.GONE);
            circle_view.setVisibility(View.GONE);
        }
        if (audiobooks_count == 0) {
            abooksCountTextView.setVisibility(View.GONE);
            circle_view.setVisibility(View.GONE);
        }

        titleTxt.setText(genreName);
        genreAdapter = new GenreAdapter();
        genreAdapter.setGenreType(false,fromGenres);
        genreAdapter.setArrayList(arrayList);
        recyclerView.setAdapter(genreAdapter);
        // This overrides the summed labels: mode 1 shows only the ebook label and mode 2 only the
        // audiobook label, each with "count_all_books".
        if(fromGenres==1){
            Integer countBooks = intent.getIntExtra("count_all_books",0);
            circle_view.setVisibility(View.GONE);
            abooksCountTextView.setVisibility(View.GONE);
            ebooksCountTextView.setVisibility(View.VISIBLE);
            ebooksCountTextView.setText(String.valueOf(countBooks).concat(" kitob"));
        }
        else if(fromGenres==2){
            Integer countBooks = intent.getIntExtra("count_all_books",0);
            circle_view.setVisibility(View.GONE);
            ebooksCountTextView.setVisibility(View.GONE);
            abooksCountTextView.setVisibility(View.VISIBLE);
            abooksCountTextView.setText(String.valueOf(countBooks).concat(" audiokitob"));
        }

        // Each count label opens the whole category with a fixed mode, 1 for ebooks and 2 for
        // audiobooks, whatever the current mode is.
        ebooksCountTextView.setOnClickListener(v -> {
            Intent filterGenresIntent = new Intent(SCLibraryActivity.this, FilterGenresActivity.class);
            filterGenresIntent.putExtra("categoryName",genreName);
            filterGenresIntent.putExtra("genreId",genreId);
            filterGenresIntent.putExtra("fromGenres",1);
            startActivity(filterGenresIntent);
        });
        abooksCountTextView.setOnClickListener(v -> {
            Intent filterGenresIntent = new Intent(SCLibraryActivity.this, FilterGenresActivity.class);
            filterGenresIntent.putExtra("categoryName",genreName);
            filterGenresIntent.putExtra("genreId",genreId);
            filterGenresIntent.putExtra("fromGenres",2);
            startActivity(filterGenresIntent);
        });


        genreAdapter.setOnItemClickListener((model, view) -> {
            // A child whose ebook and audiobook counts are both zero shows a long toast instead of
            // opening an empty filter screen.
            if (model.getCountEBook() == 0 && model.getCountABook() == 0) {
                Toast.makeText(SCLibraryActivity.this, "Yaqin kunlarda ushbu bo'limda kitoblar paydo bo'ladi.", Toast.LENGTH_LONG).show();
            } else {
                Intent filterGenresIntent = new Intent(SCLibraryActivity.this, FilterGenresActivity.class);
                filterGenresIntent.putExtra("categoryName",model.getName());
                filterGenresIntent.putExtra("genreId",model.getGenreId());
                filterGenresIntent.putExtra("fromGenres",fromGenres);
                startActivity(filterGenresIntent);

            }
        });
    }
}

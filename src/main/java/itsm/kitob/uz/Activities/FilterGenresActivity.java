/*
 * Lists the books of one genre, filtered by kind (all, e-books or audiobooks) and by order (newest
 * or popular), each picked in its own single-choice dialog. Each pick updates currentItem or
 * currentFilter, and getBooksByFilters then rebuilds the request URL from those two values and
 * fetches again. The reply fills the adapter and the count labels. fromGenre from the intent
 * limits the kinds on offer: 0 allows all three, 1 only e-books, and any other value only
 * audiobooks. Tapping a book opens DetailBooksActivity with its id and a type of "epub" or
 * "audio".
 */
package itsm.kitob.uz.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import itsm.kitob.uz.Adapters.FilterAdapter;
import itsm.kitob.uz.Model.RestBooksModel;
import itsm.kitob.uz.R;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FilterGenresActivity extends BaseActivity {
    RecyclerView recyclerView;
    TextView typeText, filterText, ebooksCountTextView, abooksCountTextView;
    View circle_view;
    FilterAdapter filterAdapter;
    /**
     * Any value other than 0 or 1 is treated as audiobooks throughout this screen.
     */
    Integer fromGenre = 0;
    String genreId = "";
    /**
     * currentFilter and currentItem hold display strings. Equality with resource strings is the
     * only way the request URL and the tap handling pick a branch.
     */
    String currentFilter = "";
    String currentItem = "";
    /**
     * These are the indices preselected when a dialog reopens. When fromGenre is nonzero the kind
     * dialog has a single item, so checkedType can only become 0.
     */
    int checkedType = 0;
    int checkedFilter = 0;
    /** The newest books request: a reply to an earlier one is dropped. */
    Call<ResponseBody> booksCall;
    /**
     * 0 means all kinds, 1 e-books and 2 audiobooks. It is set with each request and read by
     * setBookCount when the matching reply arrives.
     */
    int requestedType=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_genres);
        showBackButton(true);

        Intent intent = getIntent();
        RelativeLayout firstLayout = findViewById(R.id.first_layout);
        RelativeLayout secondLayout = findViewById(R.id.second_layout);
        TextView titleTxt = findViewById(R.id.st_tv);
        ebooksCountTextView = findViewById(R.id.books_count_tv);
        abooksCountTextView =  findViewById(R.id.audiobooks_count_tv);
        typeText = findViewById(R.id.text_type);
        filterText = findViewById(R.id.text_filter);
        circle_view = findViewById(R.id.circle_view);
        recyclerView = findViewById(R.id.filter_rv);

        titleTxt.setText(intent.getStringExtra("categoryName"));
        genreId = intent.getStringExtra("genreId");
        fromGenre = intent.getIntExtra("fromGenres",0);

        // Every visit starts with the novelty order.
        currentFilter = getString(R.string.NOVELTY_FILTER);
        if (fromGenre == 0) {
            currentItem = getString(R.string.ALL);
        }else {
            if (fromGenre == 1) currentItem = getString(R.string.EL_BOOKS);
            else currentItem = getString(R.string.ABOOKS);
        }

        typeText.setText(currentItem);
        filterText.setText(currentFilter);
        recyclerView.setLayoutManager(getVerticalLayoutManager());
        filterAdapter = new FilterAdapter();
        getBooksByFilters();
        recyclerView.setAdapter(filterAdapter);
        // When all kinds are shown, the book's own type decides: "books" opens as epub and
        // anything else as audio.
        filterAdapter.setOnItemClickListener((dataModel, view) -> {
            try {
                if (fromGenre == 0) {
                    if (currentItem.equals(getString(R.string.ALL))){
                        loadDetailInfo(dataModel.getBookId(), dataModel.getType().equals("books") ? "epub" : "audio");
                    }
                    else if (currentItem.equals(getString(R.string.EL_BOOKS))) loadDetailInfo(dataModel.getBookId(), "epub");
                    else loadDetailInfo(dataModel.getBookId(), "audio");
                } else loadDetailInfo(dataModel.getBookId(),fromGenre == 2 ? "audio":"epub");
            } catch (Exception e) {
                Log.d("LOG_TAG", e.getMessage());
                e.printStackTrace();
            }
        });
        firstLayout.setOnClickListener(view -> {
            if (fromGenre == 0) configureFirstSpinner(new String[]{getString(R.string.ALL), getString(R.string.EL_BOOKS), getString(R.string.ABOOKS)});
            else {
                if (fromGenre == 1) {
                    configureFirstSpinner(new String[]{getString(R.string.EL_BOOKS)});
                } else{
                    configureFirstSpinner(new String[]{getString(R.string.ABOOKS)});
                }
            }
        });
        secondLayout.setOnClickListener(view -> configureSecondSpinner());

    }

    private void loadDetailInfo(String bookId, String typeOfBook) {
        Intent intent = new Intent(FilterGenresActivity.this,  DetailBooksActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookType", typeOfBook);
        startActivity(intent);
    }

    private void configureFirstSpinner(String[] items){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(FilterGenresActivity.this);
        alertDialog.setTitle("Filtr");

        // which indexes into items. It is kept so the dialog reopens on the current choice, and
        // the new kind is fetched right away.
        alertDialog.setSingleChoiceItems(items, checkedType, (dialog, which) -> {
            // Dismisses the overlay of a request that may still be running. getBooksByFilters then
            // shows a fresh overlay.
            hideProgressDialog();
            checkedType = which;
            currentItem = items[which];
            typeText.setText(currentItem);
            getBooksByFilters();
            dialog.dismiss();
        });
        // Cancel changes nothing, so the current selection and list stay as they were.
        alertDialog.setNegativeButton("Bekor qilish", (dialog, which) -> {
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    private void configureSecondSpinner(){
        // The array order fixes the meaning of checkedFilter: 0 is novelty and 1 is popular.
        String[] items = {getString(R.string.NOVELTY_FILTER), getString(R.string.POPULAR_FILTER)};
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(FilterGenresActivity.this);
        alertDialog.setTitle("Filtr");

        alertDialog.setSingleChoiceItems(items, checkedFilter, (dialog, which) -> {
            hideProgressDialog();
            checkedFilter = which;
            currentFilter = items[which];
            filterText.setText(currentFilter);
            getBooksByFilters();
            dialog.dismiss();
        });
        alertDialog.setNegativeButton("Bekor qilish", (dialog, which) -> {
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * For all kinds, counts the books of each type. For example, 3 books of type "books" and 2
     * others show both labels with the separator. With 0 audiobooks, the audio label and the
     * separator are hidden and the old audio text is left unchanged.
     */
    private void setBookCount(ArrayList<RestBooksModel> arrayList){
        if(requestedType == 0){
            int ebook = 0;
            int abook=0;
            for (int i=0;i<arrayList.size();i++){
                // Any type other than "books" counts as an audiobook.
                if(arrayList.get(i).getType().equals("books")) ebook++;
                else abook++;
            }
            circle_view.setVisibility(View.VISIBLE);
            ebooksCountTextView.setVisibility(View.VISIBLE);
            abooksCountTextView.setVisibility(View.VISIBLE);
            if(ebook != 0) ebooksCountTextView.setText(String.valueOf(ebook).concat(" kitob"));
            if(abook != 0) abooksCountTextView.setText(String.valueOf(abook).concat(" audiokitob"));

            if(ebook == 0){
                ebooksCountTextView.setVisibility(View.GONE);
                circle_view.setVisibility(View.GONE);
            }
            if(abook == 0){
                abooksCountTextView.setVisibility(View.GONE);
                circle_view.setVisibility(View.GONE);
            }
        }else{
            // A single-kind reply shows the whole list size.
            if(requestedType == 1){
                ebooksCountTextView.setText(String.valueOf(arrayList.size()).concat(" kitob"));
                ebooksCountTextView.setVisibility(View.VISIBLE);
                abooksCountTextView.setVisibility(View.GONE);
                circle_view.setVisibility(View.GONE);
            }else{
                abooksCountTextView.setVisibility(View.GONE);
                circle_view.setVisibility(View.GONE);
                ebooksCountTextView.setVisibility(View.VISIBLE);
                ebooksCountTextView.setText(String.valueOf(arrayList.size()).concat(" audiokitob"));
            }
        }
    }

    /**
     * Builds the URL as the base for the kind plus "/?limit=100000&offset=0&genres=" plus genreId,
     * so one request returns up to 100000 books with no paging. For example, e-books sorted by
     * popularity give ST_BOOKS + "/?limit=100000&offset=0&genres=<id>&sort=+rating".
     */
    private void getBooksByFilters() {
        showProgressDialog();
        String url;
        url = getString(R.string.ST_ALL).concat("/?limit=100000&offset=0&genres=").concat(genreId);
        // The default is all kinds, used unless currentItem matches one of the two single kinds.
        requestedType=0;
        if(currentItem.equals(getString(R.string.EL_BOOKS))){
            url = getString(R.string.ST_BOOKS).concat("/?limit=100000&offset=0&genres=").concat(genreId);
            requestedType=1;
        }
        else if(currentItem.equals(getString(R.string.ABOOKS))){
            url = getString(R.string.ST_AUDIO).concat("/?limit=100000&offset=0&genres=").concat(genreId);
            requestedType=2;
        }

        if(currentFilter.equals(getString(R.string.POPULAR_FILTER))) url = url.concat("&sort=+rating");
        Log.d("FILTER-URL",url);
        // Stored before enqueue so the callback can tell whether its call is still the latest one.
        booksCall = apiServices.getAllBooksByFilter(url, getString(R.string.X_API_KEY));
        booksCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A reply to a call that has been superseded is ignored. This stops a slower,
                // older response from overwriting the list and counts for a newer choice.
                if (call != booksCall) {
                    return;
                }
                try {
                    // The overlay is dismissed before parsing, so it goes away even if parsing
                    // throws.
                    hideProgressDialog();
                    if(response.code() == 200) {
                        ArrayList<RestBooksModel> jsonObjects = new ArrayList<>();
                        JSONArray jArray = new JSONArray(response.body().string());
                        for (int i = 0; i < jArray.length(); i++) {
                            jsonObjects.add(new RestBooksModel(jArray.getJSONObject(i)));
                        }
                        setBookCount(jsonObjects);
                        // currentItem is passed along with the list, so the adapter knows which
                        // kind was requested.
                        filterAdapter.setArrayList(jsonObjects, currentItem);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressDialog();
                Toast.makeText(FilterGenresActivity.this, "Internet ulanmagan", Toast.LENGTH_SHORT).show();
            }
        });
    }
}

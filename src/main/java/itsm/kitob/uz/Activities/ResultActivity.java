/*
 * Shows one list of books, audiobooks or authors in a RecyclerView, filled from one of three
 * sources chosen by intent extras: local Realm favourites or downloads, an author's lists fetched
 * by URL, or a search query. onCreate reads the extras and builds a ResultAdapter whose mode
 * depends on the branch taken. Local branches fill the adapter at once from RealmHelper, tally
 * eCount and aCount, and call setCount to show the totals. The author and search branches start an
 * asynchronous Retrofit call whose callback parses the body and passes the chosen list to setData.
 * Row taps open DetailBooksActivity with a book id and type, or AuthorDetailActivity for author
 * rows.
 */
package itsm.kitob.uz.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import itsm.kitob.uz.Adapters.ResultAdapter;
import itsm.kitob.uz.Model.RestAuthorsModel;
import itsm.kitob.uz.Model.RestBooksModel;
import itsm.kitob.uz.Model.RestSearchingModel;
import itsm.kitob.uz.R;
import itsm.kitob.uz.Realm.KFavorite;
import itsm.kitob.uz.Realm.RealmHelper;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResultActivity extends BaseActivity {

    private TextView resultTextView;
    private RecyclerView listRecyclerView;
    private ResultAdapter resultAdapter;
    private TextView ebooksCountTextView,abooksCountTextView;
    private View circle_view;
    /**
     * Tallies of ebook and audiobook favourites, raised only in onCreate's local branches;
     * setCount reads them, so they must be filled before it runs.
     */
    private int aCount=0,eCount=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        showBackButton(true);

        Intent intent = getIntent();
        resultTextView = findViewById(R.id.result_tv);
        ebooksCountTextView = findViewById(R.id.books_count_tv);
        abooksCountTextView = findViewById(R.id.audiobooks_count_tv);
        listRecyclerView = findViewById(R.id.recyclerView);
        circle_view = findViewById(R.id.circle_view);
        listRecyclerView.setLayoutManager(getVerticalLayoutManager());

        // result_type selects the content. In the search and author branches 2 means authors, 0
        // means books and any other value means audiobooks. In the local branch 0 means downloads,
        // 4 means favourites, and other values go to getFavorites and the adapter.
        Integer result_type = intent.getIntExtra("result-type", 0);
        String item = intent.getStringExtra("sitem");
        Boolean isLocal = intent.getBooleanExtra("isLocal",false);
        Boolean isEbook = intent.getBooleanExtra("epub",true);
        // Default adapter, kept by the search and author branches; each local branch replaces it
        // before it is attached further down.
        resultAdapter = new ResultAdapter(result_type,0);
        // An empty "sitem" means this is not a search screen: the list comes either from local
        // storage or from an author request.
        if (item.equals("")) {
            if(isLocal){
                String sc_name = intent.getStringExtra("type_name");
                if(result_type==0){
                    // The counts come from the download-favourites list, while the rows shown come
                    // from getDownloadedBooks, so the two can differ.
                    resultAdapter= new ResultAdapter(4,0);

                    ArrayList<RestBooksModel> downloadedBooks = RealmHelper.getInstance().getDownloadedBooks();
                    ArrayList<Object> favorites = RealmHelper.getInstance().getDownloadFavorBooks();
                    // Each favourite's getEpub flag decides which counter it raises; for example
                    // three ebook favourites and one audio favourite give eCount 3 and aCount 1.
                    for (int i = 0; i < favorites.size(); i++) {
                        KFavorite favorite = (KFavorite) favorites.get(i);
                        if (favorite.getEpub()) {
                           eCount++;
                        } else {
                            aCount++;
                        }
                    }
                    setCount();
                    resultAdapter.setFavoriteList(favorites);
                    resultAdapter.setResultArrayList(downloadedBooks);
                }
               else if(result_type==4){
                    resultAdapter= new ResultAdapter(4,0);
                    // Each favourite stores its book as a JSON string, which is parsed into a
                    // RestBooksModel and tagged "books" or "audiobooks" so that the click handler
                    // can later pick the detail type.
                    ArrayList<Object> favorites = RealmHelper.getInstance().getFavorites(true,0,isEbook);
                    ArrayList<RestBooksModel> books = new ArrayList<>();
                    for (int i = 0; i < favorites.size(); i++) {
                        KFavorite favorite = (KFavorite) favorites.get(i);
                        String jsonString = favorite.getJsonString();
                        // The counter is raised before parsing, so a favourite whose JSON fails to
                        // parse is still counted but adds no row.
                        try {
                            if (favorite.getEpub()) {
                                eCount++;
                            } else {
                                aCount++;
                            }
                            JSONObject jsonObject = new JSONObject(jsonString);
                            RestBooksModel book = new RestBooksModel(jsonObject);
                            String type = "audiobooks";
                            if(favorite.getEpub()){
                                type="books";
                            }
                            book.setType(type);
                            books.add(book);

                        } catch (JSONException e) {
                            Log.d("EXCEPTION",e.getLocalizedMessage());
                        }
                    }
                    setCount();
                    resultAdapter.setFavoriteList(favorites);
                    resultAdapter.setResultArrayList(books);
                } else {
                    // Adapter mode 0 is used for ebooks and 1 for audiobooks, with result_type
                    // passed as its second argument.
                    int type = isEbook?0:1;
                    resultAdapter = new ResultAdapter(type,result_type);
                    ArrayList<Object> favorites = RealmHelper.getInstance().getFavorites(false,result_type,isEbook);
                    ArrayList<RestBooksModel> books = new ArrayList<>();
                    for (int i = 0; i < favorites.size(); i++) {
                        KFavorite favorite = (KFavorite) favorites.get(i);
                        String jsonString = favorite.getJsonString();
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            RestBooksModel book = new RestBooksModel(jsonObject);
                            books.add(book);
                        } catch (JSONException e) {
                            Log.d("EXCEPTION",e.getLocalizedMessage());
                        }
                    }
                    // A single label shows the number of favourites returned, counted before
                    // parsing, and isEbook chooses the noun.
                    ebooksCountTextView.setVisibility(View.VISIBLE);
                    ebooksCountTextView.setTextColor(getResources().getColor(R.color.color3));
                    String t = "kitob";
                    if(isEbook) {
                        ebooksCountTextView.setText(String.valueOf(favorites.size()).concat(" " + t));
                    } else {
                        t = "audiokitob";
                        ebooksCountTextView.setText(String.valueOf(favorites.size()).concat(" " + t));
                    }
                    resultAdapter.setResultArrayList(books);
                }
                resultTextView.setText(sc_name);
            } else {
                resultTextView.setVisibility(View.GONE);
                // "urlString" is sent as the request path, and result_type then picks which list
                // in the response trailer is shown.
                String urlString = intent.getStringExtra("urlString");
                getAuthorInfo(urlString, result_type);
            }
        } else {
            // The heading repeats the query, worded for authors when result_type is 2, for books
            // when it is 0 and for audiobooks otherwise.
            if(result_type==2){
                resultTextView.setText("«" + item + "» so'rovi bo'yicha barcha mualliflar");
            } else {
                String r = "kitoblar";
                if (result_type != 0) {
                    r = "audiokitoblar";
                }
                resultTextView.setText("«" + item + "» so'rovi bo'yicha barcha ".concat(r));
            }
            searchingItems(item, result_type);
        }
        // The adapter is attached only after the branches because the local branches reassign
        // resultAdapter; network callbacks later fill this same instance.
        listRecyclerView.setAdapter(resultAdapter);
        resultAdapter.setOnItemClickListener(new ResultAdapter.ResultClickListener() {
            @Override
            public void onItemClick(Object v) {
                // For local rows the book type comes from the tag set while parsing favourites:
                // "books" gives "epub" and anything else gives "audio". Rows with no tag, from the
                // downloads list or the other favourites branch, fall back to isEbook.
                if(isLocal){
                    RestBooksModel bookModel = (RestBooksModel) v;
                    Intent intent = new Intent(ResultActivity.this, DetailBooksActivity.class);
                    intent.putExtra("bookId", bookModel.getBookId());
                    if(bookModel.getType()!=null){
                       String type = "epub";
                       if(!bookModel.getType().equals("books")){
                          type="audio";
                       }
                       intent.putExtra("bookType",type);
                    } else {
                       String type = "epub";
                       if(!isEbook){
                          type="audio";
                       }
                       intent.putExtra("bookType",type);
                    }
                    startActivity(intent);
                } else {
                    // For network results, rows are RestAuthorsModel objects when result_type is 2
                    // and open the author screen; otherwise 0 opens "epub" and any other value
                    // opens "audio".
                    if(result_type!=2){
                        RestBooksModel bookModel = (RestBooksModel) v;
                        Intent intent = new Intent(ResultActivity.this, DetailBooksActivity.class);
                        intent.putExtra("bookId", bookModel.getBookId());
                        String type = "epub";
                        if(result_type!=0){
                            type="audio";
                        }
                        intent.putExtra("bookType",type);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ResultActivity.this, AuthorDetailActivity.class);
                        intent.putExtra("author-info",(RestAuthorsModel) v);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Shows both counters with circle_view between them, and collapses to a single label when
     * either counter is zero. With eCount 0 and aCount 5, the first check writes "5 audiokitob"
     * into the ebook label and hides the rest, and the second check is skipped. If both counters
     * are zero, the second check runs last and the label reads "0 kitob".
     */
    private void setCount(){
        circle_view.setVisibility(View.VISIBLE);
        abooksCountTextView.setVisibility(View.VISIBLE);
        ebooksCountTextView.setVisibility(View.VISIBLE);
        ebooksCountTextView.setText(String.valueOf(eCount).concat(" "+"kitob"));
        abooksCountTextView.setText(String.valueOf(aCount).concat(" "+"audiokitob"));
        if (eCount == 0) {
            ebooksCountTextView.setTextColor(getResources().getColor(R.color.color3));
            ebooksCountTextView.setText(String.valueOf(aCount).concat(" audiokitob"));
            abooksCountTextView.setVisibility(View.GONE);
            circle_view.setVisibility(View.GONE);
        }

        if (aCount == 0) {
            ebooksCountTextView.setTextColor(getResources().getColor(R.color.color3));
            ebooksCountTextView.setText(String.valueOf(eCount).concat(" kitob"));
            abooksCountTextView.setVisibility(View.GONE);
            circle_view.setVisibility(View.GONE);
        }
    }

    /**
     * Callers pass only the list that matches search_type: authors when it is 2, otherwise books,
     * with the other argument left null. The label shows the list size followed by " ta " and a
     * noun, for example "20 ta kitob".
     */
    private void setData(ArrayList<RestBooksModel> books,ArrayList<RestAuthorsModel> authors,Integer search_type){
        if(search_type==2){
            String m = "muallif";
            ebooksCountTextView.setVisibility(View.VISIBLE);
            ebooksCountTextView.setText(String.valueOf(authors.size()).concat(" ta "+m));
            ebooksCountTextView.setTextColor(getResources().getColor(R.color.color3));
            resultAdapter.setResultArrayList(authors);
        } else {
            String t = "kitob";
            if(search_type!=0){
                t = "audiokitob";
            }
            ebooksCountTextView.setVisibility(View.VISIBLE);
            ebooksCountTextView.setText(String.valueOf(books.size()).concat(" ta "+t));
            ebooksCountTextView.setTextColor(getResources().getColor(R.color.color3));
            resultAdapter.setResultArrayList(books);
        }
    }

    /**
     * Asks for up to 20 results from offset 0, covering books, audiobooks and authors in one
     * request, and keeps only the list that search_type selects.
     */
    private void searchingItems(String item, Integer search_type) {
        String string_request = "search/?limit=20&offset=0&objects=books,audiobooks,authors&query=";

        // Uri.encode escapes the query so that spaces and other reserved characters survive in the
        // query string.
        apiServices.getSearchItems(string_request.concat(Uri.encode(item)), getString(R.string.X_API_KEY)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    // Only a 200 response fills the list; any other code leaves it empty, and only
                    // the progress dialog is hidden.
                    if(response.code()==200){
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        RestSearchingModel restSearchingModel = new RestSearchingModel(jsonObject);
                        if(search_type==2){
                            setData(null,restSearchingModel.getAuthors(),search_type);
                        } else {
                            setData(search_type==0?restSearchingModel.getBooks():restSearchingModel.getAudioBooks(),null,search_type);
                        }
                    }

                    hideProgressDialog();

                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
            }
        });
    }

    /**
     * Shows the progress dialog, then parses the response into a RestAuthorsModel and reads one
     * list from its trailer: authors for type 2, other books for 0, and other audiobooks
     * otherwise.
     */
    private void getAuthorInfo(String author_id_url, Integer search_type) {

        showProgressDialog();
        apiServices.getAuthorInfo(author_id_url, getString(R.string.X_API_KEY)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    hideProgressDialog();
                    if (response.code() == 200) {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        RestAuthorsModel restAuthorsModel = new RestAuthorsModel(jsonObject);
                        if(search_type==2){
                            setData(null,restAuthorsModel.getTrailer().getAuthors(),search_type);
                        } else {
                            setData(search_type==0?restAuthorsModel.getTrailer().getOtherBooks():restAuthorsModel.getTrailer().getOtherAudioBooks(),null,search_type);
                        }
                    }
                    hideProgressDialog();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            // A failed request hides the dialog and shows a short toast, and the list stays empty.
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                hideProgressDialog();
                Toast.makeText(ResultActivity.this, "Internet ulanmagan", Toast.LENGTH_SHORT).show();
            }
        });
    }
}

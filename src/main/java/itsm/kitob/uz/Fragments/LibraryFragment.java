/*
 * Shows the library tab: a books tile, an audiobooks tile, each with a count, and a list of
 * genres, all fetched from the server each time the fragment resumes. onResume calls
 * getBooksCount, which shows a progress dialog, asks for the counts with the X_API_KEY string
 * resource and, on success, fills the two count views and then calls getGenres. getGenres turns
 * the response into RestGenresModel items, puts them in a GenreAdapter and wires each item's
 * clicks. Views are looked up in onViewCreated, which runs before onResume, so the network
 * handlers find them set. Tapping a tile opens CategoryLibraryActivity; tapping a genre opens one
 * of two activities, chosen by whether it has children.
 */
package itsm.kitob.uz.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import itsm.kitob.uz.Activities.CategoryLibraryActivity;
import itsm.kitob.uz.Activities.FilterGenresActivity;
import itsm.kitob.uz.Activities.MainTabbarActivity;
import itsm.kitob.uz.Activities.SCLibraryActivity;
import itsm.kitob.uz.Adapters.GenreAdapter;
import itsm.kitob.uz.Model.RestGenresModel;
import itsm.kitob.uz.R;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LibraryFragment extends BaseFragment {

    private TextView booksCountTextView;
    private TextView audioBooksCountTextView;
    private RecyclerView genresRecyclerView;
    private GenreAdapter genreAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is cast to MainTabbarActivity, so hosting this fragment in any other
        // activity throws ClassCastException here; showBackButton(false) is called once, at
        // creation.
        MainTabbarActivity mainTabbarActivity = (MainTabbarActivity) getActivity();
        mainTabbarActivity.showBackButton(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_library, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so counts and genres are fetched again each time the tab returns,
        // not only on first creation.
        getBooksCount();
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d("OnViewCreated-Called", "1");

        booksCountTextView = view.findViewById(R.id.books_count_tv);
        audioBooksCountTextView = view.findViewById(R.id.audioBooks_count_tv);
        genresRecyclerView = view.findViewById(R.id.genre_rv);
        // getVerticalLayoutManager comes from BaseFragment and gives the genre list its layout.
        genresRecyclerView.setLayoutManager(getVerticalLayoutManager());

        RelativeLayout firstLayout = view.findViewById(R.id.first_rl);
        RelativeLayout secondLayout = view.findViewById(R.id.second_rl);

        // The tile passes its count view's current text, so before the counts arrive it passes
        // whatever text the layout holds; books send isEpub true and fromGenres 1.
        firstLayout.setOnClickListener(view1 -> {
            loadCategoryLibrary(booksCountTextView.getText().toString(),true,1);
        });

        // Audiobooks send isEpub false and fromGenres 2.
        secondLayout.setOnClickListener(view1 -> {
            loadCategoryLibrary(audioBooksCountTextView.getText().toString(),false,2);
        });


    }

    /**
     * The name parameter is stored under the key "count_ebook", not "name";
     * CategoryLibraryActivity receives all three extras.
     */
    private void loadCategoryLibrary(String name,Boolean isEpub,Integer fromGenres) {
        Intent intent = new Intent(getActivity(), CategoryLibraryActivity.class);
        intent.putExtra("isEpub",isEpub);
        intent.putExtra("fromGenres",fromGenres);
        intent.putExtra("count_ebook",name);
        startActivity(intent);
    }

    /**
     * Counts and genres are fetched as a chain. The dialog shown here is hidden either by
     * getGenres' response handler or, when the counts do not come, by this call's handlers.
     */
    private void getBooksCount(){
        showProgressDialog();
        // enqueue runs the request off the main thread; Retrofit on Android delivers these
        // callbacks on the main thread, so the views can be set directly.
        Call<ResponseBody> booksCountCall = apiServices.getBooksCount(getString(R.string.X_API_KEY));
        booksCountCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Only code 200 counts as success; any other code, 2xx included, just hides
                    // the dialog and does not load genres.
                    if (response.code() == 200) {
                        JSONObject responseJSON = new JSONObject(response.body().string());
                        // Counts are set only when a "count" object is present. If "books" or
                        // "audiobooks" is missing, getString throws, the catch below takes it and
                        // hides the dialog, and getGenres is not reached.
                        if (responseJSON.optJSONObject("count") != null) {
                            booksCountTextView.setText(responseJSON.getJSONObject("count")
                                    .getString("books"));

                            audioBooksCountTextView.setText(responseJSON.getJSONObject("count")
                                    .getString("audiobooks"));
                        }

                        // getGenres is still called when there is no "count" object, so the genres
                        // load and the dialog stays up until their handler hides it.
                        getGenres();
                    } else {
                        hideProgressDialog();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    hideProgressDialog();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressDialog();
                // A fragment left before the answer has no screen to show the toast on.
                if (getActivity() != null)
                    Toast.makeText(getActivity(),"Internet ulanmagan",Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getGenres(){
        Call<ResponseBody> genresCall = apiServices.getGenres(getString(R.string.X_API_KEY));
        genresCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        ArrayList<RestGenresModel> genresArray = new ArrayList<>();
                        // The genres body must be a top-level JSON array; each element becomes one
                        // RestGenresModel, in order, and an empty array gives an empty list.
                        JSONArray responseJSON = new JSONArray(response.body().string());
                        for (int i = 0; i < responseJSON.length(); i++) {
                            RestGenresModel restGenresModel = new RestGenresModel(responseJSON.getJSONObject(i));
                            genresArray.add(restGenresModel);
                        }

                        // A new adapter is built on each successful fetch and replaces the old
                        // one, so every resume rebuilds the list from scratch.
                        genreAdapter = new GenreAdapter();
                        genresRecyclerView.setAdapter(genreAdapter);
                        genreAdapter.setArrayList(genresArray);

                        genreAdapter.setOnItemClickListener(((item, view) -> {
                            // A genre with no audiobooks and no ebooks only shows a toast and
                            // opens nothing.
                            if (item.getCountABook() == 0 && item.getCountEBook() == 0) {
                                Toast.makeText(getActivity(),"Yaqin kunlarda ushbu bo'limda kitoblar paydo bo'ladi.", Toast.LENGTH_LONG).show();
                            } else {
                                // Genres without children go straight to FilterGenresActivity with
                                // name and id; genres with children open SCLibraryActivity with
                                // their cover and child list, and isEBook is always true.
                                if (item.getChildsArray().size() == 0) {
                                    Intent filterGenresIntent = new Intent(getActivity(), FilterGenresActivity.class);
                                    filterGenresIntent.putExtra("categoryName", item.getName());
                                    filterGenresIntent.putExtra("genreId", item.getGenreId());
                                    startActivity(filterGenresIntent);
                                } else {
                                    Intent scLibraryIntent = new Intent(getActivity(), SCLibraryActivity.class);
                                    scLibraryIntent.putExtra("categoryName", item.getName());
                                    scLibraryIntent.putExtra("genreId", item.getGenreId());
                                    scLibraryIntent.putExtra("cover", item.getCover());
                                    scLibraryIntent.putExtra("isEBook", true);
                                    scLibraryIntent.putParcelableArrayListExtra("childs", item.getChildsArray());
                                    startActivity(scLibraryIntent);
                                }
                            }


                        }));
                    }
                    // This runs for every response code; the catch below hides the dialog when
                    // parsing or building the adapter throws first.
                    hideProgressDialog();
                } catch (Throwable t) {
                    t.printStackTrace();
                    hideProgressDialog();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressDialog();
                // As in getBooksCount, a fragment left before the answer has no screen for the
                // toast.
                if (getActivity() != null)
                    Toast.makeText(getActivity(),"Internet ulanmagan",Toast.LENGTH_SHORT).show();
            }
        });
    }
}

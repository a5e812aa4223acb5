/*
 * Runs the search tab. While the text field is empty it shows a list of popular requests, fetched
 * once from the server. Once the field holds text, it hides that list and sends a search for
 * books, audiobooks and authors. Each accepted reply is parsed into a RestSearchingModel, kept in
 * currentSearchModel, and spread by setData over three horizontal lists, their counts and a total.
 * Tapping a popular request writes it into the field, and the text watcher then starts a search.
 * Item taps open detail screens; the count labels open ResultActivity, but only after a search has
 * returned matches of that kind.
 */
package itsm.kitob.uz.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import itsm.kitob.uz.Activities.AuthorDetailActivity;
import itsm.kitob.uz.Activities.DetailBooksActivity;
import itsm.kitob.uz.Activities.MainTabbarActivity;
import itsm.kitob.uz.Activities.ResultActivity;
import itsm.kitob.uz.Adapters.AuthorListAdapter;
import itsm.kitob.uz.Adapters.MainABookAdapter;
import itsm.kitob.uz.Adapters.MainEBookAdapter;
import itsm.kitob.uz.Adapters.PopularListAdapter;
import itsm.kitob.uz.Model.RestSearchingModel;
import itsm.kitob.uz.R;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFragment extends BaseFragment {
    private View searchFragmentView;
    private EditText searchingEditText;
    private RecyclerView popularRecyclerView;
    private RelativeLayout popularLayout, searchingLayout;
    /**
     * The all*TV labels act as buttons as well as labels: setData writes each section's count into
     * them, and their clicks open the full result list for that kind.
     */
    private TextView booksCountTextView, audiobooksCountTextView, authorCountTextView, searchingResultTextView, allBooksTV, allAudioBooksTV, allAuthorsTV;
    private RecyclerView booksRecyclerView, audioBooksRecyclerView, authorRecyclerView;
    /**
     * The *_count_layout rows are extra tap targets that lead to the same full-result screens as
     * the all*TV labels.
     */
    private LinearLayout booksLayout, audioBooksLayout, authorLayout, books_count_layout, audiobooks_count_layout, author_count_layout;

    private PopularListAdapter popularListAdapter;
    private MainEBookAdapter mainEBookAdapter;
    private MainABookAdapter mainABookAdapter;
    private AuthorListAdapter authorListAdapter;
    /**
     * Stays null until the first search reply with status 200 arrives. After that, each accepted
     * reply replaces it, and setData and the three all*Event methods read it.
     */
    private RestSearchingModel currentSearchModel;
    /** The newest search: a reply to an earlier one is dropped. */
    private Call<ResponseBody> searchCall;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so its fields outlive the activity being
        // recreated; the cached root view goes with the activity it was built for (onDetach).
        setRetainInstance(true);
        ((MainTabbarActivity) getActivity()).showBackButton(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the cached view gone, the next onCreateView inflates afresh, builds new adapters
        // and listeners, and fetches the popular requests again.
        searchFragmentView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree, adapters and listeners are built once for each activity the fragment is
        // attached to. Later calls return the cached view, so listeners are never attached twice
        // and popular requests are fetched only on first creation.
        if (searchFragmentView == null) {
            searchFragmentView = inflater.inflate(R.layout.fragment_search, container, false);
            searchingEditText = searchFragmentView.findViewById(R.id.search_editText);

            popularRecyclerView = searchFragmentView.findViewById(R.id.popular_request_rv);
            popularLayout = searchFragmentView.findViewById(R.id.popular_layout);
            searchingLayout = searchFragmentView.findViewById(R.id.searching_layout);
            booksCountTextView = searchFragmentView.findViewById(R.id.books_count_tv);
            audiobooksCountTextView = searchFragmentView.findViewById(R.id.audiobooks_count_tv);
            authorCountTextView = searchFragmentView.findViewById(R.id.author_count);
            booksRecyclerView = searchFragmentView.findViewById(R.id.booksRecyclerView);
            audioBooksRecyclerView = searchFragmentView.findViewById(R.id.audioBooksRecyclerView);
            searchingResultTextView = searchFragmentView.findViewById(R.id.searchingResult);

            authorRecyclerView = searchFragmentView.findViewById(R.id.authorsRecyclerView);

            allBooksTV = searchFragmentView.findViewById(R.id.allBooksTV);
            allAudioBooksTV = searchFragmentView.findViewById(R.id.allAudioBooksTV);
            allAuthorsTV = searchFragmentView.findViewById(R.id.allAuthorsTV);
            booksLayout = searchFragmentView.findViewById(R.id.books_layout);
            audioBooksLayout = searchFragmentView.findViewById(R.id.audibooks_layout);
            authorLayout = searchFragmentView.findViewById(R.id.authors_layout);

            books_count_layout = searchFragmentView.findViewById(R.id.books_count_layout);
            audiobooks_count_layout = searchFragmentView.findViewById(R.id.audiobooks_count_layout);
            author_count_layout = searchFragmentView.findViewById(R.id.author_count_layout);


            booksRecyclerView.setLayoutManager(getHorizontalLayoutManager());
            audioBooksRecyclerView.setLayoutManager(getHorizontalLayoutManager());
            popularRecyclerView.setLayoutManager(getVerticalLayoutManager());
            authorRecyclerView.setLayoutManager(getHorizontalLayoutManager());

            popularListAdapter = new PopularListAdapter();
            popularRecyclerView.setAdapter(popularListAdapter);

            mainEBookAdapter = new MainEBookAdapter();
            booksRecyclerView.setAdapter(mainEBookAdapter);

            mainABookAdapter = new MainABookAdapter();
            audioBooksRecyclerView.setAdapter(mainABookAdapter);

            authorListAdapter = new AuthorListAdapter();
            authorRecyclerView.setAdapter(authorListAdapter);

            // The adapter gets an empty list up front, so it has data before the popular requests
            // arrive; loadPopularRequests later replaces this list.
            ArrayList<String> array = new ArrayList<>();
            popularListAdapter.setPopularRequestsArray(array);

            popularListAdapter.setOnItemClickListener(item -> {
                // Setting the text fires onTextChanged below, so a tapped popular request is
                // searched just as if it had been typed.
                searchingEditText.setText(item);
            });

            mainEBookAdapter.setOnItemClickListener((item, view) -> {
                // The detail screen learns the kind from bookType: epub for items of the e-book
                // list, audio for items of the audiobook list.
                Intent intent = new Intent(getActivity(), DetailBooksActivity.class);
                intent.putExtra("bookId", item.getBookId());
                intent.putExtra("bookType", "epub");
                startActivity(intent);
            });

            mainABookAdapter.setOnItemClickListener((item, view) -> {
                Intent intent = new Intent(getActivity(), DetailBooksActivity.class);
                intent.putExtra("bookId", item.getBookId());
                intent.putExtra("bookType", "audio");
                startActivity(intent);
            });


            searchingEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every change that leaves text in the field starts a new request, one per
                    // keystroke. Clearing the field only switches back to the popular list and
                    // sends nothing.
                    if (s.length() == 0) {
                        // Empty
                        searchingLayout.setVisibility(View.GONE);
                        popularLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Searching
                        popularLayout.setVisibility(View.GONE);
                        searchingLayout.setVisibility(View.VISIBLE);
                        searchingItems();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });


            allBooksTV.setOnClickListener(view -> {
                allBooksEvent();
            });

            allAudioBooksTV.setOnClickListener(view -> {
                allAudioBooksEvent();
            });

            allAuthorsTV.setOnClickListener(view -> {
                allAuthorsEvent();
            });

            books_count_layout.setOnClickListener(view -> {
                allBooksEvent();
            });

            author_count_layout.setOnClickListener(view -> {
                allAuthorsEvent();
            });

            audiobooks_count_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    allAudioBooksEvent();
                }
            });

            authorListAdapter.setOnItemClickListener(item -> {
                Intent intent = new Intent(getActivity(), AuthorDetailActivity.class);
                // The whole author item goes into the intent as the author-info extra, so its type
                // has to be one that an Intent extra can carry.
                intent.putExtra("author-info", item);
                startActivity(intent);
            });

            loadPopularRequests();

        }
        return searchFragmentView;
    }

    private void loadPopularRequests() {
        showProgressDialog();
        apiServices.getPopularRequest(getString(R.string.X_API_KEY)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The reply is read as a JSON array of strings, and each element in order
                    // becomes one popular request. Any other status keeps the current list, which
                    // is empty on first load, and still closes the progress dialog.
                    if (response.code() == 200) {
                        ArrayList<String> array = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(response.body().string());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            array.add(jsonArray.getString(i));
                        }
                        popularListAdapter.setPopularRequestsArray(array);
                    }
                    hideProgressDialog();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressDialog();
                // A fragment left before the answer has no screen to show the toast on.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Internet ulanmagan", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void searchingItems() {
        final String query = searchingEditText.getText().toString();
        // One request asks for all three object types with offset 0 and a limit of 100000, so
        // every match arrives in a single page. The field text is appended, encoded, after "query=".
        searchCall = apiServices.getSearchItems("search/?limit=100000&offset=0&objects=books,audiobooks,authors&query=".concat(Uri.encode(query)), getString(R.string.X_API_KEY));
        searchCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Compared by identity with the field. If the text changed after this call
                // started, searchCall already holds the newer call. For example, typing a then ab
                // sends two requests, and an answer for a that arrives after the ab request was
                // sent is ignored.
                if (call != searchCall) {
                    return;
                }
                try {
                    // A non-200 status shows the error body text as a toast and leaves
                    // currentSearchModel and the lists as they were.
                    if (response.code() != 200) {
                        Toast.makeText(getContext(), response.errorBody().string(), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        currentSearchModel = new RestSearchingModel(jsonObject);
                        setData();
                    }
                    hideProgressDialog();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (getContext() != null)
                    Toast.makeText(getContext(), t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }


    private void setData() {
        // Each label is the list size followed by a fixed suffix, and the total is the sum of the
        // three sizes. For example, 3 books, 0 audiobooks and 2 authors give a total of 5.
        booksCountTextView.setText(String.valueOf(currentSearchModel.getBooks().size()).concat(" ta kitob"));
        audiobooksCountTextView.setText(String.valueOf(currentSearchModel.getAudioBooks().size()).concat(" ta audiokitob"));
        authorCountTextView.setText(String.valueOf(currentSearchModel.getAuthors().size()).concat(" ta muallif"));
        searchingResultTextView.setText(String.valueOf(currentSearchModel.getBooks().size() + currentSearchModel.getAudioBooks().size() + currentSearchModel.getAuthors().size()).concat(" ta natijalar topildi"));
        mainEBookAdapter.setData(currentSearchModel.getBooks());
        mainABookAdapter.setArrayList(currentSearchModel.getAudioBooks());
        authorListAdapter.setAuthorsModelArrayList(currentSearchModel.getAuthors());

        allBooksTV.setText(String.valueOf(currentSearchModel.getBooks().size()).concat(" ta kitob"));
        allAudioBooksTV.setText(String.valueOf(currentSearchModel.getAudioBooks().size()).concat(" ta audiokitob"));
        allAuthorsTV.setText(String.valueOf(currentSearchModel.getAuthors().size()).concat(" ta muallif"));
        // All three sections are shown first and the empty ones hidden after. This way a section
        // hidden by an earlier empty result comes back once a later result has matches. In the
        // example above, only the audiobook section ends up hidden.
        booksLayout.setVisibility(View.VISIBLE);
        audioBooksLayout.setVisibility(View.VISIBLE);
        authorLayout.setVisibility(View.VISIBLE);

        if (currentSearchModel.getBooks().size() == 0) booksLayout.setVisibility(View.GONE);
        if (currentSearchModel.getAudioBooks().size() == 0) audioBooksLayout.setVisibility(View.GONE);
        if (currentSearchModel.getAuthors().size() == 0) authorLayout.setVisibility(View.GONE);
    }


    //All books
    public void allBooksEvent() {
        // Does nothing before the first accepted search or when that search found no books.
        // Otherwise ResultActivity gets the field's text at tap time as sitem and result-type 0.
        if (currentSearchModel != null && currentSearchModel.getBooks().size() > 0) {
            Intent intent = new Intent(getActivity(), ResultActivity.class);
            intent.putExtra("sitem", searchingEditText.getText().toString());
            intent.putExtra("result-type", 0);
            startActivity(intent);
        }
    }

    //All Audio Books
    public void allAudioBooksEvent() {
        // Same guard as allBooksEvent, applied to the audiobook list, with result-type 1.
        if (currentSearchModel != null && currentSearchModel.getAudioBooks().size() > 0) {
            Intent intent = new Intent(getActivity(), ResultActivity.class);
            intent.putExtra("sitem", searchingEditText.getText().toString());
            intent.putExtra("result-type", 1);
            startActivity(intent);
        }
    }

    //All author
    public void allAuthorsEvent() {
        // Same guard applied to the author list, with result-type 2.
        if (currentSearchModel != null && currentSearchModel.getAuthors().size() > 0) {
            Intent intent = new Intent(getActivity(), ResultActivity.class);
            intent.putExtra("sitem", searchingEditText.getText().toString());
            intent.putExtra("result-type", 2);
            startActivity(intent);
        }
    }


}

/*
 * Shows top books in a three-column grid and loads them in pages of 18. Each request asks for the
 * page that starts at the adapter's current item count. Loaded pages are kept in arrayTopBooks,
 * which lives as long as the fragment instance, so a rebuilt view reuses them instead of fetching
 * again. The pagination button requests the next page and becomes visible once a page has loaded
 * or a stored list is reused. Tapping an item opens DetailBooksActivity with the book's id and a
 * type derived from the item.
 */
package itsm.kitob.uz.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import itsm.kitob.uz.Activities.DetailBooksActivity;
import itsm.kitob.uz.Adapters.MainTopBookAdapter;
import itsm.kitob.uz.Model.RestBooksModel;
import itsm.kitob.uz.R;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopBookFragment extends BaseFragment {
    private MainTopBookAdapter mainTopBookAdapter;
    /**
     * Collects every page loaded so far. Because it outlives the view, onViewCreated checks it to
     * choose between fetching the first page and reusing what is stored.
     */
    private ArrayList<Object> arrayTopBooks = new ArrayList<>();

    private RecyclerView recyclerView;
    private Button pagination_button;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_top_book, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pagination_button = view.findViewById(R.id.pagination_button);
        recyclerView = view.findViewById(R.id.recyclerView);
        // A new adapter is built for every view, so the else branch below has to hand it
        // arrayTopBooks again before its item count can serve as the next offset.
        mainTopBookAdapter = new MainTopBookAdapter();

        if (arrayTopBooks.size() == 0) {
            arrayTopBooks.removeAll(arrayTopBooks);
            getTopBooks();
        } else {
            pagination_button.setVisibility(View.VISIBLE);
            mainTopBookAdapter.setArrayList(arrayTopBooks);
        }
        mainTopBookAdapter.setPercent(false);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(mainTopBookAdapter);

        mainTopBookAdapter.setOnItemClickListener((item, view1) -> {
            Intent intent = new Intent(getActivity(), DetailBooksActivity.class);
            intent.putExtra("bookId", item.getBookId());
            // Items whose type is books open as epub; every other type opens as audio.
            intent.putExtra("bookType", item.getType().equals("books") ? "epub" : "audio");
            startActivity(intent);
        });

        pagination_button.setOnClickListener(v -> {
            getTopBooks();

        });
    }


    private void getTopBooks() {
        showProgressDialog();
        // The offset is the adapter's item count at call time. For example, with 18 items shown,
        // the next request reads allbooks/top/?limit=18&offset=18.
        String objectName = "allbooks/top/?limit=18&offset=".concat(String.valueOf(mainTopBookAdapter.getItemCount()));
        apiServices.getTopBooks(objectName, getString(R.string.X_API_KEY)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The dialog is closed before anything is parsed, so it also closes on a
                    // non-200 status or a parse error.
                    hideProgressDialog();
                    if (response.code() == 200) {
                        pagination_button.setVisibility(View.VISIBLE);
                        JSONArray jsonArray = new JSONArray(response.body().string());
                        ArrayList<Object> page = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            page.add(new RestBooksModel(jsonObject));
                        }
                        // A page that parsed whole is appended to the shared list, and the whole
                        // list is then handed to the adapter.
                        arrayTopBooks.addAll(page);
                        mainTopBookAdapter.setArrayList(arrayTopBooks);
                    }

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


}

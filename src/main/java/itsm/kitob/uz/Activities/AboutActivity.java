/*
 * Shows the app's help entries in a vertical list. onCreate wires the RecyclerView and adapter,
 * then getAboutApp fetches the "helps" endpoint asynchronously and hands the parsed entries to the
 * adapter. The entries reuse the feedback-theme model and ThemeAdapter, while apiServices, the
 * progress dialog and the layout-manager helper are inherited from BaseActivity.
 */
package itsm.kitob.uz.Activities;

import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import itsm.kitob.uz.Adapters.ThemeAdapter;
import itsm.kitob.uz.Model.RestFeedbackThemeModel;
import itsm.kitob.uz.R;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AboutActivity extends BaseActivity {

    RecyclerView recyclerView;
    ThemeAdapter themeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        showBackButton(true);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(getVerticalLayoutManager());
        themeAdapter = new ThemeAdapter();

        getAboutApp();

        // Attaching the adapter after starting the request is fine, because Retrofit delivers the
        // callback later on the main thread and only then fills the adapter.
        recyclerView.setAdapter(themeAdapter);
    }

    private void getAboutApp() {
        showProgressDialog();
        apiServices.getAboutApp(getString(R.string.X_API_KEY)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    hideProgressDialog();
                    // Only HTTP 200 is parsed. Any other status just closes the dialog and leaves
                    // the list empty, with no message.
                    if (response.code() == 200) {
                        ArrayList<RestFeedbackThemeModel> themesModels = new ArrayList<>();
                        // The body must be a top-level JSON array. Malformed JSON lands in the
                        // catch below, is only logged, and leaves the list unchanged.
                        JSONArray array = new JSONArray(response.body().string());
                        for (int i = 0; i < array.length(); i++) {
                            themesModels.add(new RestFeedbackThemeModel(array.getJSONObject(i)));
                        }
                        themeAdapter.setArrayList(themesModels);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // onFailure means no HTTP response arrived at all, for example with no connection,
                // so a short toast replaces the list.
                hideProgressDialog();
                Toast.makeText(AboutActivity.this, "Internet ulanmagan", Toast.LENGTH_SHORT).show();
            }
        });
    }

}

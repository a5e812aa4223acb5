/*
 * Collects a name, email and message and posts them either as a star-rated review of a book or as
 * a support request under a chosen theme. The mode depends on whether the launching intent carried
 * a nonzero "rating" extra. onCreate fixes the mode once, and the send button routes to
 * sendRateInfo or sendFeedback. In support mode, tapping theme_layout fetches the themes from the
 * API and shows them in a single-choice dialog; the pick writes themeId and the label in textType.
 * Both send methods check the three fields in the same order, show the progress dialog and enqueue
 * a multipart call through apiServices. On success they leave the screen after a 1.5 s delay.
 */
package itsm.kitob.uz.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import itsm.kitob.uz.Model.RestFeedbackThemeModel;
import itsm.kitob.uz.R;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HelpRatingActivity extends BaseActivity{


        private RatingBar ratingBar;
        private Button sendButton;
        private EditText nameEditText;
        private EditText emailEditText;
        private EditText messageEditText;
        private TextView titleTextView;
        private TextView textType;
        /**
         * Theme id sent with a support request. It stays "1" until the user picks an entry in the
         * theme dialog, so a request sent without opening the dialog carries this id.
         */
        private String themeId = "1";
        private LinearLayout theme_layout;
        /**
         * Themes from the last successful fetch, in server order. The dialog lists their names in
         * the same order, so a dialog position is also an index into this list.
         */
        private ArrayList<RestFeedbackThemeModel> arrayList = new ArrayList<>();


        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_help_rating);
                showBackButton(true);
                Intent intent = getIntent();


                ratingBar =  findViewById(R.id.rating_bar);
                sendButton = findViewById(R.id.send_review);
                nameEditText = findViewById(R.id.edit_text_name);
                emailEditText = findViewById(R.id.edit_text_email);
                messageEditText = findViewById(R.id.edit_text_message);
                titleTextView = findViewById(R.id.st_search_tv);
                textType = findViewById(R.id.text_type);
                theme_layout = findViewById(R.id.theme_layout);

                // A missing extra yields 0, which selects support mode. Any nonzero value, such as
                // 3.5, preselects that many stars on the bar and hides the theme picker.
                Float rating = intent.getFloatExtra("rating", 0);

                if (rating != 0) {
                        ratingBar.setRating(rating);
                        theme_layout.setVisibility(View.GONE);
                } else {
                        ratingBar.setVisibility(View.GONE);
                        theme_layout.setVisibility(View.VISIBLE);
                        titleTextView.setText(getResources().getText(R.string.Supporting_settings));
                }


                // The lambda captures this rating, so the mode chosen in onCreate holds for every
                // press. Connectivity is checked before any field check, so offline presses only
                // show the toast.
                sendButton.setOnClickListener(v -> {

                        if (isNetworkAvailable()){

                                if (rating != 0){

                                        // The book id is read from the intent at send time and is
                                        // sent as the review's id part.
                                        String bookId = intent.getStringExtra("bookId");
                                        sendRateInfo(bookId);

                                } else {

                                        // Feedback yuborish
                                        sendFeedback();

                                }

                        } else
                                Toast.makeText(this, "Internet ulanmagan", Toast.LENGTH_SHORT).show();
                });

                // Every tap fetches the theme list again rather than reusing arrayList.
                theme_layout.setOnClickListener(v -> {


                        getFeedbackTheme();


                });

        }

        /**
         * Fetches the feedback themes with the API key and opens the picker only on an HTTP 200
         * reply. Other status codes do nothing visible, and JSON or body errors are only printed.
         * A transport failure shows the offline toast.
         */
        private void getFeedbackTheme() {

                apiServices.getFeedbackThemes(getString(R.string.X_API_KEY)).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                                try{


                                        if (response.code() == 200){

                                                // Cleared first so repeated taps replace the list
                                                // instead of appending duplicates, which keeps
                                                // dialog positions aligned with arrayList.
                                                arrayList.clear();
                                                JSONArray jsonMainNode = new JSONArray(response.body().string());
                                                for (int i = 0; i < jsonMainNode.length(); i++)
                                                        arrayList.add(new RestFeedbackThemeModel(jsonMainNode.getJSONObject(i)));

                                                // Names are taken in list order; for example, item 2
                                                // in the dialog maps to arrayList.get(2) and its id.
                                                ArrayList<String> arrayListString = new ArrayList<>();
                                                for (int i = 0; i < arrayList.size(); i++ ){
                                                        arrayListString.add(arrayList.get(i).getName_uz());
                                                }

                                                // An empty JSON array still opens the dialog, with
                                                // no entries to pick.
                                                configureThemeSpinner(arrayListString);

                                        }

                                } catch (Throwable e){
                                        e.printStackTrace();
                                }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                                Toast.makeText(HelpRatingActivity.this, "Internet ulanmagan", Toast.LENGTH_SHORT).show();
                        }
                });


        }


        /**
         * Label of the last picked theme, also shown in textType.
         */
        String currentItem = "";
                /**
                 * Last picked position, passed back to the dialog so it reopens with that entry
                 * checked. It starts at 0, so the first entry is shown checked even though themeId
                 * keeps its default until a tap.
                 */
                int checkedType = 0;
        private void configureThemeSpinner(ArrayList<String> arrayListString) {

                // setSingleChoiceItems takes an array, so the names are copied out of the list in
                // order.
                String[] items = new String[arrayListString.size()];
                int i = 0;
                for (String s: arrayListString) {

                        items[i] = s;
                        i++;

                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Qo'llab quvvatlash xizmati");

                // A tap records the position, label and theme id, then dismisses at once; there is
                // no separate confirm button.
                builder.setSingleChoiceItems(items, checkedType, (dialog, itemNumber) -> {

                        checkedType = itemNumber;
                        currentItem = arrayListString.get(itemNumber);
                        themeId = arrayList.get(itemNumber).getId();
                        textType.setText(currentItem);
                        dialog.dismiss();

                });

                // Cancel only closes the dialog, so the earlier choice and themeId stay as they
                // were.
                builder.setNegativeButton("Bekor qilish", (dialog, i1) -> { });

                AlertDialog alert = builder.create();
                alert.show();
        }


        /**
         * Checks name, email and message in that order. The first one that is empty after trimming
         * gets an error mark and focus, and nothing is sent. The email is only checked for being
         * non-empty.
         */
        private void sendRateInfo(String bookId) {

                String name = nameEditText.getText().toString().trim();
                String email = emailEditText.getText().toString().trim();
                String message = messageEditText.getText().toString().trim();

                if (name.isEmpty()) {
                        nameEditText.setError("To'ldirilmagan");
                        nameEditText.requestFocus();
                        return;
                }
                if (email.isEmpty()){
                        emailEditText.setError("To'ldirilmagan");
                        emailEditText.requestFocus();
                        return;
                }
                if(message.isEmpty()){
                        messageEditText.setError("To'ldirilmagan");
                        messageEditText.requestFocus();
                        return;
                }

                // The progress dialog appears only after all three fields pass.
                showProgressDialog();

                // These parts use the raw field text, not the trimmed strings checked above. A
                // name typed as " Ali " passes the check and is sent with its spaces.
                RequestBody id = RequestBody.create(MediaType.parse("multipart/form-data"), bookId);
                RequestBody name_uz = RequestBody.create(MediaType.parse("multipart/form-data"), nameEditText.getText().toString());
                RequestBody message_uz = RequestBody.create(MediaType.parse("multipart/form-data"), messageEditText.getText().toString());
                RequestBody emailRequest = RequestBody.create(MediaType.parse("multipart/form-data"), emailEditText.getText().toString());
                // The bar's float rating is sent as text, so four stars goes out as "4.0".
                RequestBody rating = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(ratingBar.getRating()));

                // The endpoint path is passed in as an argument, followed by the API key and the
                // five parts.
                apiServices.postBookReview("reviews/books", getString(R.string.X_API_KEY),
                        id, name_uz, message_uz, emailRequest, rating).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                                try {

                                        // isSuccessful covers any 2xx status.
                                        if (response.isSuccessful()){

                                                // Retrofit on Android runs callbacks on the main
                                                // thread, so this Handler posts back there. The 1.5
                                                // s delay keeps the progress dialog up before the
                                                // toast and the return.
                                                Handler handler = new Handler();
                                                handler.postDelayed(() -> {
                                                        hideProgressDialog();
                                                        Toast.makeText(HelpRatingActivity.this, "Fikr-mulohazangiz uchun tashakkur, moderator tomonidan tekshirib chiqilgandan so\u02bbng saytimizda e\u02bclon qilamiz!", Toast.LENGTH_LONG).show();
                                                        // Leaves the screen through the activity's back
                                                        // handling once the review is accepted.
                                                        onBackPressed();
                                                }, 1500);

                                        } else {

                                                // A refused review keeps the screen open with the
                                                // entries, as a transport failure does.
                                                hideProgressDialog();

                                        }

                                } catch (Throwable e) {
                                        e.printStackTrace();
                                        Log.d("LOG_TAG", e.getMessage());
                                }

                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // The fields keep their text, so the user can press send again.
                                hideProgressDialog();
                                Toast.makeText(HelpRatingActivity.this, "Internet ulanmagan", Toast.LENGTH_SHORT).show();
                        }
                });

        }


        /**
         * Same field checks as sendRateInfo, but here the trimmed values are sent, each as a
         * form-typed part together with themeId.
         */
        private void sendFeedback() {

                String userName = nameEditText.getText().toString().trim();
                String email = emailEditText.getText().toString().trim();
                String message = messageEditText.getText().toString().trim();

                if (userName.isEmpty()) {
                        nameEditText.setError("To'ldirilmagan");
                        nameEditText.requestFocus();
                        return;
                }
                if (email.isEmpty()){
                        emailEditText.setError("To'ldirilmagan");
                        emailEditText.requestFocus();
                        return;
                }
                if(message.isEmpty()){
                        messageEditText.setError("To'ldirilmagan");
                        messageEditText.requestFocus();
                        return;
                }

                showProgressDialog();
                // themeId is either the default or the id of the last theme picked in the dialog.
                RequestBody inputThemeId = RequestBody.create(MultipartBody.FORM, themeId);
                RequestBody inputName = RequestBody.create(MultipartBody.FORM, userName);
                RequestBody inputEmail = RequestBody.create(MultipartBody.FORM, email);
                RequestBody inputMessage = RequestBody.create(MultipartBody.FORM, message);
                Call<ResponseBody> call = apiServices.postFeedback(getString(R.string.X_API_KEY), inputThemeId, inputName, inputEmail, inputMessage);
                call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                                try {

                                        if (response.isSuccessful()){

                                                Handler handler = new Handler();
                                                handler.postDelayed(() -> {
                                                        hideProgressDialog();
                                                        Toast.makeText(HelpRatingActivity.this, "Murojaatingiz qabul qilindi\n" +
                                                                "Murojaatingiz bilan tanishib chiqib, ko\u02bbrsatilgan elektron pochta manzilingizga xabar yuboramiz. Rahmat!", Toast.LENGTH_LONG).show();
                                                        onBackPressed();
                                                }, 1500);

                                        } else {

                                                hideProgressDialog();
                                                // The error body can be read only once; here it goes
                                                // to the log, and the screen stays open with the
                                                // entries.
                                                Log.d("LOG_TAG", response.errorBody().string());

                                        }

                                } catch (Throwable e){
                                        e.printStackTrace();
                                }

                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                                hideProgressDialog();
                                Toast.makeText(HelpRatingActivity.this, "Internet ulanmagan", Toast.LENGTH_SHORT).show();
                        }
                });

        }
}

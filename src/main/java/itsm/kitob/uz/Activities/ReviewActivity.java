/*
 * Lists the reviews of one book, passed as the parcelable "reviews" extra, under a title built
 * from "bookName" and a label showing the review count. Both extras are dereferenced directly, so
 * the caller must supply them.
 */
package itsm.kitob.uz.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import itsm.kitob.uz.Adapters.ReviewAdapter;
import itsm.kitob.uz.R;

import java.util.ArrayList;

public class ReviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        showBackButton(true);

        Intent intent = getIntent();

        TextView title_tv = findViewById(R.id.title_tv);
        TextView count_tv = findViewById(R.id.count_tv);
        RecyclerView review_recyleView = findViewById(R.id.review_recyleView);
        review_recyleView.setLayoutManager(getVerticalLayoutManager());

        // The adapter is attached empty and gets its data at the end of onCreate.
        ReviewAdapter reviewAdapter = new ReviewAdapter(false);
        review_recyleView.setAdapter(reviewAdapter);

        ArrayList reviewArrayList = intent.getParcelableArrayListExtra("reviews");
        String bName = intent.getStringExtra("bookName");
        title_tv.setText("«"+bName.concat("» kitobining mulohazalari"));
        count_tv.setText(String.valueOf(reviewArrayList.size()).concat(" ta mulohaza"));
        reviewAdapter.setReviewModelArrayList(reviewArrayList);
    }
}

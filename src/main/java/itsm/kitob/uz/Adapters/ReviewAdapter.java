/*
 * Shows reviews in a RecyclerView, each row with the reviewer name, the comment, a date
 * reformatted from "yyyy-MM-dd HH:mm:ss" to "dd.MM.yyyy", and five star images lit according to
 * the numeric rating. In short mode the list is capped at two rows. Row clicks go to one listener
 * held in a static field, so it is shared by every instance of this adapter, and the listener set
 * last on any instance receives all clicks.
 */
package itsm.kitob.uz.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import itsm.kitob.uz.Model.RestReviewModel;
import itsm.kitob.uz.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewHolder> {
    private ArrayList<RestReviewModel> reviewModelArrayList = new ArrayList<>();
    /**
     * Static, so it belongs to the class rather than to one adapter, and a later
     * setOnItemClickListener call on any instance replaces it for all.
     */
    private static ReviewClickListener clickListener;
    /**
     * Unboxed in getItemCount only when the list holds more than two items, so a null passed to
     * the constructor throws at that point.
     */
    private Boolean isShort;

    public ReviewAdapter(Boolean isShort){
        this.isShort =  isShort;
    }

    /**
     * Keeps the given list reference as is and redraws every row, because no finer change
     * notification is sent.
     */
    public void setReviewModelArrayList(ArrayList<RestReviewModel> reviewModelArrayList) {
        this.reviewModelArrayList = reviewModelArrayList;
        this.notifyDataSetChanged();
    }

    public void setOnItemClickListener(ReviewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ReviewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.review_layout, viewGroup, false);
        return new ReviewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReviewHolder reviewHolder, int i) {
        RestReviewModel model = reviewModelArrayList.get(i);
        reviewHolder.reviewName.setText(model.getName());
        reviewHolder.reviewComment.setText(model.getReview());
        // Null or empty dates clear the date view, so a recycled row shows no earlier date.
        reviewHolder.reviewDate.setText("");
        if (model.getCreated() != null && !model.getCreated().equals("")) {
            Date sourceDate = null;
            try {
                // The stored timestamp must match the source pattern exactly. A string that fails
                // to parse is swallowed by the empty catch, and the date view stays blank because
                // it was cleared above.
                sourceDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(model.getCreated());
                DateFormat targetFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
                reviewHolder.reviewDate.setText(targetFormat.format(sourceDate));
            } catch (ParseException e) {};
        }
        try {
            if (model.getRating() != null && !model.getRating().equals("")) {
                // The rating is parsed as a double and truncated toward zero, so "3.7" lights 3
                // stars. A value of 5 or more lights all five, and a negative value lights none.
                int rating = (int)Double.parseDouble(model.getRating());
                // The zero case gives the same result as the loop below would, with every star
                // unlit.
                if (rating == 0){
                    for (int j=0; j<5; j++){
                        reviewHolder.stars.get(j).setImageResource(R.drawable.star_unhover);
                    }
                }else {
                    // The first rating stars are lit and the others cleared.
                    for (int j = 0; j < 5; j++) {
                        reviewHolder.stars.get(j).setImageResource(j < rating ? R.drawable.star_hover : R.drawable.star_unhover);
                    }
                }
            }else {
                // A missing or empty rating clears all five stars, so a recycled row never keeps
                // an earlier row's stars.
                for (int j=0; j<5; j++){
                    reviewHolder.stars.get(j).setImageResource(R.drawable.star_unhover);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Short mode shows at most two rows: 5 reviews give 2 and 1 review gives 1. Otherwise
        // every review is shown.
        if (reviewModelArrayList.size() > 2 && isShort){
            return 2;
        }else {
            return reviewModelArrayList.size();
        }
    }

    public class ReviewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView reviewName, reviewComment, reviewDate;
        /**
         * Filled in order start1 to start5, so index j is star j+1, which is what the j < rating
         * test relies on.
         */
        ArrayList<ImageView> stars = new ArrayList<>();

        public ReviewHolder(@NonNull View itemView) {
            super(itemView);
            reviewName = itemView.findViewById(R.id.review_name_tv);
            reviewComment = itemView.findViewById(R.id.review_comment_tv);
            reviewDate = itemView.findViewById(R.id.review_date_tv);
            stars.add(itemView.findViewById(R.id.start1));
            stars.add(itemView.findViewById(R.id.start2));
            stars.add(itemView.findViewById(R.id.start3));
            stars.add(itemView.findViewById(R.id.start4));
            stars.add(itemView.findViewById(R.id.start5));
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Passes only the clicked row view, not its position or model, so the listener must
            // find out for itself which review was tapped.
            clickListener.onItemClick(view);
        }
    }

    public interface ReviewClickListener {
        void onItemClick(View view);
    }
}

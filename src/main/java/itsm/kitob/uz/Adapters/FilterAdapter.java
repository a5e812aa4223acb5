/*
 * Shows a list of books in two row layouts: view type 1 uses f_elect_book and view type 2 uses
 * faudio_book. getItemViewType decides per item from the book's type, and falls back to the
 * category label passed to setArrayList when that type is null; onCreateViewHolder then inflates
 * the matching layout. Because one holder class reads both layouts, both must contain the same
 * view ids, including all five star views. Binding fills in the name, language, author, cover and
 * a rating drawn from the average string, and a tap passes the book and the clicked view to
 * FilterClickListener.
 */
package itsm.kitob.uz.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import itsm.kitob.uz.Model.RestBooksModel;
import itsm.kitob.uz.R;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {
    private ArrayList<RestBooksModel> arrayList = new ArrayList<>();
    /**
     * Category label given along with the list and read only for items whose type is null; the
     * empty start value makes that fallback return 1.
     */
    private String currentItem = "";
    private FilterClickListener clickListener;

    public void setArrayList(ArrayList<RestBooksModel> arrayList, String type) {
        this.arrayList = arrayList;
        this.currentItem = type;
        notifyDataSetChanged();
     }

    public void setOnItemClickListener(FilterClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view ;
        // Any view type other than 1 gets the audiobook layout.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.f_elect_book, parent, false);

        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.faudio_book, parent, false);
        }
        return new FilterHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        RestBooksModel booksModel = arrayList.get(position);
        String type = booksModel.getType();
        if (type != null) {
            // Only the exact string "books" gives 1; any other non-null type gives 2.
            return booksModel.getType().equals("books") ? 1 : 2;
        }else {
            // With no type, the label "Audiokitoblar" selects the audiobook layout and any other
            // label selects the e-book layout.
            if (currentItem.equals("Audiokitoblar")) {
                return 2;
            } else {
                return 1;
            }
        }

    }

    @Override
    public void onBindViewHolder(FilterHolder holder, int position) {
        RestBooksModel booksModel = arrayList.get(position);

        holder.bookNameTextView.setText(booksModel.getName_uz());
        holder.langTextView.setText(booksModel.getLang());
        if (booksModel.getAuthorsModel() != null && booksModel.getAuthorsModel() != null) {
            // The author's full name when present, otherwise the fixed text "Нет автора".
            holder.authorNameTextView.setText(booksModel.getAuthorsModel().getName_uz().concat(" ").concat(booksModel.getAuthorsModel().getLastName_uz()));
        } else {
            holder.authorNameTextView.setText("Нет автора");
        }
        if (booksModel.getCover() != null) {
            Glide.with(holder.itemView)
                    .load(booksModel.getCover())
                    .into(holder.cover_imageview);
        } else {
            // Clearing stops a recycled row from keeping the previous book's cover.
            Glide.with(holder.itemView).clear(holder.cover_imageview);
        }
        // Set before parsing, so if the average fails to parse the text still reads "0.0", while
        // the stars keep their recycled state.
        holder.ratingTextView.setText("0.0");
        try{
            String average = booksModel.getAverage();
            if (average != null && !average.equals("")) {
                int rate;
                    // The cast truncates toward zero, e.g. "3.7" gives 3 and "0.9" gives 0; text
                    // that is not a number throws and is caught below.
                    rate = (int) Double.parseDouble(average);

                if (rate == 0) {
                    // The text shows the truncated value as a double, so an average of "3.7"
                    // displays as "3.0".
                    holder.ratingTextView.setText(String.valueOf(Double.valueOf(rate)));
                    for (int j = 0; j < 5; j++) {
                        holder.stars.get(j).setImageResource(R.drawable.star_unhover);
                    }

                } else {
                    holder.ratingTextView.setText(String.valueOf(Double.valueOf(rate)));
                    // The first rate stars are lit and the others cleared.
                    for (int j = 0; j < 5; j++) {
                        holder.stars.get(j).setImageResource(j < rate ? R.drawable.star_hover : R.drawable.star_unhover);
                    }
                }

            } else {
                // A null or empty average shows "0.0" with every star cleared.
                holder.ratingTextView.setText(String.valueOf(Double.valueOf(0.0)));
                for (int j = 0; j < 5; j++) {
                    holder.stars.get(j).setImageResource(R.drawable.star_unhover);
                }
            }

        }catch (Exception e){
            // Any exception here is only logged, so the rest of the row stays bound.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Filled in order start1 to start5; the binding loops index 0 to 4 and need all five
         * entries.
         */
        ArrayList<ImageView> stars = new ArrayList<>();
        TextView bookNameTextView;
        TextView authorNameTextView;
        TextView langTextView;
        TextView ratingTextView;
        ImageView cover_imageview;

        public FilterHolder(View view) {
            super(view);
            langTextView = view.findViewById(R.id.lang_tv);
            bookNameTextView = view.findViewById(R.id.book_name);
            authorNameTextView = view.findViewById(R.id.author_name);
            ratingTextView = view.findViewById(R.id.rating_tv);
            cover_imageview = view.findViewById(R.id.cover_imageview);
            // Clips the cover image to the view's outline so the picture follows the background
            // shape.
            cover_imageview.setClipToOutline(true);

            stars.add(view.findViewById(R.id.start1));
            stars.add(view.findViewById(R.id.start2));
            stars.add(view.findViewById(R.id.start3));
            stars.add(view.findViewById(R.id.start4));
            stars.add(view.findViewById(R.id.start5));
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Passes the clicked row view along with the book.
            clickListener.onItemClick(arrayList.get(getAdapterPosition()), view);
        }
    }

    public interface FilterClickListener {
        void onItemClick(RestBooksModel booksModel, View view);
    }
}

/*
 * Shows e-books in main_ebook rows with the name, language, author, a cross-faded centre-cropped
 * cover and five stars derived from the average rating. The list grows page by page. setData
 * installs the list, and addData and addItems append to it; each of the three redraws every row.
 * The percent view is hidden in every row this adapter creates. As in the audiobook adapter, the
 * click listener is static and shared by all instances.
 */
package itsm.kitob.uz.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import itsm.kitob.uz.Model.RestAuthorsModel;
import itsm.kitob.uz.Model.RestBooksModel;
import itsm.kitob.uz.R;

import java.util.ArrayList;

public class MainEBookAdapter extends RecyclerView.Adapter<MainEBookAdapter.EBookHolder> {

    /**
     * Static, so the last listener set on any instance serves them all.
     */
    private static MainEBookClickListener clickListener;
    /**
     * There is no starting list: it stays null until setData runs, and getItemCount reports 0 in
     * the meantime.
     */
    private ArrayList<RestBooksModel> arrayList;

    public void setData(ArrayList<RestBooksModel> arrayList) {
        // The list is kept by reference, so the appending methods below also grow the caller's own
        // list.
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<RestBooksModel> arrayList) {
        // Items are appended without a duplicate check, so adding the same page twice shows it
        // twice; the list passed to setData is modified directly.
        this.arrayList.addAll(arrayList);
        // Redraws every row, not only the appended range.
        notifyDataSetChanged();
    }


    public void setOnItemClickListener(MainEBookClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public EBookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_ebook, parent, false);
        return new EBookHolder(view);
    }

    @Override
    public void onBindViewHolder(EBookHolder holder, int position) {
        RestBooksModel restEBookModel = arrayList.get(position);
        RestAuthorsModel authorsModel = restEBookModel.getAuthorsModel();

        holder.bookName.setText(restEBookModel.getName_uz());
        holder.langName.setText(restEBookModel.getLang());
        if (authorsModel != null) {
            // First and last name joined with one space; a missing author leaves the field empty.
            holder.authorName.setText(authorsModel.getName_uz().concat(" ").concat(authorsModel.getLastName_uz()));
        } else {
            holder.authorName.setText("");
        }
        if (restEBookModel.getCover() != null) {
            Glide.with(holder.itemView)
                    .load(restEBookModel.getCover())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions().centerCrop())
                    .into(holder.coverImageView);
        } else {
            // Clearing stops a recycled row from keeping the previous cover.
            Glide.with(holder.itemView).clear(holder.coverImageView);
        }

        try{
            String average = restEBookModel.getAverage();
            if (average != null && !average.equals("")) {
                int rate;
                    // The cast truncates, e.g. "2.9" lights 2 stars and "0.4" lights none.
                    rate = (int) Double.parseDouble(average);

                if (rate == 0) {
                    for (int j = 0; j < 5; j++) {
                        holder.stars.get(j).setImageResource(R.drawable.star_unhover);
                    }

                } else {

                    // The first rate stars are lit and the others cleared.
                    for (int j = 0; j < 5; j++) {
                        holder.stars.get(j).setImageResource(j < rate ? R.drawable.star_hover : R.drawable.star_unhover);
                    }
                }

            } else {
                // A null or empty average clears all five stars.
                for (int j = 0; j < 5; j++) {
                    holder.stars.get(j).setImageResource(R.drawable.star_unhover);
                }
            }

        }catch (Exception e){
            // Errors are only logged, so a bad average leaves the recycled row's stars unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Has the same effect as addData, appending one item at a time.
     */
    public void addItems(ArrayList<RestBooksModel> list) {
        for (RestBooksModel book : list) {
            arrayList.add(book);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The null check covers the period before setData has been called.
        return arrayList == null ? 0 : arrayList.size();
    }

    public class EBookHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ArrayList<ImageView> stars = new ArrayList<>();
        TextView bookName;
        TextView authorName;
        TextView langName;
        TextView percent;
        ImageView coverImageView;

        public EBookHolder(View itemView) {
            super(itemView);

            percent = itemView.findViewById(R.id.percent);
            // The percent view is hidden here once, and no bind step shows it again.
            percent.setVisibility(View.GONE);
            bookName = itemView.findViewById(R.id.book_name);
            authorName = itemView.findViewById(R.id.author_name);
            coverImageView = itemView.findViewById(R.id.cover_imageview);
            langName = itemView.findViewById(R.id.lang_tv);
            // Clips the cover to the view's outline shape.
            coverImageView.setClipToOutline(true);

            stars.add(itemView.findViewById(R.id.start1));
            stars.add(itemView.findViewById(R.id.start2));
            stars.add(itemView.findViewById(R.id.start3));
            stars.add(itemView.findViewById(R.id.start4));
            stars.add(itemView.findViewById(R.id.start5));
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Reports the book at this adapter position together with the clicked view.
            clickListener.onItemClick(arrayList.get(getAdapterPosition()), view);
        }
    }

    public interface MainEBookClickListener {
        void onItemClick(RestBooksModel restEBookModel, View view);
    }
}

/*
 * Shows audiobooks in main_abook rows, each with the name, language, author, a cross-faded
 * centre-cropped cover and five stars derived from the average rating. setArrayList replaces the
 * held list and redraws every row. Each holder reads its own adapter's list by position, then
 * calls a click listener that is stored statically and shared by all instances.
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

public class MainABookAdapter extends RecyclerView.Adapter<MainABookAdapter.ABookHolder> {

    /**
     * Set through an instance method but stored in a static field, so the last listener set on any
     * MainABookAdapter serves every one of them.
     */
    private static MainABookClickListener clickListener;
    /**
     * Starts empty, so the count is 0 until setArrayList is called.
     */
    private ArrayList<RestBooksModel> arrayList = new ArrayList<>();

    public void setArrayList(ArrayList<RestBooksModel> arrayList) {
        this.arrayList = arrayList;
        notifyDataSetChanged();
     }


    public void setOnItemClickListener(MainABookClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ABookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_abook, parent, false);
        return new ABookHolder(view);
    }

    @Override
    public void onBindViewHolder(ABookHolder holder, int position) {
        RestBooksModel restABookModel = arrayList.get(position);
        RestAuthorsModel authorsModel = restABookModel.getAuthorsModel();

        holder.bookName.setText(restABookModel.getName_uz());
        holder.langName.setText(restABookModel.getLang());
        if (authorsModel != null) {
            // First and last name joined with one space.
            holder.authorName.setText(authorsModel.getName_uz().concat(" ").concat(authorsModel.getLastName_uz()));
        } else {
            // An empty string clears the author left over from a recycled row.
            holder.authorName.setText("");
        }
        if (restABookModel.getCover() != null) {
            // Cross-fades the image in, and centre-crop fills the view without distorting it.
            Glide.with(holder.itemView)
                    .load(restABookModel.getCover())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions().centerCrop())
                    .into(holder.coverImageView);
        } else {
            // Clearing stops a recycled row from showing the previous book's cover.
            Glide.with(holder.itemView).clear(holder.coverImageView);
        }
        try{
            String average = restABookModel.getAverage();
            if (average != null && !average.equals("")) {
                int rate;
                    // Truncation decides the number of lit stars: "4.6" lights 4, and "0.5"
                    // becomes 0 and lights none.
                    rate = (int) Double.parseDouble(average);

                if (rate == 0) {
                    // A zero rate clears all five stars.
                    for (int j = 0; j < 5; j++) {
                        holder.stars.get(j).setImageResource(R.drawable.star_unhover);
                    }

                } else {
                    // The first rate stars are lit and the others cleared; a negative rate lights
                    // none.
                    for (int j = 0; j < 5; j++) {
                        holder.stars.get(j).setImageResource(j < rate ? R.drawable.star_hover : R.drawable.star_unhover);
                    }
                }

            } else {
                // A null or empty average also clears all five stars.
                for (int j = 0; j < 5; j++) {
                    holder.stars.get(j).setImageResource(R.drawable.star_unhover);
                }
            }

        }catch (Exception e){
            // A parse failure is only logged, and the stars keep whatever state the recycled row
            // had.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ABookHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Five star views, start1 to start5 in order, that the binding loops address by index 0 to
         * 4.
         */
        ArrayList<ImageView> stars= new ArrayList<>();
        TextView bookName;
        TextView authorName;
        TextView langName;
        ImageView coverImageView;
        public ABookHolder(View itemView) {
            super(itemView);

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
            // Passes the book at the current adapter position together with the tapped row view.
            clickListener.onItemClick(arrayList.get(getAdapterPosition()), view);
        }
    }

    public interface MainABookClickListener {
        void onItemClick(RestBooksModel restABookModel, View view);
    }
}

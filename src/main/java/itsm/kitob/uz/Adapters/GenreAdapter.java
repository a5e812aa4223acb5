/*
 * Lists genres with a name, a cover and counts of e-books ("kitob") and audiobooks ("audiokitob").
 * Two settings from setGenreType change how rows look. When isCover is false, the cover block is
 * hidden, an arrow is shown and the bottom layout gets a 15-pixel top margin; fromGenres then
 * decides which counts stay visible. The holder constructor reads isCover once, so setGenreType
 * has to be called before rows are created. Holders built earlier keep the layout they were built
 * with. A tap sends the genre and the clicked view to GenreClickListener.
 */
package itsm.kitob.uz.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import itsm.kitob.uz.Model.RestGenresModel;
import itsm.kitob.uz.R;

import java.util.ArrayList;

public class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.GenreHolder> {
    private ArrayList<RestGenresModel> arrayList = new ArrayList<>();
    private GenreClickListener clickListener;
    /**
     * True by default, which means the cover is shown along with both counts.
     */
    private Boolean isCover = true;
    /**
     * 0 keeps both counts, any other value hides the audiobook count, and 2 also moves the
     * audiobook count into the e-book slot.
     */
    private Integer fromGenres = 0;
    /**
     * Calling this does not notify the adapter, so rows that are already bound change only when
     * they are bound again.
     */
    public void setGenreType(Boolean isCover,Integer from) {
        this.isCover = isCover;
        fromGenres = from;
    }

    public void setArrayList(ArrayList<RestGenresModel> arrayList) {
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(GenreClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public GenreHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.genre, parent, false);
        return new GenreHolder(view);
    }

    @Override
    public void onBindViewHolder(GenreHolder holder, int position) {
        RestGenresModel genresModel = arrayList.get(position);
        holder.genreName.setText(genresModel.getName());
        // A count of 4 shows as "4 audiokitob".
        holder.abookCount.setText(String.valueOf(genresModel.getCountABook()).concat(" audiokitob"));
        holder.ebookCount.setText(String.valueOf(genresModel.getCountEBook()).concat(" kitob"));
        // The cover loads for every row, even when the cover block is hidden.
        Glide.with(holder.itemView)
                .load(genresModel.getCover())
                .into(holder.coverGenre);

        // These changes apply only when isCover is false; bind never makes the hidden views
        // visible again.
        if (!isCover) {
            if (fromGenres != 0) {
                holder.st_sound_icon.setVisibility(View.GONE);
                holder.abookCount.setVisibility(View.GONE);
            }
            // With fromGenres 2, the e-book slot shows the sound icon and the audiobook count,
            // e.g. 7 gives "7 audiokitob", so the row lists only audiobooks.
            if (fromGenres == 2) {
                holder.st_book_icon.setImageResource(R.drawable.sound_icon);
                holder.ebookCount.setText(String.valueOf(genresModel.getCountABook()).concat(" audiokitob"));
            }
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class GenreHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView genreName;
        TextView ebookCount;
        TextView abookCount;
        ImageView coverGenre, st_book_icon, st_sound_icon;
        LinearLayout bottom_layout;

        public GenreHolder(View view) {
            super(view);
            genreName = view.findViewById(R.id.genre_name_tv);
            ebookCount = view.findViewById(R.id.ebook_count_tv);
            abookCount = view.findViewById(R.id.abook_count_tv);
            coverGenre = view.findViewById(R.id.cover_imageview);
            st_book_icon = view.findViewById(R.id.st_book_icon);
            st_sound_icon = view.findViewById(R.id.st_sound_icon);
            RelativeLayout relativeLayout = view.findViewById(R.id.cover_rl);
            ImageView rightArrow = view.findViewById(R.id.right_arrow);
            bottom_layout = view.findViewById(R.id.bottom_layout);
            // This runs once per holder, so a later change to isCover does not reshape holders
            // that already exist.
            if (!isCover) {
                relativeLayout.setVisibility(View.GONE);
                rightArrow.setVisibility(View.VISIBLE);
                // The cast requires MarginLayoutParams; only the top margin changes, to 15 pixels,
                // and the other margins keep their values.
                ViewGroup.MarginLayoutParams mLayoutParams = (ViewGroup.MarginLayoutParams) bottom_layout.getLayoutParams();
                mLayoutParams.setMargins(mLayoutParams.leftMargin, 15, mLayoutParams.rightMargin, mLayoutParams.bottomMargin);
                bottom_layout.setLayoutParams(mLayoutParams);
            }
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            clickListener.onItemClick(arrayList.get(getAdapterPosition()), view);
        }

    }

    public interface GenreClickListener {
        void onItemClick(RestGenresModel genresModel, View view);
    }
}

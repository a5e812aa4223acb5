/*
 * Shows a row of book cards whose items are either RestBooksModel objects or KFavorite records
 * that hold a book's JSON, and both kinds are turned into a RestBooksModel when a row is bound or
 * clicked. getItemViewType picks the e-book layout (1) or the audiobook layout (2) for each item,
 * and onCreateViewHolder inflates that layout. onBindViewHolder then fills in the title, author,
 * cover, a five-star rating and, when percent is on, the reading percentage looked up in the local
 * Realm store by book id. Taps go to the listener set through setOnItemClickListener, which must
 * be set before any row is tapped.
 */
package itsm.kitob.uz.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import itsm.kitob.uz.Model.RestAuthorsModel;
import itsm.kitob.uz.Model.RestBooksModel;
import itsm.kitob.uz.R;
import itsm.kitob.uz.Realm.KFavorite;
import itsm.kitob.uz.Realm.RealmHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTopBookAdapter extends RecyclerView.Adapter<MainTopBookAdapter.TopBookHolder> {
    /**
     * Holds the caller's list itself, not a copy. Binding casts any entry that is not a
     * RestBooksModel to KFavorite, so every entry must be one of these two types.
     */
    private ArrayList<Object> arrayList = new ArrayList<>();
    private MainTopBookClickListener clickListener;
    /**
     * While true, each bind shows the stored percentage. setPercent does not refresh rows already
     * on screen, so it should be called before the list is bound.
     */
    private boolean percent = true;

    public interface MainTopBookClickListener {
        void onItemClick(RestBooksModel restBooksModel, View view);
    }

    /**
     * Replaces the list and redraws every row. Later changes the caller makes to the same list
     * show only after another notify.
     */
    public void setArrayList(ArrayList<Object> books) {
        this.arrayList = books;
        notifyDataSetChanged();
    }

    public void setPercent(boolean state){
        this.percent = state;
    }

    public void setOnItemClickListener(MainTopBookClickListener listener) {
        clickListener = listener;
    }
    @Override
    public MainTopBookAdapter.TopBookHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v;
        // View type 1 uses the e-book layout, and any other type uses the audiobook layout.
        if (i == 1)
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_ebook, parent, false);
        else
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_abook, parent, false);

        // Audiobook rows get a 72-pixel top margin on their text block. It is set in code by
        // replacing the block's layout params with new wrap-content LinearLayout params.
        if(i==2) {
            RelativeLayout abook_txt_layout = v.findViewById(R.id.relative_layout);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            lp.setMargins(0, 72, 0, 0);
            abook_txt_layout.setLayoutParams(lp);
            abook_txt_layout.requestLayout();
        }

        return new TopBookHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // A RestBooksModel whose type is "books" is an e-book (1) and any other type is an
        // audiobook (2). A KFavorite uses its epub flag instead, and any other object falls back
        // to 1.
        if (arrayList.get(position) instanceof RestBooksModel) {
            if (((RestBooksModel) arrayList.get(position)).getType().equals("books"))
                return 1;
            else
                return 2;
        }else if(arrayList.get(position) instanceof KFavorite){
            if(((KFavorite) arrayList.get(position)).getEpub())
                return 1;
            else
                return 2;
        }else
            return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull TopBookHolder viewHolder, int i) {
        RestBooksModel restBooksModel = null;
        RestAuthorsModel restAuthorsModel;

        // A favorite stores its book only as a JSON string, so a RestBooksModel is rebuilt from it
        // on every bind.
        Object item = arrayList.get(i);
        if (item instanceof RestBooksModel) {
            restBooksModel = (RestBooksModel) arrayList.get(i);
        } else {
            try {
                JSONObject jsonObjectBook = new JSONObject(((KFavorite) item).getJsonString());
                restBooksModel = new RestBooksModel(jsonObjectBook);
            } catch (JSONException e) {
                // A favorite whose JSON does not parse has no book to show.
                e.printStackTrace();
                return;
            }
        }
        // restAuthorsModel may be null, and the author line is written only when it is not.
        restAuthorsModel = restBooksModel.getAuthorsModel();

        // Looks up the stored favorite for this book id to read its percentage. Any exception,
        // including an empty result list, leaves favorite null.
        KFavorite favorite = null;
        try{
            RealmHelper realmHelper = RealmHelper.getInstance();
            favorite = (KFavorite) realmHelper.getFavoriteEpubs(restBooksModel.getBookId()).get(0);
        }catch (Exception e){
            e.printStackTrace();
        }

        viewHolder.bookName.setText(restBooksModel.getName_uz());
        if (restAuthorsModel != null){
            viewHolder.authorName.setText(restAuthorsModel.getName_uz().concat(" ").concat(restAuthorsModel.getLastName_uz()));
        }


        // Clearing the image when there is no cover stops a recycled row from keeping the cover of
        // the book it showed before.
        if(restBooksModel.getCover()!=null){
            Glide.with(viewHolder.itemView)
                    .load(restBooksModel.getCover())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions().centerCrop())
                    .into(viewHolder.coverImageView);
        } else {
            Glide.with(viewHolder.itemView).clear(viewHolder.coverImageView);
        }

        // The average is truncated, not rounded, so "3.7" lights 3 stars. A non-zero average
        // lights stars 1..n and clears the rest.
        try {
            String avgS = restBooksModel.getAverage();
            if ( avgS != null && !avgS.equals("")) {
                int avgInt = (int) Double.parseDouble(avgS);
                if (avgInt == 0) {

                    for (int j = 0; j < 5; j++) {
                        viewHolder.stars.get(j).setImageResource(R.drawable.star_unhover);
                    }
                } else {

                    for (int j = 0; j < 5; j++) {
                        viewHolder.stars.get(j).setImageResource(j < avgInt ? R.drawable.star_hover : R.drawable.star_unhover);
                    }
                }
            }
            else{
                // A missing or empty average clears all five stars, the same as a zero average
                // does.
                for (int j = 0; j < 5; j++) {
                    viewHolder.stars.get(j).setImageResource(R.drawable.star_unhover);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // If favorite is null, the view is made visible before the exception is caught, so the
        // catch hides it again rather than leave an earlier book's text.
        try{
            // When percent is false, this block leaves the percent view's visibility and text as
            // they were.
            if(percent) {
                viewHolder.percent.setVisibility(View.VISIBLE);
                viewHolder.percent.setText(favorite.getPercentage());
            }
        }catch (Exception e){
            e.printStackTrace();
            viewHolder.percent.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * The five star views are kept in layout order, so stars.get(j) is star j+1.
     */
    public class TopBookHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView percent, bookName, authorName;
        ArrayList<ImageView> stars = new ArrayList<>();
        ImageView coverImageView;

        public TopBookHolder(@NonNull View itemView) {
            super(itemView);
            percent = itemView.findViewById(R.id.percent);
            bookName = itemView.findViewById(R.id.book_name);
            authorName = itemView.findViewById(R.id.author_name);
            coverImageView = itemView.findViewById(R.id.cover_imageview);
            stars.add(itemView.findViewById(R.id.start1));
            stars.add(itemView.findViewById(R.id.start2));
            stars.add(itemView.findViewById(R.id.start3));
            stars.add(itemView.findViewById(R.id.start4));
            stars.add(itemView.findViewById(R.id.start5));
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A row that is being removed or is not yet laid out reports NO_POSITION, and reading
            // the list with it would throw, so the tap is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            Object obj = arrayList.get(getAdapterPosition());
            if(obj instanceof RestBooksModel){
                clickListener.onItemClick((RestBooksModel) obj, v);
            }else if(obj instanceof KFavorite){
                try {
                    JSONObject jsonObjectBook = new JSONObject(((KFavorite) obj).getJsonString());
                    RestBooksModel restBooksModel = new RestBooksModel(jsonObjectBook);
                    if(restBooksModel.getType()==null) {
                        String type = ((KFavorite) obj).getEpub() ? "books" : "audiobooks";
                        restBooksModel.setType(type);
                    }
                    clickListener.onItemClick(restBooksModel, v);
                } catch (JSONException ignored) {
                }

            }

        }
    }
}

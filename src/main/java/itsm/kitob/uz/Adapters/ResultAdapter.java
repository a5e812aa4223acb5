/*
 * Shows search or library results in one of several modes chosen by typeItem at construction: 0
 * for e-books, 1 for audiobooks, 2 for authors and 4 for a mixed list of saved books with a status
 * label on each row. The view type is typeItem itself, except in mode 4, where each book's type
 * picks 0 or 1. onCreateViewHolder inflates a layout from the view type, and ResultHolder looks up
 * that layout's views, again keyed on typeItem. onBindViewHolder fills author rows with a name,
 * round photo and book count, and book rows with language, title, author, cover and a truncated
 * rating shown with five stars. A tap hands the raw list item to the listener.
 */
package itsm.kitob.uz.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

import java.util.ArrayList;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultHolder> {
    /**
     * Holds RestAuthorsModel items in mode 2 and RestBooksModel items in every other mode. Each
     * entry is cast when it is bound.
     */
    private ArrayList<?> resultArrayList = new ArrayList<>();
    /**
     * Used only in mode 4, where entry i must be the KFavorite for result i, because its status
     * picks that row's label.
     */
    private ArrayList<?> favoriteList = new ArrayList<>();
    private ResultClickListener clickListener;
    /**
     * Never changes after construction, because both the choice of layout and the holder's view
     * lookups depend on it.
     */
    private Integer typeItem;
    /**
     * A value above 0 gives every row in modes 0 and 1 the same status label: 1 for want, 2 for in
     * progress, and any higher value for done.
     */
    private Integer localType;

    public interface ResultClickListener {
        void onItemClick(Object object);
    }

    /**
     * typeItem comes first and the status mode second.
     */
    public ResultAdapter(Integer typeItem, Integer mType) {
        this.localType = mType;
        this.typeItem = typeItem;
    }

    /**
     * Keeps the caller's list and redraws all rows. In mode 4 the favorite list must be at least
     * this long by the time rows are bound.
     */
    public void setResultArrayList(ArrayList<?> arrayList) {
        this.resultArrayList = arrayList;
        notifyDataSetChanged();
    }

    public void setFavoriteList(ArrayList<?> favoriteList) {
        this.favoriteList = favoriteList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ResultClickListener listener) {
        clickListener = listener;
    }

    @NonNull
    @Override
    public ResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View v;
        // Mode 0, or mode 4 with view type 0, gets the e-book layout. Mode 1, or mode 4 with view
        // type 1, gets the audiobook layout. Everything else, including mode 2, gets the author
        // layout.
        if((typeItem == 0 || typeItem ==4) && i == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.f_elect_book, parent, false);
        }
        else if((typeItem == 1 || typeItem ==4) && i == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.faudio_book, parent, false);
        }
        else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fauthor_layout, parent, false);
        }

        return new ResultHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ResultHolder viewHolder, int i) {
        if(typeItem==2) {
            // Author rows show the full name as first name, a space, then last name.
            RestAuthorsModel auth = (RestAuthorsModel) resultArrayList.get(i);

            viewHolder.authorNameTextView.setText(auth.getName_uz().concat(" ").concat(auth.getLastName_uz()));
            if(auth.getCover()!=null){
                // Author photos are cropped to a circle, while book covers are center-cropped. The
                // image is cleared when there is no photo so a recycled row drops its old one.
                RequestOptions myOptions = RequestOptions.circleCropTransform();
                Glide.with(viewHolder.itemView)
                        .load(auth.getCover())
                        .apply(myOptions)
                        .into(viewHolder.coverImageView);
            } else {
                Glide.with(viewHolder.itemView).clear(viewHolder.coverImageView);
            }

            // Shows the author's book count with the suffix " kitob". If the total is null, the
            // text is cleared.
            if(auth.getTotal()!=null)
                viewHolder.ratingTextView.setText(String.valueOf(auth.getTotal()).concat(" kitob"));
            else
                viewHolder.ratingTextView.setText("");
        }else {
            if (typeItem==4){
                // The wildcard list is copied into a typed list on every bind so its entries can
                // be read as KFavorite. A ClassCastException is thrown if any entry is not one.
                ArrayList<KFavorite> favorites = new ArrayList<>();
                for (int j = 0; j < favoriteList.size(); j++) {
                    KFavorite fav = (KFavorite) favoriteList.get(j);
                    favorites.add(fav);
                }

                RestBooksModel model = (RestBooksModel) resultArrayList.get(i);
                // The wording follows the book's type: "books" uses the reading labels and any
                // other type uses the listening labels. Status 1 means want, 2 means in progress,
                // and any other value means done.
                if (model.getType().equals("books")) {
                    if (favorites.get(i).getBookStatus()==1)
                        viewHolder.bStatusTextView.setText(viewHolder.itemView.getResources().getText(R.string.WantRead));
                    else if (favorites.get(i).getBookStatus()==2)
                        viewHolder.bStatusTextView.setText(viewHolder.itemView.getResources().getText(R.string.Reading));
                    else
                        viewHolder.bStatusTextView.setText(viewHolder.itemView.getResources().getText(R.string.Read_1));
                }
                else {
                    if (favorites.get(i).getBookStatus()==1)
                        viewHolder.bStatusTextView.setText(viewHolder.itemView.getResources().getText(R.string.WantListen));
                    else if (favorites.get(i).getBookStatus()==2)
                        viewHolder.bStatusTextView.setText(viewHolder.itemView.getResources().getText(R.string.Listening));
                    else
                        viewHolder.bStatusTextView.setText(viewHolder.itemView.getResources().getText(R.string.Listen_1));
                }

                // These fields are set on every bind, so a recycled row never keeps another book's
                // text.
                viewHolder.langTextView.setText(model.getLang());
                viewHolder.bookNameTextView.setText(model.getName_uz());
                viewHolder.authorNameTextView.setText(model.getAuthorsModel().getName_uz().concat(" ").concat(model.getAuthorsModel().getLastName_uz()));


                // Clearing a missing cover keeps a recycled row from showing the previous book's
                // image.
                if (model.getCover() != null) {
                    Glide.with(viewHolder.itemView)
                            .load(model.getCover())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .apply(new RequestOptions().centerCrop())
                            .into(viewHolder.coverImageView);
                } else {
                    Glide.with(viewHolder.itemView).clear(viewHolder.coverImageView);
                }
                // Set to "0.0" first, so a parse failure leaves this default. The average is
                // truncated, so "4.6" shows "4.0" with four stars lit and the fifth cleared.
                viewHolder.ratingTextView.setText("0.0");
                try {
                    String avgS = model.getAverage();
                    if (avgS != null && !avgS.equals("")) {
                        int avgInt = (int) Double.parseDouble(avgS);
                        if (avgInt == 0) {
                            viewHolder.ratingTextView.setText(String.valueOf(Double.valueOf(avgInt)));
                            for (int j = 0; j < 5; j++) {
                                viewHolder.stars.get(j).setImageResource(R.drawable.star_unhover);
                            }
                        } else {
                            viewHolder.ratingTextView.setText(String.valueOf(Double.valueOf(avgInt)));
                            for (int j = 0; j < 5; j++) {
                                viewHolder.stars.get(j).setImageResource(j < avgInt ? R.drawable.star_hover : R.drawable.star_unhover);
                            }
                        }
                    } else {
                        viewHolder.ratingTextView.setText(String.valueOf(Double.valueOf(0.0)));
                        for (int j = 0; j < 5; j++) {
                            viewHolder.stars.get(j).setImageResource(R.drawable.star_unhover);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else {
                // Modes other than 2 and 4 bind the same book fields and rating as mode 4 but set
                // no status label per row. In modes 0 and 1 that label, if any, comes from
                // localType in the holder.
                RestBooksModel model = (RestBooksModel) resultArrayList.get(i);
                viewHolder.langTextView.setText(model.getLang());
                viewHolder.bookNameTextView.setText(model.getName_uz());
                viewHolder.authorNameTextView.setText(model.getAuthorsModel().getName_uz().concat(" ").concat(model.getAuthorsModel().getLastName_uz()));


                if (model.getCover() != null) {
                    Glide.with(viewHolder.itemView)
                            .load(model.getCover())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .apply(new RequestOptions().centerCrop())
                            .into(viewHolder.coverImageView);
                } else {
                    Glide.with(viewHolder.itemView).clear(viewHolder.coverImageView);
                }
                // Reset to "0.0" before parsing, so an average that is not a number keeps this
                // text after the exception is caught below.
                viewHolder.ratingTextView.setText("0.0");
                try {
                    String avgS = model.getAverage();
                    if (avgS != null && !avgS.equals("")) {
                        int avgInt = (int) Double.parseDouble(avgS);
                        if (avgInt == 0) {
                            viewHolder.ratingTextView.setText(String.valueOf(Double.valueOf(avgInt)));
                            for (int j = 0; j < 5; j++) {
                                viewHolder.stars.get(j).setImageResource(R.drawable.star_unhover);
                            }
                        } else {
                            // The truncated value is boxed as a Double so the text keeps one
                            // decimal place, for example 3 becomes "3.0".
                            viewHolder.ratingTextView.setText(String.valueOf(Double.valueOf(avgInt)));
                            for (int j = 0; j < 5; j++) {
                                viewHolder.stars.get(j).setImageResource(j < avgInt ? R.drawable.star_hover : R.drawable.star_unhover);
                            }
                        }
                    } else {
                        viewHolder.ratingTextView.setText(String.valueOf(Double.valueOf(0.0)));
                        for (int j = 0; j < 5; j++) {
                            viewHolder.stars.get(j).setImageResource(R.drawable.star_unhover);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // In mode 4 a book of type "books" gets view type 0 and any other type gets 1, which
        // selects the e-book or audiobook layout. In every other mode all rows share a single view
        // type.
        if (typeItem == 4){
            RestBooksModel m = (RestBooksModel) resultArrayList.get(position);
            if (m.getType().equals("books")) return 0; else return 1;
        }
        else
            return typeItem;
    }

    @Override
    public int getItemCount() {
        // The count follows only the results list, not the favorite list.
        return resultArrayList.size();
    }

    public class ResultHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView authorNameTextView, ratingTextView, langTextView, bookNameTextView, bStatusTextView;
        ArrayList<ImageView> stars = new ArrayList<>();
        ImageView coverImageView;


        public ResultHolder(@NonNull View itemView) {
            super(itemView);

            // Author rows have no language, status or star views, so those fields stay null and
            // stars stays empty. The book branch of onBindViewHolder is never run for these rows.
            if (typeItem==2){
                coverImageView = itemView.findViewById(R.id.author_imageView);
                authorNameTextView = itemView.findViewById(R.id.author_name_text_view);
                ratingTextView = itemView.findViewById(R.id.author_books_count);
            } else {
                coverImageView = itemView.findViewById(R.id.cover_imageview);
                // Clips the cover to the view's outline so it takes the shape of the view's
                // background.
                coverImageView.setClipToOutline(true);
                langTextView = itemView.findViewById(R.id.lang_tv);
                bookNameTextView = itemView.findViewById(R.id.book_name);
                authorNameTextView = itemView.findViewById(R.id.author_name);
                ratingTextView = itemView.findViewById(R.id.rating_tv);
                bStatusTextView = itemView.findViewById(R.id.status_book);
                stars.add(itemView.findViewById(R.id.start1));
                stars.add(itemView.findViewById(R.id.start2));
                stars.add(itemView.findViewById(R.id.start3));
                stars.add(itemView.findViewById(R.id.start4));
                stars.add(itemView.findViewById(R.id.start5));
                // The status block is shown only in mode 4, unless localType turns it on below for
                // modes 0 and 1.
                if(typeItem==4) {
                    itemView.findViewById(R.id.layout_bstatus).setVisibility(View.VISIBLE);
                } else{
                    itemView.findViewById(R.id.layout_bstatus).setVisibility(View.GONE);
                }


                // The label is set once per holder rather than on each bind, because with
                // localType every row shares the same status. For example, localType 2 in mode 1
                // shows the "listening" label on every row.
                if(localType>0){
                    if(typeItem==0){
                        itemView.findViewById(R.id.layout_bstatus).setVisibility(View.VISIBLE);
                        if (localType == 1) bStatusTextView.setText(itemView.getResources().getText(R.string.WantRead));
                        else if (localType == 2) bStatusTextView.setText(itemView.getResources().getText(R.string.Reading));
                        else bStatusTextView.setText(itemView.getResources().getText(R.string.Read_1));
                    }else if(typeItem==1){
                        itemView.findViewById(R.id.layout_bstatus).setVisibility(View.VISIBLE);
                        if (localType == 1) bStatusTextView.setText(itemView.getResources().getText(R.string.WantListen));
                        else if (localType == 2) bStatusTextView.setText(itemView.getResources().getText(R.string.Listening));
                        else bStatusTextView.setText(itemView.getResources().getText(R.string.Listen_1));
                    }
                }

            }
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The listener receives the raw item, a RestAuthorsModel in mode 2 or a RestBooksModel
            // otherwise. It must be set before the first tap.
            clickListener.onItemClick(resultArrayList.get(getAdapterPosition()));
        }
    }
}

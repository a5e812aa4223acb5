/*
 * Shows a list of author records in a RecyclerView, one author_layout row per author with a
 * circle-cropped picture, the full name and a book count. The caller hands over the list through
 * setAuthorsModelArrayList, which redraws every row, and registers an AuthorClickListener that the
 * row holder calls with the tapped author. Binding and click handling both index the same held
 * list by adapter position.
 */
package itsm.kitob.uz.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import itsm.kitob.uz.Model.RestAuthorsModel;
import itsm.kitob.uz.R;

import java.util.ArrayList;

public class AuthorListAdapter extends RecyclerView.Adapter<AuthorListAdapter.AuthorHolder> {
    /**
     * Starts empty so getItemCount returns 0 until a list is set.
     */
    private  ArrayList<RestAuthorsModel> authorsModelArrayList = new ArrayList<>();
    private AuthorClickListener clickListener;

    public void setAuthorsModelArrayList(ArrayList<RestAuthorsModel> authorsModelArrayList) {
        // The caller's list is held by reference, so the caller's later edits to it reach the rows
        // only after another notify call.
        this.authorsModelArrayList = authorsModelArrayList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AuthorClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public AuthorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.author_layout, parent, false);
        return new AuthorHolder(view);
    }

    @Override
    public void onBindViewHolder(AuthorHolder holder, int position) {
        RestAuthorsModel authorsModel = authorsModelArrayList.get(position);

        // A null cover clears the image view rather than loading, so a recycled row does not keep
        // the previous author's picture.
        if (authorsModel.getCover()!=null){
            Glide.with(holder.itemView)
                    .load(authorsModel.getCover())
                     .apply(RequestOptions.circleCropTransform())
                    .into(holder.coverImageView);
        } else {
            Glide.with(holder.itemView).clear(holder.coverImageView);
        }
        // First and last name joined by one space, e.g. "A" and "B" give "A B".
        holder.nameTextView.setText(authorsModel.getName_uz().concat(" ").concat(authorsModel.getLastName_uz()));
        if (authorsModel.getTotal() != null) {
            // A total of 12 shows as "12 kitob".
            holder.author_books_count.setText(String.valueOf(authorsModel.getTotal()).concat(" kitob"));
        } else {
            // A null total is blanked so a recycled row does not show the last author's count.
            holder.author_books_count.setText("");
        }

    }

    @Override
    public int getItemCount() {
        return authorsModelArrayList.size();
    }

    public class AuthorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView coverImageView;
        TextView nameTextView;
        TextView author_books_count;
        public AuthorHolder(View itemView) {
            super(itemView);
            coverImageView = itemView.findViewById(R.id.author_imageView);
            nameTextView = itemView.findViewById(R.id.author_name_text_view);
            author_books_count = itemView.findViewById(R.id.author_books_count);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION occurs while the row is being removed or the data is pending a new
            // layout; returning early avoids reading index -1.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            clickListener.onItemClick(authorsModelArrayList.get(getAdapterPosition()));
        }
    }

    public interface AuthorClickListener{
        void onItemClick(RestAuthorsModel authorsModel);
    }
}

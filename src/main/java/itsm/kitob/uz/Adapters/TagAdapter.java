/*
 * Lists genres as tappable tags, each row showing one genre name. A tap looks up the genre at the
 * row's current adapter position and passes it, together with the tapped view, to the listener
 * held by this adapter instance.
 */
package itsm.kitob.uz.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import itsm.kitob.uz.Model.RestGenresModel;
import itsm.kitob.uz.R;

import java.util.ArrayList;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagHolder> {
    private ArrayList<RestGenresModel> genresArray = new ArrayList<>();
    /**
     * Called without a null check, so it must be set before any tag can be tapped.
     */
    private TagClickListener clickListener;

    public void setGenresArray(ArrayList<RestGenresModel> genresArray) {
        // Keeps the caller's list reference. Changing that list later without another call leaves
        // the displayed rows out of step with it.
        this.genresArray = genresArray;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(TagClickListener onItemClickListener){
        this.clickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public TagHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tag_layout, viewGroup, false);
        return new TagHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TagHolder tagHolder, int i) {
        RestGenresModel tag = genresArray.get(i);
        tagHolder.tagTextView.setText(tag.getName());
    }

    @Override
    public int getItemCount() {
        return genresArray.size();
    }

    public class TagHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tagTextView;

        public TagHolder(@NonNull View itemView) {
            super(itemView);
            tagTextView = itemView.findViewById(R.id.tag_textView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is NO_POSITION while a row is being removed or is not yet laid out.
            // Going on would call get(-1) and throw.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            clickListener.onItemClick(genresArray.get(getAdapterPosition()), view);
        }

    }

    public interface TagClickListener{
        void onItemClick(RestGenresModel genresModel, View v);
    }
}

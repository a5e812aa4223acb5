/*
 * Lists suggestion strings, shows at most the first five, and passes the tapped string to the
 * listener set with setOnItemClickListener. setPopularRequestsArray swaps in a new list and
 * redraws all rows.
 */
package itsm.kitob.uz.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import itsm.kitob.uz.R;

import java.util.ArrayList;

public class PopularListAdapter  extends RecyclerView.Adapter<PopularListAdapter.PLHolder> {
    private ArrayList<String> popularRequestsArray = new ArrayList<>();
    private PopularListClickListener clickListener;

    public interface PopularListClickListener {
        void onItemClick(String text);
    }

    /**
     * Keeps the caller's list itself. Later changes to it show only after another notify.
     */
    public void setPopularRequestsArray(ArrayList<String> popularRequestsArray) {
        this.popularRequestsArray = popularRequestsArray;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(PopularListClickListener listener) {
        clickListener = listener;
    }

    @Override
    public PLHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.popular_list_layout, parent, false);
        return new PLHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull PLHolder viewHolder, int i) {
        String popular_request = popularRequestsArray.get(i);
        viewHolder.nameTextView.setText(popular_request);
    }

    @Override
    public int getItemCount() {
        // Caps the list at five rows. With eight strings only indices 0 to 4 are shown; with three
        // strings all three are shown.
        if(popularRequestsArray.size()>5)
            return 5;
        else
            return popularRequestsArray.size();
    }

    public class PLHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView nameTextView;


        public PLHolder(@NonNull View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.name_text_view);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Skips taps on rows whose position is NO_POSITION, meaning rows being removed or not
            // yet laid out.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // A listener must be set before the first tap.
            clickListener.onItemClick(popularRequestsArray.get(getAdapterPosition()));
        }
    }
}

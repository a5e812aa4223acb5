/*
 * Lists audio chapters as numbered titles and reports the tapped chapter's position and url to an
 * ItemClickListener. The list is held by reference and read by position in both binding and click
 * handling. The listener is a static field, so every ContentsAdapter instance calls whichever
 * listener was set last on any of them.
 */
package itsm.kitob.uz.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import itsm.kitob.uz.Model.RestAudioFileModel;
import itsm.kitob.uz.R;

import java.util.ArrayList;

public class ContentsAdapter extends RecyclerView.Adapter<ContentsAdapter.MyViewHolder> {
    private Context context;
    /**
     * Static, so setting it on one adapter replaces it for all instances.
     */
    private static ItemClickListener listener;
    private ArrayList<RestAudioFileModel> contentDetails;

    public ContentsAdapter(Context context, ArrayList<RestAudioFileModel> contentDetails) {
        this.context = context;
        this.contentDetails = contentDetails;
        notifyDataSetChanged();
    }

    public void setModels(ArrayList<RestAudioFileModel> contentDetails) {
        // Swaps the list without a notify call; rows change only when the caller triggers a
        // redraw.
        this.contentDetails = contentDetails;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the constructor's context instead of the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.model_content, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The title colour is reset to black on every bind.
        holder.title.setTextColor(Color.parseColor("#000000"));
        // Positions are zero-based, so position 2 shows "3. " followed by the chapter name.
        holder.title.setText(position + 1 + ". " + contentDetails.get(position).getChapter());

    }

    @Override
    public int getItemCount() {
        return contentDetails.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;


        public MyViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The listener gets the adapter position together with the url found at that same
            // position.
            listener.onItemClick(getAdapterPosition(), contentDetails.get(getAdapterPosition()).getUrl());
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position, String url);
    }
}

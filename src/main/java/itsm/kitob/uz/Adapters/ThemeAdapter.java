/*
 * Shows feedback themes as an accordion: every row shows its Uzbek title, and only the selected
 * row also shows its description. The single field selectedPosition holds the open row, or -1 when
 * none is open. Each tap toggles it and then redraws every row so that rows opening and closing
 * stay in step.
 */
package itsm.kitob.uz.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import itsm.kitob.uz.Model.RestFeedbackThemeModel;
import itsm.kitob.uz.R;

import java.util.ArrayList;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeHolder> {
    private ArrayList<RestFeedbackThemeModel> arrayList = new ArrayList<>();
    /**
     * Holds -1 when no row is open, and otherwise the adapter position of the open row.
     */
    private Integer selectedPosition = -1;

    public ThemeAdapter(){}

    public void setArrayList(ArrayList<RestFeedbackThemeModel> arrayList) {
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(Integer selectedPosition) {
        // Tapping the open row closes it: with 2 selected, a tap on 2 gives -1, while a tap on 4
        // gives 4 and closes 2.
        if (this.selectedPosition.equals(selectedPosition)){
            this.selectedPosition = -1;
        }else {
            this.selectedPosition = selectedPosition;
        }
        // Every row is rebound, because both the previously open row and the newly opened one must
        // change.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ThemeHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.theme_layout, viewGroup, false);
        return new ThemeHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ThemeHolder themeHolder, int i) {
        RestFeedbackThemeModel model = arrayList.get(i);
        themeHolder.titleTextView.setText(model.getName_uz());
        themeHolder.descriptionTextView.setText(model.getDescription_uz());
        // Unboxes the Integer for the comparison. A value of -1 matches no row, so every
        // description is hidden.
        if (selectedPosition == i){
            themeHolder.descr_layout.setVisibility(View.VISIBLE);
        }else {
            themeHolder.descr_layout.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ThemeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleTextView, descriptionTextView;
        LinearLayout descr_layout;

        public ThemeHolder(@NonNull View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.titleTextView);
            descriptionTextView = itemView.findViewById(R.id.descriptionTextView);
            descr_layout = itemView.findViewById(R.id.descr_layout);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // When the holder has no position this passes NO_POSITION, which is -1: it clears a
            // selection, or leaves none selected.
            setSelectedPosition(getAdapterPosition());
        }

    }
}

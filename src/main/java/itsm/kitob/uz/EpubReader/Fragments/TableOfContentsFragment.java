package itsm.kitob.uz.EpubReader.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import itsm.kitob.uz.EpubReader.Activities.ReaderActivity;
import itsm.kitob.uz.SupportingFiles.Constants;

/**
 * The chapters tab of ContentActivity: the chapter names from "chapter_list" with the one at
 * "chapter_position" marked. A chapter opens the reader at its start.
 */
public class TableOfContentsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView chaptersListView = new ListView(inflater.getContext());
        chaptersListView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_activated_1,
                getArguments().getStringArrayList(Constants.CHAPTER_LIST)));
        chaptersListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        chaptersListView.setItemChecked(getArguments().getInt(Constants.CHAPTER_POSITION), true);
        chaptersListView.setSelection(getArguments().getInt(Constants.CHAPTER_POSITION));
        chaptersListView.setOnItemClickListener((parent, view, position, id) -> openReader(this, position, 0, 0));
        return chaptersListView;
    }

    /**
     * Replaces the open reader and this contents screen with a reader at the given place.
     */
    static void openReader(Fragment fragment, int chapterPosition, int pagePosition, int progress) {
        Intent intent = new Intent(fragment.getActivity(), ReaderActivity.class);
        intent.putExtra("isMain", false);
        intent.putExtra(Constants.CHAPTER_POSITION, chapterPosition);
        intent.putExtra(Constants.PAGE_POSITION, pagePosition);
        intent.putExtra(Constants.PAGE_PROGRESS, progress);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fragment.startActivity(intent);
        fragment.getActivity().finish();
    }
}

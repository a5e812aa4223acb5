/*
 * Lists the Realm bookmarks for the book whose path is stored in shared preferences, one row per
 * bookmark showing its chapter and date. showBookmarks fills the bookmarks list and the adapter
 * rows in the same order, so a row's position picks out its ModelBookmark. A tap passes the
 * bookmark's chapter position, page position and progress to TableOfContentsFragment.openReader. A
 * long tap deletes the matching records in one transaction, reloads the rows and reports the
 * removed bookmark to the host activity, which must implement CallbackListener.
 */
package itsm.kitob.uz.EpubReader.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import io.realm.Realm;

import itsm.kitob.uz.EpubReader.CallbackListener;
import itsm.kitob.uz.Realm.ModelBookmark;
import itsm.kitob.uz.Realm.RealmHelper;
import itsm.kitob.uz.SupportingFiles.Constants;

import java.util.ArrayList;

/**
 * The bookmarks tab of ContentActivity: the bookmarks of the open book (prefs "path"). A tap opens
 * the reader at the bookmark; a long tap removes it and tells the host through CallbackListener.
 */
public class BookmarkFragment extends Fragment {

    /**
     * Parallel to the adapter rows and replaced on every reload, so the click handlers must index
     * it only after showBookmarks has run.
     */
    private ArrayList<ModelBookmark> bookmarks;
    private ArrayAdapter<String> bookmarksAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView bookmarksListView = new ListView(inflater.getContext());
        bookmarksAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        bookmarksListView.setAdapter(bookmarksAdapter);
        // The adapter must already exist here, because showBookmarks clears it and adds to it.
        showBookmarks();
        bookmarksListView.setOnItemClickListener((parent, view, position, id) -> {
            ModelBookmark bookmark = bookmarks.get(position);
            TableOfContentsFragment.openReader(this, bookmark.getChapterPosition(), bookmark.getPagePosition(), bookmark.getProgress());
        });
        bookmarksListView.setOnItemLongClickListener((parent, view, position, id) -> {
            ModelBookmark bookmark = bookmarks.get(position);
            Realm instance = Realm.getDefaultInstance();
            // Every record that matches all four fields is removed, so duplicate bookmarks at the
            // same place disappear together.
            instance.executeTransaction(realm -> realm.where(ModelBookmark.class)
                    .equalTo("path", bookmark.getPath())
                    .equalTo("chapterPosition", bookmark.getChapterPosition())
                    .equalTo("pagePosition", bookmark.getPagePosition())
                    .equalTo("progress", bookmark.getProgress())
                    .findAll().deleteAllFromRealm());
            instance.close();
            // The list is reloaded before the host is called back, so that positions match the
            // stored bookmarks again.
            showBookmarks();
            ((CallbackListener) getActivity()).onCallBack(bookmark.getChapter(), bookmark.getProgress(),
                    bookmark.getChapterPosition(), bookmark.getPagePosition());
            return true;
        });
        return bookmarksListView;
    }

    private void showBookmarks() {
        String path = getContext().getSharedPreferences(Constants.SHARED_PREFS, Context.MODE_PRIVATE)
                .getString(Constants.PATH, "");
        bookmarks = RealmHelper.getInstance().getBookmarks(path);
        bookmarksAdapter.clear();
        for (ModelBookmark bookmark : bookmarks) {
            bookmarksAdapter.add(bookmark.getChapter() + "\n" + bookmark.getDate());
        }
    }
}

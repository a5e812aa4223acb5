/*
 * Shows the profile tab: the user's favourite books, how many of them are in each reading status,
 * and how many are downloaded, all read from local Realm storage through RealmHelper. The fragment
 * is retained and keeps its inflated view in prFragmentView, so views are looked up once and
 * reused. onViewCreated wires a book/audiobook toggle that flips isEpubType and recounts statuses;
 * onResume reloads the favourites, refreshes the counts and refills the adapter. The status
 * layouts open ResultActivity with a result type from 0 to 4 and the current isEpubType, a
 * favourite opens DetailBooksActivity, and any menu item opens SettingsActivity.
 */
package itsm.kitob.uz.Fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;
import io.realm.RealmResults;

import itsm.kitob.uz.Activities.DetailBooksActivity;
import itsm.kitob.uz.Activities.MainTabbarActivity;
import itsm.kitob.uz.Activities.ResultActivity;
import itsm.kitob.uz.Activities.SettingsActivity;
import itsm.kitob.uz.Adapters.MainTopBookAdapter;
import itsm.kitob.uz.R;
import itsm.kitob.uz.Realm.EpubData;
import itsm.kitob.uz.Realm.KFavorite;
import itsm.kitob.uz.Realm.RealmHelper;

import java.util.ArrayList;

public class ProfileFragment extends BaseFragment {

    private TextView books_count_tv,bookTextView,audioBookTextView,firstTextView,secondTextView,thirdTextView,fsStatusTextView,snStatusTextView,thStatusTextView,countOflaynTextView;
    private ImageView iconImageView;
    private RelativeLayout oflaynLayout,firstLayout,secondLayout,thirdLayout;
    private RecyclerView favoriteRecyleView;
    private MainTopBookAdapter mainTopBookAdapter;
    private ArrayList<Object> favoriteArrayList = new ArrayList<>();
    /**
     * True while the books side of the toggle is selected, false for audiobooks; it filters
     * setBookStatusCount and is sent as the "epub" extra.
     */
    private Boolean isEpubType = true;

    /**
     * Null only until the first onCreateView; after that the same view is returned without
     * inflating again.
     */
    private View prFragmentView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, its fields and prFragmentView included, across activity recreation.
        setRetainInstance(true);
        MainTabbarActivity mainTabbarActivity = (MainTabbarActivity) getActivity();
        mainTabbarActivity.showBackButton(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflaterView, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (prFragmentView == null) {
            // Runs only on first inflation; the retained instance keeps the options-menu flag
            // after that.
            setHasOptionsMenu(true);
            prFragmentView = inflaterView.inflate(R.layout.fragment_profile, container, false);
            oflaynLayout = prFragmentView.findViewById(R.id.oflayn_layout);
            favoriteRecyleView = prFragmentView.findViewById(R.id.favorite_recyleView);
            favoriteRecyleView.setLayoutManager(getHorizontalLayoutManager());
            books_count_tv = prFragmentView.findViewById(R.id.books_count_tv);
            bookTextView = prFragmentView.findViewById(R.id.book_text);
            audioBookTextView = prFragmentView.findViewById(R.id.audioBook_text);
            firstTextView = prFragmentView.findViewById(R.id.first_textview);
            secondTextView = prFragmentView.findViewById(R.id.second_textview);
            thirdTextView = prFragmentView.findViewById(R.id.third_textview);
            fsStatusTextView = prFragmentView.findViewById(R.id.fs_status_textview);
            snStatusTextView = prFragmentView.findViewById(R.id.sn_status_textview);
            thStatusTextView = prFragmentView.findViewById(R.id.th_status_textview);
            iconImageView = prFragmentView.findViewById(R.id.icon3);
            firstLayout = prFragmentView.findViewById(R.id.first_layout);
            secondLayout = prFragmentView.findViewById(R.id.second_layout);
            thirdLayout = prFragmentView.findViewById(R.id.third_layout);

            countOflaynTextView = prFragmentView.findViewById(R.id.count_oflayn_textview);
        }
        return prFragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // getFavorites(true, 0, false) is called once to test and again to assign; when it returns
        // null, the previous list and the counts shown stay as they were.
        if (RealmHelper.getInstance().getFavorites(true, 0, false) != null) {
            favoriteArrayList = RealmHelper.getInstance().getFavorites(true, 0, false);
            // Three favourites, for example, show "3 kitob".
            books_count_tv.setText(String.valueOf(favoriteArrayList.size()).concat(" kitob"));
            countOflaynTextView.setText(String.valueOf(RealmHelper.getInstance().getDownloadedBooks().size()));
            // The adapter is created in onViewCreated, which runs before onResume, so it exists
            // here.
            mainTopBookAdapter.setArrayList(favoriteArrayList);
        }

        // Runs even when the null branch is skipped, recounting from the list held so far.
        setBookStatusCount();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The selected side gets the app colour, bold text and no background; the other gets white
        // text on color12. The three labels and the icon switch to reading wording.
        bookTextView.setOnClickListener(fView -> {
            bookTextView.setTextColor(getResources().getColor(R.color.colorApp));
            audioBookTextView.setTextColor(getResources().getColor(R.color.colorWhite));
            bookTextView.setBackgroundColor(0);
            audioBookTextView.setBackgroundColor(getResources().getColor(R.color.color12));
            bookTextView.setTypeface(null, Typeface.BOLD);
            audioBookTextView.setTypeface(null,Typeface.NORMAL);
            firstTextView.setText(getResources().getText(R.string.WantRead));
            secondTextView.setText(getResources().getText(R.string.Reading));
            thirdTextView.setText(getResources().getText(R.string.Read_1));
            iconImageView.setImageDrawable(getResources().getDrawable(R.drawable.book_ic));
            isEpubType = true;
            setBookStatusCount();
        });
        // Mirror of the books toggle, with listening labels and the sound icon.
        audioBookTextView.setOnClickListener(fView -> {
            audioBookTextView.setTextColor(getResources().getColor(R.color.colorApp));
            bookTextView.setTextColor(getResources().getColor(R.color.colorWhite));
            audioBookTextView.setBackgroundColor(0);
            bookTextView.setBackgroundColor(getResources().getColor(R.color.color12));
            audioBookTextView.setTypeface(null, Typeface.BOLD);
            bookTextView.setTypeface(null,Typeface.NORMAL);
            firstTextView.setText(getResources().getText(R.string.WantListen));
            secondTextView.setText(getResources().getText(R.string.Listening));
            thirdTextView.setText(getResources().getText(R.string.Listen_1));
            iconImageView.setImageDrawable(getResources().getDrawable(R.drawable.sound_large_icon));
            isEpubType = false;
            setBookStatusCount();
        });

        // A new adapter is set each time onViewCreated runs, and onResume then fills it.
        mainTopBookAdapter = new MainTopBookAdapter();
        favoriteRecyleView.setAdapter(mainTopBookAdapter);

        // Realm.init must run before getDefaultInstance; the loop logs each EpubData id with how
        // many favourite epubs RealmHelper finds for it, and the instance is closed right after.
        Realm.init(getContext());
        Realm realm = Realm.getDefaultInstance();
        RealmResults<EpubData> epubRealmResults = realm.where(EpubData.class).findAll();
        for (int i = 0; i < epubRealmResults.size(); i++) {
            Log.d("PERCENT", epubRealmResults.get(i).getId());
            Log.d("PERCENT",String.valueOf(RealmHelper.getInstance().getFavoriteEpubs(epubRealmResults.get(i).getId()).size()));
        }
        realm.close();

        mainTopBookAdapter.setOnItemClickListener((item, view1) -> {
            Intent intentBook = new Intent(getActivity(), DetailBooksActivity.class);
            intentBook.putExtra("bookId", item.getBookId());
            // A type of "books" is sent as "epub"; any other type is sent as "audio".
            intentBook.putExtra("bookType", item.getType().equals("books") ? "epub" : "audio");
            startActivity(intentBook);
        });

        // Result types: 0 offline, 1 to 3 the three status layouts, 4 the favourite count for all
        // of my books.
        oflaynLayout.setOnClickListener(fView -> {
            showResult(0);
        });

        firstLayout.setOnClickListener(fView -> {
            showResult(1);
        });

        secondLayout.setOnClickListener(fView -> {
            showResult(2);
        });

        thirdLayout.setOnClickListener(fView -> {
            showResult(3);
        });

        books_count_tv.setOnClickListener(fView -> {
            showResult(4);
        });

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.settings, menu);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        startActivity(intent);
        // The item is not checked, so any menu item opens settings before the superclass result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tallies favourites of the current type by bookStatus 1, 2 and 3; other status values are
     * skipped. For example, current-type statuses 1, 1 and 3, plus one favourite of the other
     * type, show 2, 0 and 1.
     */
    private void setBookStatusCount() {
        Integer wantCount = 0,readingCount = 0,readCount = 0;
        for (int i = 0; i < favoriteArrayList.size(); i++) {
            // Each element of the list is cast to KFavorite.
            KFavorite kFavorite = ((KFavorite) favoriteArrayList.get(i));
            if (kFavorite.getEpub() == isEpubType) {
                if (kFavorite.getBookStatus() == 1) {
                    wantCount++;
                } else if (kFavorite.getBookStatus() == 2) {
                    readingCount++;
                } else if (kFavorite.getBookStatus() == 3) {
                    readCount++;
                }
            }

        }
        fsStatusTextView.setText(String.valueOf(wantCount));
        snStatusTextView.setText(String.valueOf(readingCount));
        thStatusTextView.setText(String.valueOf(readCount));
    }

    private void showResult(Integer resultType) {
        Intent resultIntent = new Intent(getActivity(), ResultActivity.class);
        // isLocal is always true and sitem always empty, so ResultActivity gets local results with
        // no search text.
        resultIntent.putExtra("isLocal", true);
        resultIntent.putExtra("sitem", "");
        resultIntent.putExtra("result-type", resultType);
        resultIntent.putExtra("epub", isEpubType);
        // Types 1 to 3 take the label text on screen, so their name follows the toggle; 0 and 4
        // use fixed names, and any other value sends no type_name.
        switch (resultType) {
            case 0:
                resultIntent.putExtra("type_name", "Oflayn");
                break;
            case 1:
                resultIntent.putExtra("type_name", firstTextView.getText().toString());
                break;
            case 2:
                resultIntent.putExtra("type_name", secondTextView.getText().toString());
                break;
            case 3:
                resultIntent.putExtra("type_name", thirdTextView.getText().toString());
                break;
            case 4:
                resultIntent.putExtra("type_name", "Mening Kitoblarim");
                break;
            default:
                break;
        }
        startActivity(resultIntent);
    }

}

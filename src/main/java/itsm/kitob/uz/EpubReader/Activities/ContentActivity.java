/*
 * Shows a book's table of contents and its bookmarks as two tabs, swapping a
 * TableOfContentsFragment or a BookmarkFragment into the R.id.parent container. The caller
 * supplies the chapter list, the current chapter position and the book path as intent extras. The
 * first two are handed on to the contents fragment, and the path selects which Realm bookmarks are
 * counted in the bookmarks tab label. That count is taken again whenever onCallBack is invoked.
 */
package itsm.kitob.uz.EpubReader.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import io.realm.Realm;
import io.realm.RealmResults;

import itsm.kitob.uz.EpubReader.CallbackListener;
import itsm.kitob.uz.EpubReader.Fragments.BookmarkFragment;
import itsm.kitob.uz.EpubReader.Fragments.TableOfContentsFragment;
import itsm.kitob.uz.R;
import itsm.kitob.uz.Realm.ModelBookmark;
import itsm.kitob.uz.SupportingFiles.Constants;

public class ContentActivity extends AppCompatActivity implements CallbackListener {

    /**
     * Tab labels whose text colour marks the active tab; bookmarksTextView also carries the
     * bookmark count.
     */
    TextView contentsTextView,bookmarksTextView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        // initViews assigns bookmarksTextView and loads the contents tab, so it must run before the
        // count is written into bookmarksTextView below.
        initViews();
        //Initialize Realm
        Realm.init(this);
        // The Realm is opened and closed inside this method, so the count is read from the results
        // before close, because RealmResults cannot be used after their Realm is closed.
        Realm mRealm = Realm.getDefaultInstance();
        RealmResults<ModelBookmark> results = mRealm.where(ModelBookmark.class)
                .equalTo("path",getIntent().getExtras().getString(Constants.PATH))
                .findAll();
        // Only bookmarks whose path equals the PATH extra are counted; with three matching records
        // the label ends in "(3)".
        bookmarksTextView.setText("Xatcho'p  ("+results.size()+")");
        mRealm.close();
    }

    private void initViews() {
        contentsTextView = findViewById(R.id.text_1);
        bookmarksTextView = findViewById(R.id.text_2);
        loadContentFragment();
        findViewById(R.id.btn_close).setOnClickListener(view -> {
            finish();
        });
        findViewById(R.id.rl_1).setOnClickListener(view -> {
            loadContentFragment();
        });
        findViewById(R.id.rl_2).setOnClickListener(view -> {
            loadBookmarksFragment();
        });
    }
    /**
     * Highlights the first tab's underline view and label, greys the second, and builds a new
     * contents fragment on every tap of the tab.
     */
    private void loadContentFragment(){
        findViewById(R.id.view_1).setBackgroundResource(R.color.colorApp);
        findViewById(R.id.view_2).setBackgroundResource(R.color.colorWhite);
        contentsTextView.setTextColor(Color.parseColor("#4FA461"));
        bookmarksTextView.setTextColor(Color.parseColor("#a8a8a8"));
        TableOfContentsFragment fragment = new TableOfContentsFragment();
        Bundle bundle = new Bundle();
        // Both values are copied from the launching intent; a missing CHAPTER_POSITION falls back
        // to 0.
        bundle.putStringArrayList(Constants.CHAPTER_LIST,getIntent().getStringArrayListExtra(Constants.CHAPTER_LIST));
        bundle.putInt(Constants.CHAPTER_POSITION,getIntent().getIntExtra(Constants.CHAPTER_POSITION,0));
        fragment.setArguments(bundle);
        goToFragment(fragment);
    }
    /**
     * Mirror of loadContentFragment for the second tab; the bookmark fragment gets an empty
     * argument bundle.
     */
    private void loadBookmarksFragment(){
        findViewById(R.id.view_1).setBackgroundResource(R.color.colorWhite);
        findViewById(R.id.view_2).setBackgroundResource(R.color.colorApp);
        contentsTextView.setTextColor(Color.parseColor("#a8a8a8"));
        bookmarksTextView.setTextColor(Color.parseColor("#4FA461"));
        BookmarkFragment fragment = new BookmarkFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        goToFragment(fragment);
    }

    public void goToFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.parent, fragment);
        // Each tab switch is pushed on the back stack, but onBackPressed below finishes the
        // activity, so the back key never pops these entries.
        transaction.addToBackStack("");
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // A single press closes the screen, however many tab switches were made.
        finish();
    }

    @Override
    public void onCallBack(String chapter, int progress, int chapterPosition, int pagePosition) {
        try {
            //Initialize Realm
            Realm.init(this);
            Realm mRealm = Realm.getDefaultInstance();
            RealmResults<ModelBookmark> results = mRealm.where(ModelBookmark.class)
                    .equalTo("path",getIntent().getExtras().getString(Constants.PATH))
                    .findAll();
            bookmarksTextView.setText("Xatcho'p  ("+results.size()+")");
            mRealm.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

/*
 * Displays an EPUB book page by page in a HorizontalWebView and keeps the reading position,
 * progress figures and bookmarks in Realm. init must run first: it restores display settings from
 * SharedPreferences, opens Realm and queries the EpubData record and bookmarks for the path saved
 * in preferences, and every later step reads that record through results.get(0). The web view
 * reports back through EpubReaderListener, and page changes write the position, page counts and
 * percentage to Realm and refresh the progress bar and bookmark icon. SettingsDialog callbacks
 * change mode, alignment or font, render again at the stored position and save the settings.
 */
package itsm.kitob.uz.EpubReader.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.kaopiz.kprogresshud.KProgressHUD;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import itsm.kitob.uz.Activities.DetailBooksActivity;
import itsm.kitob.uz.EpubReader.CallbackListener;
import itsm.kitob.uz.EpubReader.HorizontalWebView;
import itsm.kitob.uz.EpubReader.SettingsDialog;
import itsm.kitob.uz.R;
import itsm.kitob.uz.Realm.EpubData;
import itsm.kitob.uz.Realm.ModelBookmark;
import itsm.kitob.uz.Realm.RealmHelper;
import itsm.kitob.uz.SupportingFiles.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ReaderActivity extends AppCompatActivity implements SettingsDialog.BottomSheetListener, CallbackListener {

    private HorizontalWebView webView;
    /**
     * Opened in init and closed in onDestroy; every Realm write in this class goes through it.
     */
    private Realm realm;
    /**
     * Records matching the book path from preferences; the code always reads the first one and
     * needs it to exist.
     */
    private RealmResults<EpubData> results;
    /**
     * True when the start position comes from the stored record, false when it comes from the
     * intent extras.
     */
    private boolean isMain = true;
    /**
     * A single unmanaged bookmark reused for every save; copyToRealm stores a managed copy, so
     * each save refills all its fields first.
     */
    private ModelBookmark modelBookmark;
    /**
     * Flipped by OnHideSystemUI so successive calls alternate between hiding and showing the
     * toolbar and progress area.
     */
    private boolean show = true;
    private int progress = 0;
    private int pagePosition = 0;
    private int chapterPosition = 0;
    /**
     * Live display settings; init replaces these initial values through updateData, and saveData
     * writes them back to SharedPreferences.
     */
    private int align = 1;
    private int mode = 1;
    private int fontSize = 2;
    private int fontFamily = Constants.FONT_ANDADA;
    private int light = 0;
    private ImageButton back,contents,settings;
    private Button bookmark;
    private ProgressBar progressBar;
    private RealmResults<ModelBookmark> bookmarkResults;
    private RelativeLayout progressLayout;
    private TextView pagesLeftTextView,pageNumberTextView;
    private KProgressHUD hud;
    private Toolbar toolbar;
    /**
     * Values just read by loadData; updateData copies them into the live settings above.
     */
    private int savedMode,savedAlign,savedFontFamily,savedFontSize,savedLight;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);

        //Initialising Views
        init();

        try{
            //Check from which activity do we get data
            Intent intent = getIntent();
            // Without extras getExtras() yields null and the exception is caught, leaving the
            // defaults, so isMain stays true.
            isMain = intent.getExtras().getBoolean("isMain",true);
            progress = intent.getExtras().getInt(Constants.PAGE_PROGRESS,0);
            pagePosition = intent.getExtras().getInt(Constants.PAGE_POSITION,0);
            chapterPosition = intent.getExtras().getInt(Constants.CHAPTER_POSITION,0);
        }catch (Exception exception){
            exception.printStackTrace();
        }

        //Show loading dialog
        showHudDialog();

        //WebViewSettings
        webView.getSettings().setAllowFileAccess(true);
        // These settings are applied before openEpubFile below, so the first page loads with them
        // already in place.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        //Open File
        webView.openEpubFile(results.get(0).getPath());
        //Do we get data from main or contentActivity
        if (isMain){
            // Resumes from the stored progress, chapter and page; the record's isStart flag, set
            // once OnChapterPageListListener has stored page counts, is passed as the last
            // argument.
            webView.gotoPosition(results.get(0).getProgress(),results.get(0).getCurrentChapterPosition(),results.get(0).getCurrentPagePosition(),results.get(0).getName(),mode,align,fontSize,fontFamily,false, results.get(0).isStart());
        }else {
            // Uses the extras read above, with true as the last argument.
            webView.gotoPosition(progress,chapterPosition,pagePosition,results.get(0).getName(),mode,align,fontSize,fontFamily,false, true);
        }

        //Callback for listening every single action in Epub Page
        webView.setEpubReaderListener(new HorizontalWebView.EpubReaderListener() {
            @Override
            public void OnHideSystemUI() {
                // Each tap alternates: the first hides the bars, the next shows them again.
                if (show){
                    show = false;
                    hideSystemUI();
                }else {
                    show = true;
                    showSystemUI();
                }
            }

            @Override
            public void OnChapterPageListListener(ArrayList<Integer> chapterCount) {
                // Copies the per-chapter page counts into a RealmList inside a transaction;
                // calculateAllPages and calculateCurrentpage later sum this list, so counts 5, 8
                // and 3 make a 16-page book.
                realm.beginTransaction();
                RealmList<Integer> integerRealmList = new RealmList<>();
                for (int i=0;i<chapterCount.size();i++){
                    integerRealmList.add(chapterCount.get(i));
                }
                results.get(0).setChapterPageList(integerRealmList);
                results.get(0).setStart(true);
                realm.commitTransaction();
                // saveEpub is called after the commit, with the already updated record.
                RealmHelper.getInstance().saveEpub(results.get(0));
            }

            @SuppressLint("WrongConstant")
            @Override
            public void OnPageChangeListener(int progress, int chapterPosition, int pagePosition, int chapterPageCount) {
                // A page event ends the loading state begun by showHudDialog and reveals the web
                // view again.
                hud.dismiss();
                webView.setVisibility(View.VISIBLE);
                realm.beginTransaction();
                results.get(0).setCurrentPagePosition(pagePosition);
                results.get(0).setProgress(progress);
                results.get(0).setCurrentChapterPosition(chapterPosition);
                results.get(0).setChapterPageCount(chapterPageCount);
                // With chapter pages 5, 8 and 3, chapter 2 and page 1, the current page is 14 of
                // 16, and 14*100/16 gives 87 by integer division, stored as "87%".
                results.get(0).setPercent(calculateCurrentpage()*100/calculateAllPages()  + "%");
                realm.commitTransaction();
                RealmHelper.getInstance().saveEpub(results.get(0));
                // The same percentage is also stored through updatePercentage under the record's
                // id.
                RealmHelper.getInstance().updatePercentage(results.get(0).getId(),calculateCurrentpage()*100/calculateAllPages() + "%");
                // The filled icon appears when any bookmark matches progress and chapter; page
                // position is not compared. A match stops the loop, otherwise every pass leaves
                // the border icon.
                for (int i = 0; i < bookmarkResults.size(); i++) {
                    if (bookmarkResults.get(i).getProgress()==progress&&
                            bookmarkResults.get(i).getChapterPosition()==chapterPosition){
                        bookmark.setBackgroundResource(R.drawable.ic_bookmark);
                        break;
                    }else {
                        bookmark.setBackgroundResource(R.drawable.ic_bookmark_border);
                    }
                }
                // An empty list skips the loop entirely, so the border icon has to be set here.
                if (bookmarkResults.size() == 0){
                    bookmark.setBackgroundResource(R.drawable.ic_bookmark_border);
                }
                // Only updates the bar and labels while the current page is not past the end. The
                // page is shown one-based and the pages after it are left: 16 and 7 give "8 sahifa
                // qoldi" and "8 bet 16 betdan".
                if ((calculateAllPages() - calculateCurrentpage()) > 0){
                    progressBar.setMax(calculateAllPages());
                    progressBar.setProgress(calculateCurrentpage()+1);
                    pagesLeftTextView.setText((calculateAllPages() - calculateCurrentpage() - 1) + " sahifa qoldi");
                    pageNumberTextView.setText((calculateCurrentpage()+1) + " bet " + calculateAllPages() + " betdan");
                }
            }

            @SuppressLint("WrongConstant")
            @Override
            public void OnChapterChangeListener(int progress, int chapterPosition, int pagePosition, int chapterPageCount, boolean isStart) {
                // The spinner returns for the chapter change; OnPageChangeListener hides it once
                // the new chapter reports a page.
                showHudDialog();
                webView.gotoPosition(progress,chapterPosition,pagePosition,results.get(0).getName(),mode,align,fontSize,fontFamily,isStart, true);
            }
        });

        //Back button finishing activity
        back.setOnClickListener(view -> {
            finish();
        });

        //Go to Table of Contents
        contents.setOnClickListener(view -> {
            // Passes the web view's chapter list, the current chapter and the book path under the
            // keys ContentActivity reads back.
            Intent intent=new Intent(this,ContentActivity.class);
            intent.putExtra(Constants.CHAPTER_LIST,webView.chapterList());
            intent.putExtra(Constants.CHAPTER_POSITION,results.get(0).getCurrentChapterPosition());
            intent.putExtra(Constants.PATH,results.get(0).getPath());
            startActivity(intent);
        });

        //Add or remove bookmark
        bookmark.setOnClickListener(view -> {
            realm.executeTransaction(realm -> {
                // Exceptions are caught and dropped inside the lambda, so executeTransaction still
                // commits whatever ran before the failure.
                try {
                    // A bookmark counts as existing only when path, chapter, page and progress all
                    // equal the record's current values.
                    RealmResults<ModelBookmark> existing = realm.where(ModelBookmark.class).equalTo("path",results.get(0).getPath()).equalTo("chapterPosition",results.get(0).getCurrentChapterPosition()).equalTo("pagePosition",results.get(0).getCurrentPagePosition()).equalTo("progress",results.get(0).getProgress()).findAll();
                    // No match adds a bookmark and fills the icon; a match deletes every matching
                    // bookmark and shows the border icon.
                    if (existing.size() == 0){
                        modelBookmark.setChapter(webView.getChapterName());
                        modelBookmark.setPath(results.get(0).getPath());
                        modelBookmark.setDate(getCurrentTimeStamp());
                        modelBookmark.setTitle(webView.getTitle());
                        modelBookmark.setPagePosition(results.get(0).getCurrentPagePosition());
                        modelBookmark.setProgress(results.get(0).getProgress());
                        modelBookmark.setChapterPosition(results.get(0).getCurrentChapterPosition());
                        realm.copyToRealm(modelBookmark);
                        view.setBackgroundResource(R.drawable.ic_bookmark);
                    }else {
                        view.setBackgroundResource(R.drawable.ic_bookmark_border);
                        existing.deleteAllFromRealm();
                    }
                }catch (Exception e){

                }
            });
        });

        //Show bottom dialog
        settings.setOnClickListener(view -> {
            // The dialog receives the current alignment, light, font size and font family, but not
            // the mode; its choices come back through mode, align, font, fontSize and light below.
            SettingsDialog settingsDialog = new SettingsDialog();
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.ALIGN,align);
            bundle.putInt(Constants.LIGHT,light);
            bundle.putInt(Constants.FONT_SIZE,fontSize);
            bundle.putInt(Constants.FONT_FAMILY,fontFamily);
            settingsDialog.setArguments(bundle);
            settingsDialog.show(getSupportFragmentManager(), "BottomDialog");
        });
    }

    /**
     * Hides the web view behind a spinner that cannot be cancelled; only OnPageChangeListener
     * dismisses it and shows the web view again. Each call creates a new HUD and overwrites hud.
     */
    private void showHudDialog() {
        webView.setVisibility(View.INVISIBLE);
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .setCancellable(false)
                .show();
    }

    /**
     * Sums the page count of every chapter; counts 5, 8 and 3 give 16.
     */
    private int calculateAllPages(){
        int allPages = 0;
        for (int i = 0; i < results.get(0).getChapterPageList().size(); i++) {
            allPages = allPages + results.get(0).getChapterPageList().get(i);
        }
        return allPages;
    }
    /**
     * Adds the pages of all chapters before the current one to the page index inside it; counting
     * is zero-based, so chapter 1 page 2 with counts 5, 8, 3 gives 5+2 = 7.
     */
    private int calculateCurrentpage(){
        int currentpage = 0;
        for (int i = 0; i < results.get(0).getCurrentChapterPosition(); i++) {
            currentpage = currentpage + results.get(0).getChapterPageList().get(i);
        }
        currentpage = currentpage + results.get(0).getCurrentPagePosition();
        return currentpage;
    }

    @Override
    public void mode(int position) {
        showHudDialog();
        mode = position;
        changeBackground(mode);
        webView.gotoPosition(results.get(0).getProgress(),results.get(0).getCurrentChapterPosition(),results.get(0).getCurrentPagePosition(),results.get(0).getName(),mode,align,fontSize,fontFamily,false, true);
        saveData();
    }

    @Override
    public void align(int position) {
        showHudDialog();
        align = position;
        webView.remeasureAndGotoPosition(results.get(0).getProgress(),results.get(0).getCurrentChapterPosition(),results.get(0).getCurrentPagePosition(),results.get(0).getName(),mode,align,fontSize,fontFamily,false,false, true);
        saveData();
    }

    @Override
    public void font(int position) {
        showHudDialog();
        fontFamily = position;
        webView.remeasureAndGotoPosition(results.get(0).getProgress(),results.get(0).getCurrentChapterPosition(),results.get(0).getCurrentPagePosition(),results.get(0).getName(),mode,align,fontSize,fontFamily,false,false, true);
        saveData();
    }

    @Override
    public void fontSize(int position) {
        // The dialog position is shifted by one here, so position 1 gives size 2, the default in
        // loadData.
        fontSize = position + 1;
        showHudDialog();
        webView.remeasureAndGotoPosition(results.get(0).getProgress(),results.get(0).getCurrentChapterPosition(),results.get(0).getCurrentPagePosition(),results.get(0).getName(),mode,align,fontSize,fontFamily,false,false, true);
        saveData();
    }

    @Override
    public void light(int light) {
        // Only stored and saved; nothing in this method applies it to the display.
        this.light = light;
        saveData();
    }

    private void init() {
        // loadData then updateData must come first so mode is final when changeBackground runs at
        // the end; changeColor also assigns progressLayout, which hideSystemUI and showSystemUI
        // use.
        loadData();
        updateData();
        toolbar = findViewById(R.id.app);
        setSupportActionBar(toolbar);
        modelBookmark = new ModelBookmark();
        webView = findViewById(R.id.web_view);
        // setWebContentsDebuggingEnabled exists from API level 19 onwards; only a debuggable
        // build opens the pages to remote debugging.
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        back = findViewById(R.id.back);
        contents = findViewById(R.id.contents);
        bookmark = findViewById(R.id.bookmarks);
        settings = findViewById(R.id.settings);
        progressBar = findViewById(R.id.progress_bar);
        pagesLeftTextView = findViewById(R.id.text_1);
        pageNumberTextView = findViewById(R.id.text_2);
        SharedPreferences sp = getSharedPreferences(Constants.SHARED_PREFS,MODE_PRIVATE);
        // The book to open is chosen by the path stored in preferences, not by the intent.
        String data = sp.getString(Constants.PATH, "");
        Realm.init(this);
        realm = Realm.getDefaultInstance();
        // RealmResults from findAll are live, so bookmarkResults reflects bookmarks added or
        // deleted later on this thread when OnPageChangeListener checks it.
        results = realm.where(EpubData.class).equalTo("path",data).findAll();
        bookmarkResults = realm.where(ModelBookmark.class).equalTo("path",data).findAll();
        changeBackground(mode);
    }

    private void changeBackground(int position) {
        // Modes 1, 2 and 3 each map to a background and text colour pair; any other value leaves
        // the colours as they were.
        switch (position){
            case 1:
                changeColor(Color.parseColor("#FFFFFF"),Color.parseColor("#000000"));
                break;
            case 2:
                changeColor(Color.parseColor("#131313"),Color.parseColor("#FFFFFF"));
                break;
            case 3:
                changeColor(Color.parseColor("#DAC39F"),Color.parseColor("#000000"));
                break;
        }
    }

    private void changeColor(int backColor, int textColor) {
        RelativeLayout readerLayout = findViewById(R.id.reader_layout);
        RelativeLayout toolbarLayout = findViewById(R.id.toolbar_layout);
        toolbarLayout.setBackgroundColor(backColor);
        readerLayout.setBackgroundColor(backColor);
        // progressLayout is assigned here rather than in init, so the bars can only be toggled
        // after a colour change has run.
        progressLayout = findViewById(R.id.relative_layout);
        progressLayout.setBackgroundColor(backColor);
        TextView textView = findViewById(R.id.text_toolbar);
        textView.setTextColor(textColor);
        pagesLeftTextView.setTextColor(textColor);
        pageNumberTextView.setTextColor(textColor);
    }

    public static String getCurrentTimeStamp(){
        // Formats the current time with Constants.DATE_FORMAT in the device's default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT);
        return dateFormat.format(new Date()); // Find todays date

    }


    /**
     * apply writes to disk in the background, but later reads of the same preferences in this
     * process see the new values at once.
     */
    private void saveData(){
        SharedPreferences sp = getSharedPreferences(Constants.SHARED_PREFS,MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(Constants.ALIGN,align);
        editor.putInt(Constants.MODE,mode);
        editor.putInt(Constants.FONT_SIZE,fontSize);
        editor.putInt(Constants.FONT_FAMILY,fontFamily);
        editor.putInt(Constants.LIGHT,light);
        editor.apply();
    }

    private void loadData(){
        SharedPreferences sp = getSharedPreferences(Constants.SHARED_PREFS,MODE_PRIVATE);
        // The defaults match the field initializers, so a first run behaves as if nothing had been
        // saved.
        savedMode = sp.getInt(Constants.MODE,1);
        savedAlign = sp.getInt(Constants.ALIGN,1);
        savedFontFamily = sp.getInt(Constants.FONT_FAMILY,Constants.FONT_ANDADA);
        savedFontSize = sp.getInt(Constants.FONT_SIZE,2);
        savedLight = sp.getInt(Constants.LIGHT,0);
    }

    private void updateData(){
        mode = savedMode;
        align = savedAlign;
        fontSize = savedFontSize;
        fontFamily = savedFontFamily;
        light = savedLight;
    }

    private void hideSystemUI(){
        // The bars are made invisible and faded out with the same animation; showSystemUI below
        // reverses this.
        Animation animation = AnimationUtils.loadAnimation(ReaderActivity.this,R.anim.fade_out);
        toolbar.setVisibility(View.INVISIBLE);
        toolbar.startAnimation(animation);
        progressLayout.setVisibility(View.INVISIBLE);
        progressLayout.startAnimation(animation);

    }
    private void showSystemUI(){
        Animation animation = AnimationUtils.loadAnimation(ReaderActivity.this,R.anim.fade_in);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.startAnimation(animation);
        progressLayout.setVisibility(View.VISIBLE);
        progressLayout.startAnimation(animation);
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen, then DetailBooksActivity is started with CLEAR_TOP and
        // SINGLE_TOP, which brings an existing instance forward and clears what sits above it
        // instead of stacking a new one.
        super.onBackPressed();
        Intent intent = new Intent(this, DetailBooksActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Settings are saved before Realm closes; the live results held here are unusable after
        // close.
        saveData();
        realm.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the settings again on every return to this screen, such as from ContentActivity;
        // this only updates fields and does not render again.
        loadData();
        updateData();
    }

    /**
     * Both take a View to fit the android:onClick handler signature, and each turns one page with
     * argument 0.
     */
    public void leftLayout(View view){
        webView.turnPageLeft(0);
    }

    public void rightLayout(View view){
        webView.turnPageRight(0);
    }

    @Override
    public void onCallBack(String chapterName, int position, int chapterPosition, int pagePosition) {
        realm.beginTransaction();
        RealmResults<ModelBookmark> existing = realm.where(ModelBookmark.class).equalTo("path",results.get(0).getPath()).equalTo("chapterPosition",results.get(0).getCurrentChapterPosition()).equalTo("pagePosition",results.get(0).getCurrentPagePosition()).equalTo("progress",results.get(0).getProgress()).findAll();
        if (existing.size() == 0){
            bookmark.setBackgroundResource(R.drawable.ic_bookmark);
            modelBookmark.setChapter(webView.getChapterName());
            modelBookmark.setPath(results.get(0).getPath());
            modelBookmark.setDate(getCurrentTimeStamp());
            modelBookmark.setTitle(webView.getTitle());
            modelBookmark.setPagePosition(results.get(0).getCurrentPagePosition());
            modelBookmark.setProgress(results.get(0).getProgress());
            modelBookmark.setChapterPosition(results.get(0).getCurrentChapterPosition());
            realm.copyToRealm(modelBookmark);
        }else {
            bookmark.setBackgroundResource(R.drawable.ic_bookmark_border);
            existing.deleteAllFromRealm();
        }
        realm.commitTransaction();
    }
}

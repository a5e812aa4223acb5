/*
 * Hosts the app's tabs in fragment_container and switches them from the bottom navigation. Every
 * switch goes through loadFragment, which replaces the container and pushes a back-stack entry.
 * The library, search and home fragments are created once and reused, while the profile tab gets a
 * new fragment on every tap. Back on any of the four tab fragments needs a second press within 2 s
 * to finish the activity. onResume and onRequestPermissionsResult share permissionAnswered to
 * decide when to ask for storage permission.
 */
package itsm.kitob.uz.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import io.fabric.sdk.android.Fabric;

import itsm.kitob.uz.Fragments.BaseFragment;
import itsm.kitob.uz.Fragments.HomeFragment;
import itsm.kitob.uz.Fragments.LibraryFragment;
import itsm.kitob.uz.Fragments.ProfileFragment;
import itsm.kitob.uz.Fragments.SearchFragment;
import itsm.kitob.uz.R;
import itsm.kitob.uz.SupportingFiles.BottomNavigationViewHelper;

public class MainTabbarActivity extends BaseActivity {

    public BottomNavigationView navigation;
    /**
     * Created on first selection of their tab and reused afterwards, so their state survives tab
     * switches.
     */
    SearchFragment searchFragment;
    LibraryFragment libraryFragment;
    HomeFragment homeFragment;


    /**
     * True for 2 s after a back press on a tab, during which a second press finishes the activity.
     */
    boolean doubleBackToExitPressedOnce = false;
    /** Set by the answer to the storage request, so the resume that closes its dialog asks nothing. */
    boolean permissionAnswered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tabbar);

        // Crash reporting is set up before the views are built.
        Fabric.with(this, new Crashlytics());

        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        BottomNavigationViewHelper.removeShiftMode(navigation);

        // The start screen is a fresh HomeFragment rather than the homeFragment field, so the
        // first tap on the home tab creates another instance.
        loadFragment(new HomeFragment());

    }


    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {

            // An item id that none of the cases match leaves this null, so loadFragment returns
            // false and the item is not shown as selected.
            BaseFragment fragment = null;

            switch (item.getItemId()) {

                case R.id.catalog_icon:
                    if (libraryFragment == null) {
                        libraryFragment = new LibraryFragment();
                    }
                    fragment = libraryFragment;
                    break;
                case R.id.contact_icon:
                    if (searchFragment == null) {
                        searchFragment = new SearchFragment();
                    }
                    fragment = searchFragment;
                    break;
                case R.id.basket_icon:
                    // Unlike the other tabs, profile is rebuilt on every tap.
                    fragment = new ProfileFragment();
                    break;
                case R.id.home_icon:
                    if (homeFragment == null) {
                        homeFragment = new HomeFragment();
                    }
                    fragment = homeFragment;
                    break;
            }
            return loadFragment(fragment);
        }
    };

    /**
     * Returns false for a null fragment, otherwise commits a replace. Each commit adds an unnamed
     * back-stack entry, so every tab switch can be undone by popping the stack.
     */
    private boolean loadFragment(Fragment fragment) {
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment).addToBackStack("")
                    .commit();
            return true;
        }
        return false;
    }


    /**
     * The Up arrow pops one back-stack entry before the default handling; other items, such as
     * the Profile's settings, leave the shown tab in place.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            getSupportFragmentManager().popBackStack();
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {

        // Compares the simple class name of the fragment now in the container. Only while one of
        // the four tab fragments is shown does the double-press rule apply; any other fragment
        // gets the default back handling, which pops the stack.
        if(getActiveFragment().equals(HomeFragment.class.getSimpleName()) ||
                getActiveFragment().equals(LibraryFragment.class.getSimpleName()) ||
                getActiveFragment().equals(ProfileFragment.class.getSimpleName()) ||
                getActiveFragment().equals(SearchFragment.class.getSimpleName())) {

            if (doubleBackToExitPressedOnce) {
                finish();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Chiqish uchun yana \"Orqaga\" tugmasini bosing", Toast.LENGTH_SHORT).show();
            Handler handler =  new Handler();
            // Clears the flag after 2000 ms, so a second press after that only shows the toast
            // again.
            handler.postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);

        } else
            super.onBackPressed();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so a denied request is asked again when the user returns; the
        // resume that closes the request's own dialog only clears the answer.
        if (permissionAnswered)
            permissionAnswered = false;
        else
            verifyStoragePermissions(MainTabbarActivity.this);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionAnswered = true;
    }

    private String getActiveFragment() {

        // The active fragment is whatever currently occupies fragment_container.
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getSimpleName();

    }


    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Requested together with request code 1 when write access is missing.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET
    };


    /**
     * Only write access is checked; when it is not granted, all three permissions in the array are
     * requested in a single prompt.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permissionWrite = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionWrite != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }


}

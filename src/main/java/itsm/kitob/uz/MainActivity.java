/*
 * Sets up crash reporting and Realm, then either goes straight to the tabbed main screen or first
 * shows a welcome pager. A shared-preference flag, "start-page-seen", decides which. skipHandle
 * sets that flag, so the pager appears only until the user leaves it once. viewListener keeps
 * currentPage in step with the pager so the next button knows where it stands.
 */
package itsm.kitob.uz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;

import itsm.kitob.uz.Activities.MainTabbarActivity;
import itsm.kitob.uz.Adapters.WelcomePageAdapter;
import itsm.kitob.uz.SupportingFiles.SMSharedPreference;

public class MainActivity extends AppCompatActivity {
    /**
     * Index of the page the pager last reported as selected. It starts at 0, matching the first
     * page, and only viewListener changes it.
     */
    private int currentPage;
    ViewPager.OnPageChangeListener viewListener = new ViewPager.OnPageChangeListener(){

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getSupportActionBar().hide();
        // Crashlytics and Realm are initialised before the possible skipHandle call, so both are
        // ready before the next screen starts.
        Fabric.with(this, new Crashlytics());
        Realm.init(this);

        // Once the flag is true the welcome views are never set up, and this activity finishes at
        // once through skipHandle.
        if (SMSharedPreference.getInstance(getApplicationContext()).getBoolean("start-page-seen")) {
            skipHandle();
        } else {
            WormDotsIndicator dotsIndicator = findViewById(R.id.worm_dots_indicator);
            ViewPager viewpager = findViewById(R.id.view_pager);
            Button nextButton = findViewById(R.id.next);
            nextButton.setVisibility(View.VISIBLE);

            WelcomePageAdapter viewPagerAdapter = new WelcomePageAdapter(this);
            viewpager.setAdapter(viewPagerAdapter);

            dotsIndicator.setViewPager(viewpager);
            viewpager.addOnPageChangeListener(viewListener);

            // The second welcome page is the last one; "next" there leaves the intro
            nextButton.setOnClickListener(view -> {
                if (currentPage == 1) {
                    skipHandle();
                } else {
                    // Swipes also update currentPage through viewListener, so next always advances
                    // from the page actually shown.
                    viewpager.setCurrentItem(currentPage + 1);
                }
            });
        }

    }

    /**
     * Saves the flag, starts the tabbed screen and finishes this activity, so pressing back there
     * does not return to the intro.
     */
    public void skipHandle() {
        SMSharedPreference.getInstance(getApplicationContext()).setBoolean("start-page-seen", true);
        Intent intent = new Intent(MainActivity.this, MainTabbarActivity.class);
        startActivity(intent);
        finish();
    }

}

/*
 * Gives every screen a shared base: an API service instance, a single full-screen progress
 * overlay, a brand-colored action bar with a centered logo, ready-made vertical and horizontal
 * list layout managers, and a connectivity check. onCreate styles the action bar and switches it
 * to logo mode, so subclasses must call super.onCreate before using these helpers. The progress
 * methods work as a pair on the stored hud field: showProgressDialog replaces it and
 * hideProgressDialog dismisses whatever was stored last.
 */
package itsm.kitob.uz.Activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.kaopiz.kprogresshud.KProgressHUD;

import itsm.kitob.uz.API.APIServices;
import itsm.kitob.uz.API.RetroClient;
import itsm.kitob.uz.R;

public class BaseActivity extends AppCompatActivity {

    /**
     * Obtained from RetroClient when each activity instance is constructed; subclasses send their
     * requests through it.
     */
    public APIServices apiServices = RetroClient.getApiService();
    private KProgressHUD hud;

    /**
     * Each call dismisses the overlay still shown and stores the new one, so hideProgressDialog
     * leaves none behind.
     */
    public void showProgressDialog() {
        if (hud != null) {
            hud.dismiss();
        }
        hud = showProgressDialog(this);
    }

    /**
     * Not cancellable, so the overlay stays up until it is dismissed.
     */
    public static KProgressHUD showProgressDialog(Context context) {
        return KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.5f)
                .setCancellable(false)
                .show();
    }

    /**
     * hud is only assigned in showProgressDialog, so that call must come first on this activity.
     */
    public void hideProgressDialog() {
        hud.dismiss();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These calls use the action bar directly, so the activity's theme must provide one.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.colorApp)));

        // Every screen starts in logo mode, which replaces the plain color background set just
        // above with the layered logo background.
        setActionBarTitle(null, true);
    }

    /**
     * With isLogo true the title argument is ignored. With false a text title is shown, but any
     * logo background set earlier stays in place, because this branch does not reset the
     * background.
     */
    public void setActionBarTitle(String title, Boolean isLogo) {
        if (isLogo) {
            showActionBarLogo();

            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        else {
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(title);
        }
    }

    public void showActionBarLogo() {
        // Set logo
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.logo_white);
        // Two layers: the app color fills the whole bar, and the logo bitmap is drawn at its own
        // size in the center on top of it.
        Drawable[] drawables = new Drawable[2];
        drawables[0] = new ColorDrawable(this.getResources().getColor(R.color.colorApp));
        BitmapDrawable bd = new BitmapDrawable(this.getResources(), bm);
        bd.setGravity(Gravity.CENTER);
        drawables[1] = bd;
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        getSupportActionBar().setBackgroundDrawable(layerDrawable);
    }

    public void showBackButton(Boolean isBack) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(isBack);
    }

    public LinearLayoutManager getHorizontalLayoutManager() {
        return new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    }

    public LinearLayoutManager getVerticalLayoutManager() {
        return new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    }

    /**
     * Returns false when there is no active network, and otherwise reports whether that network is
     * connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}

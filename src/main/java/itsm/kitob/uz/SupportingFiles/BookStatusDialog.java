/*
 * Shows a dialog where a book or audiobook is given one of three reading statuses, or the user
 * asks to download or remove it. showDialog builds a new dialog from book_status_dialog and looks
 * up its rows, labels and icons. setStatusBookInfo highlights the row for the current status and
 * chooses reading or listening labels. setListeners then reports each tap to the caller. Each tap
 * closes the dialog and passes one code from 1 to 5 to the CompletionHandler.
 */
package itsm.kitob.uz.SupportingFiles;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import itsm.kitob.uz.R;

public class BookStatusDialog {

    /**
     * This class create dialog box for show book statuses
     **/
    //region Objects

    private Dialog dialog;
    /**
     * These hold the views of the dialog most recently built by showDialog; each call replaces
     * them.
     */
    private RelativeLayout firstLayout, secondLayout, thirdLayout;
    private LinearLayout downloadLayout, removeLayout;
    private ImageView firstIcon, secondIcon, thirdIcon;
    private TextView firstTextView, secondTextView, thirdTextView;

    //endregion

    //region Methods

    public void showDialog(Activity activity,Integer status,Boolean isBook,CompletionHandler completionHandler) {

        // A new Dialog is created on every call, so each one keeps its own views and listeners.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.book_status_dialog);

        // Objects
        firstLayout = dialog.findViewById(R.id.first_layout);
        secondLayout = dialog.findViewById(R.id.second_layout);
        thirdLayout = dialog.findViewById(R.id.third_layout);
        downloadLayout = dialog.findViewById(R.id.download_layout);
        removeLayout = dialog.findViewById(R.id.remove_layout);

        firstTextView = dialog.findViewById(R.id.first_textview);
        secondTextView = dialog.findViewById(R.id.second_textview);
        thirdTextView = dialog.findViewById(R.id.third_textview);

        firstIcon = dialog.findViewById(R.id.star_ic);
        secondIcon = dialog.findViewById(R.id.book_ic);
        thirdIcon = dialog.findViewById(R.id.time_ic);

        // The fullscreen flag hides the status bar while the dialog is shown; it is set after
        // setContentView, once the window exists.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Set Data
        setStatusBookInfo(activity,status,isBook);

        dialog.show();

        // Set Listener
        setListeners(completionHandler);
    }

    /**
     * status and isBook are unboxed in the comparisons below, so both must be non-null. Every row
     * is first given the plain style, white background, black text and app-colored icon, so
     * exactly one row ends up highlighted.
     */
    private void setStatusBookInfo(Activity activity,Integer status,Boolean isBook){
        firstLayout.setBackgroundResource(R.color.colorWhite);
        firstTextView.setTextColor(activity.getResources().getColor(R.color.colorBlack));
        firstIcon.setColorFilter(ContextCompat.getColor(activity, R.color.colorApp));
        secondLayout.setBackgroundResource(R.color.colorWhite);
        secondTextView.setTextColor(activity.getResources().getColor(R.color.colorBlack));
        secondIcon.setColorFilter(ContextCompat.getColor(activity, R.color.colorApp));
        thirdLayout.setBackgroundResource(R.color.colorWhite);
        thirdTextView.setTextColor(activity.getResources().getColor(R.color.colorBlack));
        thirdIcon.setColorFilter(ContextCompat.getColor(activity, R.color.colorApp));

        // Status 1 highlights the first row and 2 the second; any other value, 3 or for example 0,
        // highlights the third.
        if (status == 1){
            firstLayout.setBackgroundResource(R.color.colorApp);
            firstTextView.setTextColor(activity.getResources().getColor(R.color.colorWhite));
            firstIcon.setColorFilter(ContextCompat.getColor(activity, R.color.colorWhite));
        }
        else if (status == 2){
            secondLayout.setBackgroundResource(R.color.colorApp);
            secondTextView.setTextColor(activity.getResources().getColor(R.color.colorWhite));
            secondIcon.setColorFilter(ContextCompat.getColor(activity, R.color.colorWhite));
        }
        else {
            thirdLayout.setBackgroundResource(R.color.colorApp);
            thirdTextView.setTextColor(activity.getResources().getColor(R.color.colorWhite));
            thirdIcon.setColorFilter(ContextCompat.getColor(activity, R.color.colorWhite));
        }
        // The labels are words for reading when isBook is true and words for listening otherwise.
        if (isBook){
            firstTextView.setText(activity.getResources().getText(R.string.WantRead));
            secondTextView.setText(activity.getResources().getText(R.string.Reading));
            thirdTextView.setText(activity.getResources().getText(R.string.Read_1));
        }
        else {
            // Only the second icon changes for audio; the first and third keep the images set in
            // the layout.
            secondIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.sound_large_icon));
            firstTextView.setText(activity.getResources().getText(R.string.WantListen));
            secondTextView.setText(activity.getResources().getText(R.string.Listening));
            thirdTextView.setText(activity.getResources().getText(R.string.Listen_1));
        }

    }

    private void setListeners(CompletionHandler completionHandler){
        // Taps map to codes: 1, 2 and 3 for the status rows, 4 for download and 5 for remove; the
        // dialog is dismissed before the handler runs.
        firstLayout.setOnClickListener(view -> {
            dialog.dismiss();
            completionHandler.onSuccess(1);
        });

        secondLayout.setOnClickListener(view -> {
            dialog.dismiss();
            completionHandler.onSuccess(2);
        });

        thirdLayout.setOnClickListener(view -> {
            dialog.dismiss();
            completionHandler.onSuccess(3);
        });

        downloadLayout.setOnClickListener(view -> {
            dialog.dismiss();
            completionHandler.onSuccess(4);
        });

        removeLayout.setOnClickListener(view -> {
            dialog.dismiss();
            completionHandler.onSuccess(5);
        });
    }


//endregion

    //region Interface

    public interface CompletionHandler {
        /**
         * result is the tap code from setListeners, always from 1 to 5.
         */
        void onSuccess(Integer result);
    }
//endregion

}

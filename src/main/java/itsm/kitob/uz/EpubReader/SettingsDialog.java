/*
 * Bottom-sheet reader settings panel. It reads the starting alignment, font size and font family
 * from its arguments, shows them, and reports each change to the host activity through
 * BottomSheetListener, which onAttach takes from the context before the view is built. Screen
 * brightness is read from the system setting and applied on seek bar release, both to the system
 * (when writing is allowed) and to the host window. The values sent are mode 1 to 3, alignment 1
 * or 2, font size as seek bar progress 0 to 4, and font family 1 to 4 from a picker.
 */
package itsm.kitob.uz.EpubReader;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import itsm.kitob.uz.R;
import itsm.kitob.uz.SupportingFiles.Constants;

import java.util.ArrayList;

public class SettingsDialog extends BottomSheetDialogFragment {
    private ContentResolver cResolver;
    private Window window;
    private BottomSheetListener listener;

    /**
     * Defaults used when arguments are missing. fontSize is on a 1 to 5 scale, while
     * fontSizeProgress is the seek bar's 0 to 4 position, and that is the value the listener
     * receives.
     */
    private int align = 1,fontSize=2,fontFamily=Constants.FONT_ANDADA,fontSizeProgress=2;
    private int brightness;
    private ArrayList<String> fontList=new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_settings,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // From API 23 on, writing system settings needs a grant from the user. Without it, the
        // system screen for this package opens, and the dialog goes on building underneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

        cResolver = getActivity().getContentResolver();
        window = getActivity().getWindow();
        // The font picker maps list index i to font value i+1, so this order has to follow the
        // font constants' numbering.
        fontList.add("Andada");
        fontList.add("Lato");
        fontList.add("Lora");
        fontList.add("Raleway");


        //get default values
        try {
            // Without arguments getArguments returns null and the exception is caught, so the
            // defaults above stay. A missing key makes Bundle.getInt return 0, which matches no
            // case in the switches below, so no initial state is shown for that setting.
            Bundle bundle=getArguments();
            align=bundle.getInt(Constants.ALIGN);
            fontSize=bundle.getInt(Constants.FONT_SIZE);
            fontFamily=bundle.getInt(Constants.FONT_FAMILY);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Button day = view.findViewById(R.id.day_mode);
        Button night = view.findViewById(R.id.night_mode);
        Button wine = view.findViewById(R.id.wine_mode);
        ImageButton closeBtn=view.findViewById(R.id.closeBtn);
        Button align_left=view.findViewById(R.id.align_left);
        Button align_center=view.findViewById(R.id.align_center);
        RelativeLayout popup_menu=view.findViewById(R.id.popup_menu);

        SeekBar light_level=view.findViewById(R.id.light_seekbar);
        SeekBar fontSizeSeekBar=view.findViewById(R.id.font_size_seekbar);
        TextView text_font=view.findViewById(R.id.text_font);

        // 0 to 255 is the range of the system brightness setting, and the window value is derived
        // from that range on release.
        light_level.setMax(255);
        light_level.setKeyProgressIncrement(1);

        try {
            // If the setting cannot be read, brightness stays 0 and the seek bar starts empty.
            brightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("Error", "Cannot access system brightness");
            e.printStackTrace();
        }

        light_level.setProgress(brightness);

        light_level.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Sets a floor of 20 so the screen never goes fully dark: progress 5 stores 20,
                // while progress 100 stores 100.
                if(progress <= 20)
                    brightness = 20;
                else
                    brightness = progress;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applied only on release, to the system setting where the user granted writing
                // it, and to this window. For example, 128 becomes a window brightness of
                // 128/255 ≈ 0.50.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(getContext())) {
                    Settings.System.putInt(cResolver,
                            Settings.System.SCREEN_BRIGHTNESS, brightness);
                }
                WindowManager.LayoutParams layoutpars = window.getAttributes();
                layoutpars.screenBrightness = brightness / (float)255;
                window.setAttributes(layoutpars);
            }
        });

        // Turns the stored 1 to 5 size into seek bar progress 0 to 4, for example 3 becomes 2. Any
        // other value leaves the bar where the layout put it.
        switch (fontSize){
            case 1:
               fontSizeSeekBar.setProgress(0);
                break;
            case 2:
                fontSizeSeekBar.setProgress(1);
                break;
            case 3:
                fontSizeSeekBar.setProgress(2);
                break;
            case 4:
                fontSizeSeekBar.setProgress(3);
                break;
            case 5:
                fontSizeSeekBar.setProgress(4);
                break;
        }
        switch (fontFamily){
            case Constants.FONT_ANDADA:
                text_font.setText("Andada");
                break;
            case Constants.FONT_LATO:
                text_font.setText("Lato");
                break;
            case Constants.FONT_LORA:
                text_font.setText("Lora");
                break;
            case Constants.FONT_RALEWAY:
                text_font.setText("Raleway");
                break;
        }
        // Only 1 (left) and 2 (center) highlight a button. Any other value keeps the backgrounds
        // from the layout.
        switch (align){
            case 1:
                align_left.setBackgroundResource(R.drawable.ic_align_left_green);
                align_center.setBackgroundResource(R.drawable.ic_align_center);
                break;
            case 2:
                align_center.setBackgroundResource(R.drawable.ic_align_center_green);
                align_left.setBackgroundResource(R.drawable.ic_align_left);
                break;
        }
        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Tracked on every move but reported only on release, so dragging sends a single
                // update.
                fontSizeProgress=progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.fontSize(fontSizeProgress);
            }
        });


        // Each mode button reports a fixed code: day sends 1, night sends 2 and wine sends 3.
        day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.mode(1);
            }
        });
        night.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.mode(2);
            }
        });
        wine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.mode(3);
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The two alignment buttons swap highlights so that only one of them is green, and then
        // the choice is reported.
        align_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                align_center.setBackgroundResource(R.drawable.ic_align_center);
                align_left.setBackgroundResource(R.drawable.ic_align_left_green);
                listener.align(1);
            }
        });
        align_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                align_center.setBackgroundResource(R.drawable.ic_align_center_green);
                align_left.setBackgroundResource(R.drawable.ic_align_left);
                listener.align(2);
            }
        });

        popup_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Выберите фонт");
                // Preselects entry fontFamily-1, so a fontFamily of 3 checks "Lora". Picking index
                // 1 stores and reports 2, and closes the picker.
                builder.setSingleChoiceItems(fontList.toArray(new String[0]), fontFamily-1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        text_font.setText(fontList.get(which));
                        fontFamily=which+1;
                        listener.font(fontFamily);
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }
    /**
     * The host activity must implement this interface, because onAttach takes the listener only
     * from the attaching context.
     */
    public interface BottomSheetListener{
        void light(int brightness);
        void mode(int mode);
        void align(int align);
        void fontSize(int fontSize);
        void font(int fontFamily);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement BottomSheetListener, the cast throws, the exception
            // is printed, and listener stays null.
            listener= (BottomSheetListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

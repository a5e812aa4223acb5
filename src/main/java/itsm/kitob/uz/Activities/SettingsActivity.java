/*
 * Settings screen with links to the About and HelpRating screens and a button that reports and
 * frees the space used by the app's external files directory. folderSize measures the directory
 * recursively, and getFileSize formats the result. Clearing deletes the directory tree through
 * trimCache and deleteDir, then marks each favourite returned by getFavorites(true,0,false) as not
 * downloaded.
 */
package itsm.kitob.uz.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import itsm.kitob.uz.R;
import itsm.kitob.uz.Realm.KFavorite;
import itsm.kitob.uz.Realm.RealmHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        showBackButton(true);

        RelativeLayout help_layout = findViewById(R.id.help_layout);
        RelativeLayout feedback_layout = findViewById(R.id.feedback_layout);
        Button clear_btn = findViewById(R.id.clear_btn);
        TextView version = findViewById(R.id.version);
        version.setText("1.0 Versiyasi");
        try {
            // An empty directory disables and dims the button; otherwise the folder is measured
            // again to build the label.
            if (folderSize(getExternalFilesDir(null)) == 0) {
                clear_btn.setText("Joyni bo'shatish ".concat("(0.0 KB)"));
                clear_btn.setEnabled(false);
                clear_btn.setAlpha(0.5f);
            } else {
                clear_btn.setText("Joyni bo'shatish ".concat("(" + getFileSize(folderSize(getExternalFilesDir(null))) + ")"));
                clear_btn.setAlpha(1f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        help_layout.setOnClickListener(v -> {
            Intent intent = new Intent(SettingsActivity.this, AboutActivity.class);
            startActivity(intent);
        });


        feedback_layout.setOnClickListener(v -> {
            startActivity(new Intent(SettingsActivity.this, HelpRatingActivity.class));
        });

        // After clearing, the label is reset without measuring again, and the Realm download flags
        // are cleared so the records match the emptied storage.
        clear_btn.setOnClickListener(v -> {

            trimCache(SettingsActivity.this);
            clear_btn.setText("Joyni bo'shatish ".concat("(0.0 KB)"));
            clear_btn.setEnabled(false);
            clear_btn.setAlpha(0.5f);
            ArrayList<Object> downloadedBooks = RealmHelper.getInstance().getFavorites(true,0,false);
            for (int i = 0; i < downloadedBooks.size(); i++) {
                KFavorite favorite = (KFavorite) downloadedBooks.get(i);
                RealmHelper.getInstance().setDownloadStatus(favorite.getBookId(),false);
            }
        });
    }

    /**
     * Adds the lengths of plain files and recurses into subdirectories, so the result is the total
     * of the whole tree.
     */
    public static long folderSize(File directory) {
        File[] files = directory.listFiles();
        long length = 0;
        for (File file : files) {
            if (file.isFile())
                length += file.length();
            else
                length += folderSize(file);
        }
        return length;
    }

    public static void trimCache(Context context) {
        try {
            File dir = context.getExternalFilesDir(null);
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Works depth first, deleting children before their parent, because File.delete does not
     * remove a non-empty directory. It returns false at the first failure, and the directory
     * passed in is deleted too.
     */
    public static boolean deleteDir(File dir) {

        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * digitGroups is the whole number of times 1024 divides into size; for example 1,572,864 bytes
     * gives log10 6.197 divided by 3.010, about 2.06, so 2, and 1572864 / 1048576 prints "1.5 MB".
     * A size of zero or below returns "0 MB".
     */
    public static String getFileSize(long size) {
        if (size <= 0)
            return "0 MB";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
}

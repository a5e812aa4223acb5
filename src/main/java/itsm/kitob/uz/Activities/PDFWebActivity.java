/*
 * Opens the PDF whose path comes in the "file" extra read-only and shows its pages in a vertical
 * RecyclerView built in code, titled with the "bookName" extra. The file descriptor goes to a
 * PDFPageAdapter, which is kept in a field so that onDestroy can close it. If opening the file
 * throws IOException, the list is left with no adapter.
 */
package itsm.kitob.uz.Activities;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.RecyclerView;

import itsm.kitob.uz.Adapters.PDFPageAdapter;

import java.io.File;
import java.io.IOException;

/**
 * Shows the downloaded PDF named by the "file" extra, one page a row, with "bookName" as title.
 */
public class PDFWebActivity extends BaseActivity {

    private PDFPageAdapter pdfPageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView pagesRecyclerView = new RecyclerView(this);
        pagesRecyclerView.setLayoutManager(getVerticalLayoutManager());
        setContentView(pagesRecyclerView);
        showBackButton(true);
        setActionBarTitle(getIntent().getStringExtra("bookName"), false);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        try {
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(
                    new File(getIntent().getStringExtra("file")), ParcelFileDescriptor.MODE_READ_ONLY);
            // The screen's height and width in pixels go to the adapter in that order, together
            // with the open descriptor.
            pdfPageAdapter = new PDFPageAdapter(getLayoutInflater(), descriptor, metrics.heightPixels, metrics.widthPixels);
            pagesRecyclerView.setAdapter(pdfPageAdapter);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The field is null when opening the file failed in onCreate, so there is nothing to close
        // then.
        if (pdfPageAdapter != null) {
            pdfPageAdapter.close();
        }
        super.onDestroy();
    }
}

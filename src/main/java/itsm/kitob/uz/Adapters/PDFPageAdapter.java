/*
 * Shows each page of a PDF as one zoomable row by rendering the page into a bitmap of the fixed
 * width and height passed to the constructor. The PdfRenderer is opened from the descriptor only
 * on Lollipop and later. There getItemCount returns the page count; on older systems it returns 0,
 * so no page is ever bound. close releases the renderer once the list is no longer needed.
 */
package itsm.kitob.uz.Adapters;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import itsm.kitob.uz.R;

import java.io.IOException;

public class PDFPageAdapter extends
        RecyclerView.Adapter<PDFPageAdapter.PageController> {
    private final LayoutInflater inflater;
    private PdfRenderer renderer;
    private int height, width;

    public PDFPageAdapter(LayoutInflater inflater, ParcelFileDescriptor descriptor, int height, int width) throws IOException {
        this.inflater = inflater;
        this.height = height;
        this.width = width;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            renderer = new PdfRenderer(descriptor);
        }
    }

    @Override
    public PDFPageAdapter.PageController onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
        return new PageController(inflater.inflate(R.layout.page, parent,
                false));
    }

    @Override
    public void onBindViewHolder(PDFPageAdapter.PageController page, int position) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // PdfRenderer allows only one open page at a time, so each page is closed right after
            // rendering, before the next bind opens another.
            PdfRenderer.Page pg = renderer.openPage(position);
            page.setPage(pg);
            pg.close();
        }
    }

    @Override
    public int getItemCount() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return (renderer.getPageCount());
        }
        else {
            return (0);
        }
    }

    public void close() {
        renderer.close();
    }


    class PageController extends RecyclerView.ViewHolder {
        private final SubsamplingScaleImageView iv;
        /**
         * Created on the holder's first bind and reused for every page that holder shows, so
         * scrolling does not allocate a new bitmap for each page.
         */
        private Bitmap bitmap;

        PageController(View row) {
            super(row);
            iv = row.findViewById(R.id.page);
        }

        void setPage(PdfRenderer.Page p) {
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            // Cleared to white first so that the page rendered last into this reused bitmap does
            // not show through transparent parts of the new page.
            bitmap.eraseColor(Color.WHITE);
            p.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

            // Zoom and pan are reset so a new page does not open at the scale left over from the
            // previous one.
            iv.resetScaleAndCenter();
            iv.setImage(ImageSource.cachedBitmap(bitmap));
        }
    }
}

/*
 * A stand-in for the host's PDF renderer, android.graphics.pdf.PdfRenderer and its Page, whose
 * native PDF library Robolectric, the app's host here, lacks. robolectric.properties loads it for
 * the tests and the start command. It reads the opened file itself: every page object
 * (/Type /Page) is a page, as large as its /MediaBox, or its parents', gives; render paints the
 * page plain white into the bitmap it is given. Only the members PDFPageAdapter calls.
 */
package shadows;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL);
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern PARENT = Pattern.compile("/Parent\\s+(\\d+)\\s+\\d+\\s+R");
    private static final String NUMBER = "\\s*([-+]?[\\d.]+)";
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[" + NUMBER + NUMBER + NUMBER + NUMBER + "\\s*\\]");

    @RealObject
    private PdfRenderer realRenderer;
    private ParcelFileDescriptor input;
    /** Width and height in points of each page, in the file's order. */
    private final List<int[]> pageSizes = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        this.input = input;
        String text = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> objects = new LinkedHashMap<>();
        Matcher object = OBJECT.matcher(text);
        while (object.find()) {
            objects.put(object.group(1), object.group(2));
        }
        for (String body : objects.values()) {
            if (PAGE.matcher(body).find()) {
                pageSizes.add(mediaBox(objects, body));
            }
        }
    }

    /** The page's media box, inherited from the page tree when the page has none. */
    private static int[] mediaBox(Map<String, String> objects, String node) {
        for (int depth = 0; node != null && depth <= objects.size(); depth++) {
            Matcher box = MEDIA_BOX.matcher(node);
            if (box.find()) {
                return new int[]{
                        (int) Math.round(Double.parseDouble(box.group(3)) - Double.parseDouble(box.group(1))),
                        (int) Math.round(Double.parseDouble(box.group(4)) - Double.parseDouble(box.group(2)))};
            }
            Matcher parent = PARENT.matcher(node);
            node = parent.find() ? objects.get(parent.group(1)) : null;
        }
        throw new IllegalArgumentException("a page without a media box");
    }

    @Implementation
    protected int getPageCount() {
        return pageSizes.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        @RealObject
        private PdfRenderer.Page realPage;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            int[] size = ((ShadowPdfRenderer) Shadow.extract(renderer)).pageSizes.get(index);
            ReflectionHelpers.setField(realPage, "mIndex", index);
            ReflectionHelpers.setField(realPage, "mWidth", size[0]);
            ReflectionHelpers.setField(realPage, "mHeight", size[1]);
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            destination.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close() {
        }
    }
}

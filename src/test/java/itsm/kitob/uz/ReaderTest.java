/*
 * Exercises the EPUB reader and the PDF screen from a book's detail page: "read" downloads the
 * file and then starts the right screen. The reader gets page counts from its page script through
 * onJsAlert, so tests feed them with alert, one value per chapter load in the order the reader
 * asks. They then check the "pages left | page of total" labels and the stored percentage. page
 * returns the last HTML loaded, whose root class list carries font, night mode, size and
 * alignment. ContentActivity's chapter and bookmark tabs are reached through tab, and pdfPages
 * counts PDFWebActivity's rows for an intent.
 */
package itsm.kitob.uz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import itsm.kitob.uz.Activities.DetailBooksActivity;
import itsm.kitob.uz.Activities.PDFWebActivity;
import itsm.kitob.uz.EpubReader.Activities.ContentActivity;
import itsm.kitob.uz.EpubReader.Activities.ReaderActivity;
import itsm.kitob.uz.EpubReader.SettingsDialog;
import itsm.kitob.uz.Realm.RealmHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reading an EPUB in ReaderActivity and opening a PDF. */
public class ReaderTest extends AppFlow {

    /** Taps "read" and opens the screen it starts once the file is on disk. */
    private static <T extends android.app.Activity> T read(DetailBooksActivity page, Class<T> screen) {
        page.findViewById(R.id.rl_button).performClick();
        // peekNextStartedActivity waits without taking the intent, so next can still take it once
        // the download has started the screen.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        return next(page, screen);
    }

    /** The page counts the web engine's script reports, one alert per chapter load. */
    private static void alert(ReaderActivity reader, int... pageCounts) {
        WebView web = reader.findViewById(R.id.web_view);
        for (int pages : pageCounts) {
            // Each value stands for one chapter load reporting its page count as the alert
            // message. The JsResult given here does nothing when confirmed.
            shadowOf(web).getWebChromeClient().onJsAlert(web, "", String.valueOf(pages), new JsResult(r -> { }));
        }
    }

    private static String page(ReaderActivity reader) {
        WebView web = reader.findViewById(R.id.web_view);
        // The data of the last loadDataWithBaseURL call is the chapter HTML the reader most
        // recently showed.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static String labels(ReaderActivity reader) {
        return text(reader, R.id.text_1) + " | " + text(reader, R.id.text_2);
    }

    private static ListView tab(ContentActivity content, int tab) {
        content.findViewById(tab).performClick();
        // The selected tab adds its list under parent, so the wait polls until parent has a child.
        waitFor(() -> content.findViewById(R.id.parent) != null && ((ViewGroup) content.findViewById(R.id.parent)).getChildCount() > 0);
        ListView list = (ListView) ((ViewGroup) content.findViewById(R.id.parent)).getChildAt(0);
        // Measuring and laying out the list creates its row views, so getChildAt returns a real
        // row for performItemClick.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void readDownloadsTheEpubShowsItsChaptersAndResumesAtTheSavedPage() {
        DetailBooksActivity page = openBook("1", "epub");
        ReaderActivity reader = read(page, ReaderActivity.class);
        File file = new File(page.getExternalFilesDir(null), "book-1.epub");
        assertTrue(file.exists());
        // The downloaded file's absolute path is stored under "path" in shared_prefs, and
        // bookmarks are later looked up by that same key.
        assertEquals(file.getAbsolutePath(), page.getSharedPreferences("shared_prefs", 0).getString("path", ""));
        assertTrue(RealmHelper.getInstance().getFavoriteBook("1").getDownload());
        assertEquals(page.getString(R.string.ReadingContinue), text(page, R.id.rl_button));

        // The first chapter loads with the default classes: andada font, size two and left
        // alignment.
        assertTrue(page(reader).contains("<html class=\"andada textSizeTwo leftAlign\""));
        assertTrue(page(reader).contains("<h1>Birinchi bob. Bahor</h1>"));
        // Three measuring loads (3 + 2 + 4 = 9 pages) leave chapter one in place. The next alert
        // is its display load, giving page 1 of 9 with 8 left.
        alert(reader, 3, 2, 4);
        assertTrue(page(reader).contains("<h1>Birinchi bob. Bahor</h1>"));
        alert(reader, 3);
        assertEquals("8 sahifa qoldi | 1 bet 9 betdan", labels(reader));
        assertEquals("0%", RealmHelper.getInstance().getFavoriteBook("1").getPercentage());
        // Two right taps reach page 3. The percentage is (3 − 1) / 9 = 22.2%, stored as 22%,
        // matching 0% on page 1.
        reader.rightLayout(null);
        reader.rightLayout(null);
        assertEquals("6 sahifa qoldi | 3 bet 9 betdan", labels(reader));
        assertEquals("22%", RealmHelper.getInstance().getFavoriteBook("1").getPercentage());
        reader.finish();

        // the file is on disk: the reader opens at once, at the saved page, without measuring again
        page.findViewById(R.id.rl_button).performClick();
        ReaderActivity again = next(page, ReaderActivity.class);
        assertTrue(page(again).contains("<h1>Birinchi bob. Bahor</h1>"));
        // Only the display load is alerted here, and page 3 of 9 comes back from the saved state.
        alert(again, 3);
        assertEquals("6 sahifa qoldi | 3 bet 9 betdan", labels(again));
    }

    @Test
    public void bookmarksAndContentsLeadBackIntoTheReader() {
        DetailBooksActivity page = openBook("1", "epub");
        ReaderActivity reader = read(page, ReaderActivity.class);
        // Three measuring loads, then chapter one's display load. One right tap then puts the
        // reader on page 2.
        alert(reader, 3, 2, 4, 3);
        reader.rightLayout(null);
        View bookmark = reader.findViewById(R.id.bookmarks);
        // Three taps toggle add, remove, add, and the background switches between ic_bookmark and
        // ic_bookmark_border, so one bookmark stays on page 2.
        bookmark.performClick();
        assertEquals(R.drawable.ic_bookmark, shadowOf(bookmark.getBackground()).getCreatedFromResId());
        bookmark.performClick();
        assertEquals(R.drawable.ic_bookmark_border, shadowOf(bookmark.getBackground()).getCreatedFromResId());
        bookmark.performClick();

        reader.findViewById(R.id.contents).performClick();
        ContentActivity content = next(reader, ContentActivity.class);
        // The bookmark tab's label shows the count of kept bookmarks, here 1.
        assertEquals("Xatcho'p  (1)", text(content, R.id.text_2));
        ListView chapters = tab(content, R.id.rl_1);
        assertEquals(3, chapters.getCount());
        assertEquals("Uchinchi bob. Kuz", chapters.getItemAtPosition(2));
        // Chapter one, where the reader is, is the checked row.
        assertEquals(0, chapters.getCheckedItemPosition());
        // Picking chapter three finishes ContentActivity and starts a reader there. Chapters of 3
        // and 2 pages come before it, so it opens at page 6 of 9 with 3 left.
        chapters.performItemClick(chapters.getChildAt(2), 2, 2);
        assertTrue(content.isFinishing());
        reader = next(content, ReaderActivity.class);
        assertTrue(page(reader).contains("<h1>Uchinchi bob. Kuz</h1>"));
        alert(reader, 4);
        assertEquals("3 sahifa qoldi | 6 bet 9 betdan", labels(reader));

        reader.findViewById(R.id.contents).performClick();
        content = next(reader, ContentActivity.class);
        // Back in contents, chapter three at index 2 is now the checked row.
        assertEquals(2, tab(content, R.id.rl_1).getCheckedItemPosition());
        ListView bookmarks = tab(content, R.id.rl_2);
        assertEquals(1, bookmarks.getCount());
        // A bookmark row's text begins with its chapter title followed by a newline.
        assertTrue(((String) bookmarks.getItemAtPosition(0)).startsWith("Birinchi bob. Bahor\n"));
        // Opening the bookmark returns to page 2 of chapter one, and the icon shows filled because
        // that page is bookmarked.
        bookmarks.performItemClick(bookmarks.getChildAt(0), 0, 0);
        reader = next(content, ReaderActivity.class);
        assertTrue(page(reader).contains("<h1>Birinchi bob. Bahor</h1>"));
        alert(reader, 3);
        assertEquals("7 sahifa qoldi | 2 bet 9 betdan", labels(reader));
        assertEquals(R.drawable.ic_bookmark, shadowOf(reader.findViewById(R.id.bookmarks).getBackground()).getCreatedFromResId());

        // a long tap removes the bookmark and the tab's count follows
        reader.findViewById(R.id.contents).performClick();
        content = next(reader, ContentActivity.class);
        bookmarks = tab(content, R.id.rl_2);
        bookmarks.getOnItemLongClickListener().onItemLongClick(bookmarks, bookmarks.getChildAt(0), 0, 0);
        assertEquals(0, bookmarks.getCount());
        assertEquals("Xatcho'p  (0)", text(content, R.id.text_2));
    }

    @Test
    public void settingsReloadTheChapterWithTheirClassesAndAreKept() {
        DetailBooksActivity page = openBook("1", "epub");
        ReaderActivity reader = read(page, ReaderActivity.class);
        alert(reader, 3, 2, 4, 3);
        // turning past a chapter's last page opens the next chapter
        for (int i = 0; i < 3; i++) {
            reader.rightLayout(null);
        }
        // From page 1 of a 3-page chapter, the third tap passes its end and loads chapter two.
        // That load then needs its own alert of 2 pages.
        assertTrue(page(reader).contains("<h1>Ikkinchi bob. Yoz</h1>"));
        alert(reader, 2);
        for (int i = 0; i < 2; i++) {
            reader.rightLayout(null);
        }
        // Two more taps pass chapter two's last page, so chapter three opens at page 6.
        alert(reader, 4);
        assertEquals("3 sahifa qoldi | 6 bet 9 betdan", labels(reader));

        reader.findViewById(R.id.settings).performClick();
        // The settings button shows SettingsDialog as a fragment tagged BottomDialog, and its view
        // holds the controls used below.
        waitFor(() -> reader.getSupportFragmentManager().findFragmentByTag("BottomDialog") != null);
        View sheet = ((SettingsDialog) reader.getSupportFragmentManager().findFragmentByTag("BottomDialog")).getView();
        // Night mode adds nightMode to the root classes and reloads the current chapter. One alert
        // restores the same position without measuring again.
        sheet.findViewById(R.id.night_mode).performClick();
        assertTrue(page(reader).contains("<html class=\"andada nightMode textSizeTwo leftAlign\""));
        alert(reader, 4);
        assertEquals("3 sahifa qoldi | 6 bet 9 betdan", labels(reader));

        // alignment, font and size measure every chapter again and come back to the same place
        sheet.findViewById(R.id.align_center).performClick();
        // Page 8 of 12 fits chapters of 4, 3 and 5 pages, the second to fourth values: chapter
        // three starts at 4 + 3 + 1 = 8, leaving 12 − 8 = 4.
        alert(reader, 5, 4, 3, 5, 5);
        assertTrue(page(reader).contains("<h1>Uchinchi bob. Kuz</h1>"));
        assertTrue(page(reader).contains("class=\"andada nightMode textSizeTwo centerAlign\""));
        assertEquals("4 sahifa qoldi | 8 bet 12 betdan", labels(reader));
        sheet.findViewById(R.id.popup_menu).performClick();
        // The font button opens an AlertDialog list in which Lora is at index 2, and picking it
        // updates the sheet's font label.
        AlertDialog fonts = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Lora", fonts.getListView().getItemAtPosition(2));
        fonts.getListView().performItemClick(null, 2, 2);
        assertEquals("Lora", text(sheet, R.id.text_font));
        alert(reader, 4, 3, 4, 5, 5);
        assertTrue(page(reader).contains("class=\"lora nightMode textSizeTwo centerAlign\""));
        SeekBar size = sheet.findViewById(R.id.font_size_seekbar);
        // The listener's onStopTrackingTouch is called by hand after progress is set to 3, which
        // gives the textSizeFour class.
        size.setProgress(3);
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        alert(reader, 6, 5, 7, 7, 7);
        assertTrue(page(reader).contains("class=\"lora nightMode textSizeFour centerAlign\""));
        // With 5 and 7 pages before chapter three, it starts at 5 + 7 + 1 = 13 of 19, leaving 6.
        assertEquals("6 sahifa qoldi | 13 bet 19 betdan", labels(reader));
        reader.finish();

        page.findViewById(R.id.rl_button).performClick();
        // A new reader opens with the chosen classes and on chapter three, so both are kept past
        // the first reader.
        ReaderActivity again = next(page, ReaderActivity.class);
        assertTrue(page(again).contains("<html class=\"lora nightMode textSizeFour centerAlign\""));
        assertTrue(page(again).contains("<h1>Uchinchi bob. Kuz</h1>"));
    }

    @Test
    public void aChapterOfAFewWordsTakesABookmark() throws Exception {
        DetailBooksActivity page = openBook("1", "epub");
        // the book's file is already on disk: one chapter, "Kuz", whose text is shorter than a title
        Book book = new Book();
        // A one-section EPUB is written under the name a download would use, so the "read" tap
        // starts the reader without fetching.
        book.addSection("Kuz", new Resource("<html><head></head><body><h1>Kuz</h1></body></html>".getBytes("UTF-8"), "kuz.xhtml"));
        try (FileOutputStream out = new FileOutputStream(new File(page.getExternalFilesDir(null), "book-1.epub"))) {
            new EpubWriter().write(book, out);
        }
        page.findViewById(R.id.rl_button).performClick();
        ReaderActivity reader = next(page, ReaderActivity.class);
        // One measuring alert and one display alert, each of one page, give page 1 of 1 with 0
        // left.
        alert(reader, 1, 1);
        assertEquals("0 sahifa qoldi | 1 bet 1 betdan", labels(reader));
        View bookmark = reader.findViewById(R.id.bookmarks);
        bookmark.performClick();
        assertEquals(R.drawable.ic_bookmark, shadowOf(bookmark.getBackground()).getCreatedFromResId());
        // The bookmark is stored under the saved file path, with the section title as its chapter.
        assertEquals("Kuz", RealmHelper.getInstance().getBookmarks(page.getSharedPreferences("shared_prefs", 0).getString("path", "")).get(0).getChapter());
    }

    /** The rows PDFWebActivity shows for the intent, each bound to its page; then the screen is left, as Back does. */
    private static int pdfPages(Intent intent) {
        // setup runs the activity up to resumed. The first child of the content root is the page
        // list.
        ActivityController<PDFWebActivity> controller = Robolectric.buildActivity(PDFWebActivity.class, intent).setup();
        RecyclerView pages = (RecyclerView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        int count = pages.getAdapter().getItemCount();
        // row(pages, 0) binds the first row, so a page is actually rendered before the count is
        // returned.
        row(pages, 0);
        controller.pause().stop().destroy();
        return count;
    }

    @Test
    public void readOnAPdfDownloadsItAndShowsOneRowAPageOnlyWithNetwork() throws Exception {
        DetailBooksActivity page = openBook("8", "epub");
        ConnectivityManager network = page.getSystemService(ConnectivityManager.class);
        // The current network info is kept so it can be put back after a null active network
        // stands for being offline.
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        page.findViewById(R.id.rl_button).performClick();
        // Offline, "read" only shows a toast, and no PDF is written.
        assertEquals("Internet ulanmagan", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(page.getExternalFilesDir(null), "book-8.pdf").exists());

        shadowOf(network).setActiveNetworkInfo(online);
        page.findViewById(R.id.rl_button).performClick();
        // Book 8, though opened with type epub, starts PDFWebActivity with its name in bookName
        // and the downloaded path in file.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent pdf = shadowOf(page).getNextStartedActivity();
        assertEquals(PDFWebActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("Samarqand tarixi", pdf.getStringExtra("bookName"));
        File file = new File(pdf.getStringExtra("file"));
        assertEquals(new File(page.getExternalFilesDir(null), "book-8.pdf"), file);
        // ISO-8859-1 maps each byte to one char, so the %PDF header check works on binary content.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF"));
        assertEquals(page.getString(R.string.ReadingContinue), text(page, R.id.rl_button));
        // one row a page: the book's three chapters, then another PDF of five pages
        assertEquals(3, pdfPages(pdf));
        // A PDF with a Pages node of Count 5 and five Page objects, numbered 2 to 6, that point
        // back to it.
        StringBuilder five = new StringBuilder("%PDF-1.4\n1 0 obj\n<< /Type /Pages /MediaBox [0 0 300 400] /Count 5 >>\nendobj\n");
        for (int i = 2; i <= 6; i++) {
            five.append(i).append(" 0 obj\n<< /Type /Page /Parent 1 0 R >>\nendobj\n");
        }
        Files.write(file.toPath(), five.toString().getBytes("ISO-8859-1"));
        // Rewriting the same file and opening the same intent again shows that the row count
        // follows the file's page count.
        assertEquals(5, pdfPages(pdf));

        shadowOf(network).setActiveNetworkInfo(null);
        // With the file on disk, "read" while offline still starts the screen, and the book stays
        // marked as downloaded.
        page.findViewById(R.id.rl_button).performClick();
        assertNotNull(shadowOf(page).getNextStartedActivity());
        assertTrue(RealmHelper.getInstance().getFavoriteBook("8").getDownload());
    }
}

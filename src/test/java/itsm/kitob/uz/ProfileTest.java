/*
 * Drives the Profile tab, Settings, Help and the support form through Robolectric. Most tests
 * first build state on book detail pages: favourite adds a book and can pick a status in the
 * dialog, and download taps "read" and waits for both the file and its Realm record. openProfile
 * then switches the bottom navigation to the profile tab, and the tests compare its counters,
 * lists and started intents with that state. The feedback tests read the requests the test server
 * received under "feedbacks" and count them before sending, so earlier requests don't affect the
 * check.
 */
package itsm.kitob.uz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static itsm.kitob.uz.Activities.SettingsActivity.getFileSize;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import itsm.kitob.uz.Activities.AboutActivity;
import itsm.kitob.uz.Activities.DetailBooksActivity;
import itsm.kitob.uz.Activities.HelpRatingActivity;
import itsm.kitob.uz.Activities.MainTabbarActivity;
import itsm.kitob.uz.Activities.ResultActivity;
import itsm.kitob.uz.Activities.SettingsActivity;
import itsm.kitob.uz.Fragments.ProfileFragment;
import itsm.kitob.uz.Realm.RealmHelper;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Profile tab, Settings with Help, and support feedback. */
public class ProfileTest extends AppFlow {

    /** "+" on the book page, then the status row (0: none, 1 to 3: the dialog's rows). */
    private static DetailBooksActivity favourite(String id, String type, int status) {
        // The first tap on "+" adds the book with no status. The second tap on the same button
        // opens the status dialog, whose rows are looked up on the latest dialog.
        DetailBooksActivity page = openBook(id, type);
        page.findViewById(R.id.add_btn).performClick();
        // status 0 stops after the add. Statuses 1 to 3 index the rows from zero, so status 3
        // clicks rows[2], which is third_layout.
        if (status > 0) {
            page.findViewById(R.id.add_btn).performClick();
            int[] rows = {R.id.first_layout, R.id.second_layout, R.id.third_layout};
            ShadowDialog.getLatestDialog().findViewById(rows[status - 1]).performClick();
        }
        return page;
    }

    /** "read" on an e-book page: the file downloads into the app's files folder. */
    private static void download(DetailBooksActivity page, String file) {
        page.findViewById(R.id.rl_button).performClick();
        // getExternalFilesDir(null) is the app's external files root, and the caller's name, such
        // as book-1.epub, must match the name the app saves under.
        File downloaded = new File(page.getExternalFilesDir(null), file);
        // Waiting on both the file and the Realm list means later offline counts include the
        // download. The second check passes when any downloaded book exists, not only this one.
        waitFor(() -> downloaded.exists() && RealmHelper.getInstance().getDownloadedBooks().size() > 0);
    }

    private static MainTabbarActivity openProfile(MainTabbarActivity tabs) {
        // basket_icon selects the profile tab, and the wait ends once its favourites list has been
        // inflated.
        tabs.navigation.setSelectedItemId(R.id.basket_icon);
        waitFor(() -> tabs.findViewById(R.id.favorite_recyleView) != null);
        return tabs;
    }

    /** The want, reading and read counts. */
    private static String counts(Activity tabs) {
        // The three counters are joined with spaces. "1 1 1" means one book in each status list
        // for the kind currently selected, and picking the audiobook kind changes what they count.
        return text(tabs, R.id.fs_status_textview) + " " + text(tabs, R.id.sn_status_textview) + " "
                + text(tabs, R.id.th_status_textview);
    }

    @Test
    public void profileShowsTheFavouritesAndTheirLists() {
        MainTabbarActivity tabs = openTabs();
        // Book 1 is favourited without a status and downloaded, making it the one offline book.
        // Books 7 and 12 take statuses 1 and 3, 19 is an audiobook, and 4 is only opened, so it
        // never becomes a favourite.
        download(favourite("1", "epub", 0), "book-1.epub");
        RealmHelper.getInstance().updatePercentage("1", "43%"); // as the reader does on a page turn
        favourite("7", "epub", 1);
        favourite("12", "epub", 3);
        favourite("19", "audio", 0);
        openBook("4", "epub");

        openProfile(tabs);
        // The four favourites include the audiobook, so this total counts both kinds. The
        // all-books list later splits them into 3 books and 1 audiobook.
        assertEquals("4 kitob", text(tabs, R.id.books_count_tv));
        assertEquals("1", text(tabs, R.id.count_oflayn_textview));
        RecyclerView favourites = tabs.findViewById(R.id.favorite_recyleView);
        assertEquals(4, favourites.getAdapter().getItemCount());
        assertEquals("Togʻlar ortidagi qishloq", text(row(favourites, 0), R.id.book_name));
        // The percentage stored above appears on book 1's row, which is first. Row 3 holds
        // audiobook 19.
        assertEquals("43%", text(row(favourites, 0), R.id.percent));
        assertEquals("Ertaklar bogʻi", text(row(favourites, 3), R.id.book_name));
        // Book 7 counts as want and book 12 as read. Book 1 has no chosen status but, downloaded
        // and at 43%, counts as reading, which its row in the offline list confirms.
        assertEquals("1 1 1", counts(tabs));

        // Switching to audiobooks relabels the three rows and recounts them. Audiobook 19, added
        // without a status, falls in the middle list.
        tabs.findViewById(R.id.audioBook_text).performClick();
        assertEquals("Tinglamoqchiman", text(tabs, R.id.first_textview));
        assertEquals("Tinglanmoqda", text(tabs, R.id.second_textview));
        assertEquals("Tinglangan", text(tabs, R.id.third_textview));
        assertEquals("0 1 0", counts(tabs));

        // A status row opens a ResultActivity titled with that status name and holding only the
        // matching audiobook.
        tabs.findViewById(R.id.second_layout).performClick();
        ResultActivity listening = next(tabs, ResultActivity.class);
        loaded(listening, R.id.recyclerView);
        assertEquals("Tinglanmoqda", text(listening, R.id.result_tv));
        assertEquals("1 audiokitob", text(listening, R.id.books_count_tv));
        View row = row(listening.findViewById(R.id.recyclerView), 0);
        assertEquals("Ertaklar bogʻi", text(row, R.id.book_name));
        assertEquals("Tinglanmoqda", text(row, R.id.status_book));
        // A list row starts the book page and passes the id and type as the bookId and bookType
        // extras.
        row.performClick();
        Intent book = shadowOf(listening).getNextStartedActivity();
        assertEquals("19", book.getStringExtra("bookId"));
        assertEquals("audio", book.getStringExtra("bookType"));

        // The offline list holds only downloaded books, here book 1 with the reading status.
        tabs.findViewById(R.id.oflayn_layout).performClick();
        ResultActivity downloaded = next(tabs, ResultActivity.class);
        loaded(downloaded, R.id.recyclerView);
        assertEquals("Oflayn", text(downloaded, R.id.result_tv));
        assertEquals("1 kitob", text(downloaded, R.id.books_count_tv));
        assertEquals("O'qilmoqda", text(row(downloaded.findViewById(R.id.recyclerView), 0), R.id.status_book));

        // Tapping the total lists every favourite, with books and audiobooks counted apart. The
        // books come first here, so row 2 is book 12 (read) and the audiobook is row 3.
        tabs.findViewById(R.id.books_count_tv).performClick();
        ResultActivity all = next(tabs, ResultActivity.class);
        loaded(all, R.id.recyclerView);
        assertEquals("Mening Kitoblarim", text(all, R.id.result_tv));
        assertEquals("3 kitob", text(all, R.id.books_count_tv));
        assertEquals("1 audiokitob", text(all, R.id.audiobooks_count_tv));
        RecyclerView allList = all.findViewById(R.id.recyclerView);
        assertEquals("O'qilgan", text(row(allList, 2), R.id.status_book));
        assertEquals("Tinglanmoqda", text(row(allList, 3), R.id.status_book));

        // Row 1 of the profile list is book 7, and its tap starts the book page with id 7 and type
        // epub.
        row(favourites, 1).performClick();
        book = shadowOf(tabs).getNextStartedActivity();
        assertEquals("7", book.getStringExtra("bookId"));
        assertEquals("epub", book.getStringExtra("bookType"));

        // The settings menu item starts SettingsActivity. After one more wait, the fragment
        // container must still hold ProfileFragment rather than another tab.
        shadowOf(tabs).clickMenuItem(R.id.settings);
        next(tabs, SettingsActivity.class);
        waitFor(() -> true);
        assertTrue("the profile stays",
                tabs.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ProfileFragment);
    }

    @Test
    public void settingsClearTheDownloadsAndHelpShowsTheTopics() {
        MainTabbarActivity tabs = openTabs();
        // One downloaded epub of 2570 bytes is the only file, so the size shown is 2570 / 1024 =
        // 2.5 KB.
        download(favourite("1", "epub", 0), "book-1.epub");
        openProfile(tabs);
        shadowOf(tabs).clickMenuItem(R.id.settings);
        SettingsActivity settings = next(tabs, SettingsActivity.class);
        Button clear = settings.findViewById(R.id.clear_btn);
        assertEquals("Joyni bo'shatish (2.5 KB)", clear.getText().toString()); // book-1.epub, 2570 bytes
        assertTrue(clear.isEnabled());

        // Clearing deletes the file, resets the label to 0.0 KB and disables the button. The
        // profile's offline count, read again, drops to 0.
        clear.performClick();
        assertEquals("Joyni bo'shatish (0.0 KB)", clear.getText().toString());
        assertTrue(!clear.isEnabled());
        assertTrue(!new File(settings.getExternalFilesDir(null), "book-1.epub").exists());
        openProfile(tabs);
        assertEquals("0", text(tabs, R.id.count_oflayn_textview));

        // Help opens AboutActivity with three topics. Tapping a topic expands it by making its
        // descr_layout visible.
        settings.findViewById(R.id.help_layout).performClick();
        AboutActivity about = next(settings, AboutActivity.class);
        loaded(about, R.id.recyclerView);
        RecyclerView topics = about.findViewById(R.id.recyclerView);
        assertEquals(3, topics.getAdapter().getItemCount());
        assertEquals("Audiokitobni qanday tinglayman?", text(row(topics, 1), R.id.titleTextView));
        row(topics, 1).performClick();
        assertEquals(View.VISIBLE, row(topics, 1).findViewById(R.id.descr_layout).getVisibility());
        assertTrue(text(row(topics, 1), R.id.descriptionTextView).startsWith("Audiokitob sahifasida"));
    }

    @Test
    public void aRemovedFavouriteLeavesTheProfile() {
        MainTabbarActivity tabs = openTabs();
        // Book 19 is added and then taken out through the dialog's remove_layout. Audiobook 17
        // with status 3 is left as the only favourite.
        DetailBooksActivity page = favourite("19", "audio", 0);
        page.findViewById(R.id.add_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.remove_layout).performClick();
        favourite("17", "audio", 3);
        openProfile(tabs);
        // The total reads "1 kitob" although the one favourite is an audiobook. The book-kind
        // counters stay 0 0 0, and only the audio kind shows it under the third status.
        assertEquals("1 kitob", text(tabs, R.id.books_count_tv));
        assertEquals("0 0 0", counts(tabs));
        tabs.findViewById(R.id.audioBook_text).performClick();
        assertEquals("0 0 1", counts(tabs));
        tabs.findViewById(R.id.book_text).performClick();
        assertEquals("O'qimoqchiman", text(tabs, R.id.first_textview));
        assertEquals("0 0 0", counts(tabs));

        // With no books in the list, books_count_tv carries the audiobook count and the separate
        // audiobook counter is hidden.
        tabs.findViewById(R.id.books_count_tv).performClick();
        ResultActivity all = next(tabs, ResultActivity.class);
        loaded(all, R.id.recyclerView);
        assertEquals("1 audiokitob", text(all, R.id.books_count_tv));
        assertEquals(View.GONE, all.findViewById(R.id.audiobooks_count_tv).getVisibility());
        assertEquals("Buyuk ipak yoʻli", text(row(all.findViewById(R.id.recyclerView), 0), R.id.book_name));
        assertEquals("Tinglangan", text(row(all.findViewById(R.id.recyclerView), 0), R.id.status_book));
    }

    private static HelpRatingActivity support() {
        // Reaches the form the way a user does: the profile tab, the settings menu, then the
        // feedback row.
        MainTabbarActivity tabs = openProfile(openTabs());
        shadowOf(tabs).clickMenuItem(R.id.settings);
        SettingsActivity settings = next(tabs, SettingsActivity.class);
        settings.findViewById(R.id.feedback_layout).performClick();
        return next(settings, HelpRatingActivity.class);
    }

    @Test
    public void supportFeedbackSendsTheChosenThemeAndTheEnteredFields() {
        HelpRatingActivity support = support();
        assertEquals("Qo'llab-quvvatlash xizmati", text(support, R.id.st_search_tv));
        assertEquals(View.GONE, support.findViewById(R.id.rating_bar).getVisibility());

        // theme_layout opens an AlertDialog list of three themes. Picking index 1 shows "Taklif",
        // and the request below carries theme "2", one more than the index.
        support.findViewById(R.id.theme_layout).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView themes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(3, themes.getAdapter().getCount());
        assertEquals("Boshqa", themes.getAdapter().getItem(2));
        themes.performItemClick(null, 1, 1);
        assertEquals("Taklif", text(support, R.id.text_type));

        // The request count taken before sending lets the check pick this request out of any the
        // server already holds.
        int sent = server.received("feedbacks").size();
        ((EditText) support.findViewById(R.id.edit_text_name)).setText("Aziz");
        ((EditText) support.findViewById(R.id.edit_text_email)).setText("aziz@mail.example");
        ((EditText) support.findViewById(R.id.edit_text_message)).setText("Tungi rejim kerak");
        support.findViewById(R.id.send_review).performClick();
        waitFor(() -> server.received("feedbacks").size() > sent);
        Map<String, String> feedback = server.received("feedbacks").get(sent);
        assertEquals("2", feedback.get("feedbacks[theme]"));
        assertEquals("Aziz", feedback.get("feedbacks[name]"));
        assertEquals("aziz@mail.example", feedback.get("feedbacks[email]"));
        assertEquals("Tungi rejim kerak", feedback.get("feedbacks[message]"));
        // Advancing the main looper by 1500 ms runs delayed main-thread work before the toast and
        // the finishing state are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Murojaatingiz qabul qilindi"));
        assertTrue(support.isFinishing());
    }

    @Test
    public void feedbackNeedsNameEmailAndMessageAndANetwork() {
        HelpRatingActivity support = support();
        EditText name = support.findViewById(R.id.edit_text_name);
        EditText email = support.findViewById(R.id.edit_text_email);
        EditText message = support.findViewById(R.id.edit_text_message);
        int sent = server.received("feedbacks").size();
        support.findViewById(R.id.send_review).performClick();
        // The fields are checked in the order name, email, message, and each send marks the first
        // empty one. An email of only spaces counts as empty.
        assertEquals("To'ldirilmagan", String.valueOf(name.getError()));
        name.setText("Aziz");
        email.setText("  ");
        support.findViewById(R.id.send_review).performClick();
        assertEquals("To'ldirilmagan", String.valueOf(email.getError()));
        email.setText("aziz@mail.example");
        support.findViewById(R.id.send_review).performClick();
        assertEquals("To'ldirilmagan", String.valueOf(message.getError()));
        message.setText("Salom");
        // With every field filled but no active network, the send stops at a toast. The server's
        // count is unchanged and the form stays open.
        ConnectivityManager network = (ConnectivityManager) support.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        support.findViewById(R.id.send_review).performClick();
        assertEquals("Internet ulanmagan", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        assertEquals(sent, server.received("feedbacks").size());
        assertTrue(!support.isFinishing());
    }

    @Test
    public void feedbackTheServerRefusesKeepsTheFormOpen() {
        // api.root is pointed at a path under the test server that it doesn't serve, so the send
        // is refused. sendRefused then checks the form on that path.
        System.setProperty("api.root", server.url() + "nosuch/");
        sendRefused(support());
    }

    @Test
    public void settingsShowTheSpaceInItsUnit() {
        // The settings screen is built directly after launch(true), with nothing downloaded. The
        // space therefore reads 0.0 KB and the button is disabled.
        launch(true);
        Button clear = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.clear_btn);
        assertEquals("Joyni bo'shatish (0.0 KB)", clear.getText().toString());
        assertTrue(!clear.isEnabled());
        // Worked sizes: 0 gives "0 MB", and 1023 stays in bytes with a grouping comma. 1536 = 1.5
        // × 1024 gives 1.5 KB, 2 << 20 = 2,097,152 gives 2 MB, and 1L << 30 gives 1 GB.
        assertEquals("0 MB|1,023 B|1.5 KB|2 MB|1 GB", String.join("|", getFileSize(0), getFileSize(1023),
                getFileSize(1536), getFileSize(2 << 20), getFileSize(1L << 30)));
    }
}

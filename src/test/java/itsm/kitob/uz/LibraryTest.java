/*
 * Robolectric tests drive the Library tab of MainTabbarActivity, the category screen, the
 * sub-genre screen and a genre's book list against the test server. They check the counts and
 * genre rows shown, the extras each tap hands to the next screen, the type and order dialogs, and
 * that loading overlays go away after refused or unreadable answers. The local helpers read
 * adapter rows, single-choice dialogs and the visible count labels, and one test sends genre and
 * author models through a Parcel. Screens are reached either by taps followed by the inherited
 * next(), or built directly from an Intent with Robolectric.buildActivity.
 */
package itsm.kitob.uz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import itsm.kitob.uz.Activities.CategoryLibraryActivity;
import itsm.kitob.uz.Activities.DetailBooksActivity;
import itsm.kitob.uz.Activities.FilterGenresActivity;
import itsm.kitob.uz.Activities.MainTabbarActivity;
import itsm.kitob.uz.Activities.SCLibraryActivity;
import itsm.kitob.uz.Model.RestAuthorsModel;
import itsm.kitob.uz.Model.RestBooksModel;
import itsm.kitob.uz.Model.RestGenresModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Library tab, the category and sub-genre screens and a genre's books. */
public class LibraryTest extends AppFlow {

    /**
     * Reads the title of every adapter position through row(), so the list holds its full contents
     * in adapter order, including duplicate titles.
     */
    private static List<String> bookNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(row(list, i), R.id.book_name));
        }
        return names;
    }

    /** Picks an item of the single-choice dialog the click opened. */
    private static void choose(Activity screen, int layout, int item) {
        screen.findViewById(layout).performClick();
        // The cast expects the latest dialog to be an androidx AlertDialog; any other dialog type
        // throws ClassCastException.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicking a list item fires the dialog's choice handler, which is what re-filters or
        // re-sorts the list.
        shadowOf(choices).performItemClick(item);
    }

    /** The items of the single-choice dialog the click opened; it is closed again. */
    private static List<String> choices(Activity screen, int layout) {
        screen.findViewById(layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> items = new ArrayList<>();
        // Each item is read through the adapter by position, so items outside the visible part are
        // included too.
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            items.add(dialog.getListView().getItemAtPosition(i).toString());
        }
        // Closed so that a later getLatestDialog call does not return this dialog.
        dialog.dismiss();
        return items;
    }

    /** The count labels under the title that are visible, as [text], and the dot between, as ·. */
    private static String visibleCounts(Activity screen) {
        // Hidden views are skipped: both counts give "[8 kitob]·[3 audiokitob]", while only
        // e-books give "[5 kitob]" with no dot.
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.books_count_tv, R.id.circle_view, R.id.audiobooks_count_tv}) {
            View view = screen.findViewById(id);
            if (view.getVisibility() == View.VISIBLE) {
                shown.append(id == R.id.circle_view ? "·" : "[" + text(screen, id) + "]");
            }
        }
        return shown.toString();
    }

    @Test
    public void libraryTabShowsTheServersCountsAndGenres() {
        // The Library tab waits for its genre list before any check.
        MainTabbarActivity tabs = openTab(R.id.catalog_icon, R.id.genre_rv);
        assertEquals("16", text(tabs, R.id.books_count_tv));
        assertEquals("6", text(tabs, R.id.audioBooks_count_tv));
        RecyclerView genres = tabs.findViewById(R.id.genre_rv);
        assertEquals(5, genres.getAdapter().getItemCount());
        assertEquals("Badiiy adabiyot", text(row(genres, 0), R.id.genre_name_tv));
        // Each genre row shows both its e-book and its audiobook counts.
        assertEquals("8 kitob", text(row(genres, 0), R.id.ebook_count_tv));
        assertEquals("3 audiokitob", text(row(genres, 0), R.id.abook_count_tv));
    }

    @Test
    public void countsTheServerRefusesLeaveNoOverlay() {
        // Set before launch, so the counts request of the tab fails.
        System.setProperty("api.root", server.url() + "nosuch/");
        MainTabbarActivity tabs = next(launch(true), MainTabbarActivity.class);
        tabs.navigation.setSelectedItemId(R.id.catalog_icon);
        // After the failure, every loading dialog must be gone.
        waitFor(() -> dialogsShown() == 0);
    }

    @Test
    public void libraryTilesAndGenresLeadOn() {
        MainTabbarActivity tabs = openTab(R.id.catalog_icon, R.id.genre_rv);
        tabs.findViewById(R.id.first_rl).performClick();
        Intent category = shadowOf(tabs).getNextStartedActivity();
        assertEquals(CategoryLibraryActivity.class.getName(), category.getComponent().getClassName());
        // The e-book tile sends fromGenres 1 and the total e-book count.
        assertEquals(true, category.getBooleanExtra("isEpub", false));
        assertEquals(1, category.getIntExtra("fromGenres", 0));
        assertEquals("16", category.getStringExtra("count_ebook"));
        tabs.findViewById(R.id.second_rl).performClick();
        category = shadowOf(tabs).getNextStartedActivity();
        assertEquals(false, category.getBooleanExtra("isEpub", true));
        assertEquals(2, category.getIntExtra("fromGenres", 0));
        // The audio tile sends fromGenres 2, and the same count_ebook extra carries the audiobook
        // total of 6.
        assertEquals("6", category.getStringExtra("count_ebook"));

        RecyclerView genres = tabs.findViewById(R.id.genre_rv);
        // Clearing the queue makes the null check below see only what the fifth row started.
        shadowOf(tabs).clearNextStartedActivities();
        row(genres, 4).performClick();
        // The fifth genre shows a toast and starts nothing.
        assertEquals("Yaqin kunlarda ushbu bo'limda kitoblar paydo bo'ladi.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tabs).getNextStartedActivity());
        // Genre row 1 opens its book list directly, while row 0 opens a sub-genre screen listing 3
        // entries.
        row(genres, 1).performClick();
        FilterGenresActivity books = next(tabs, FilterGenresActivity.class);
        assertEquals("Tarix", text(books, R.id.st_tv));
        assertEquals("Barchasi", text(books, R.id.text_type));
        row(genres, 0).performClick();
        SCLibraryActivity sub = next(tabs, SCLibraryActivity.class);
        assertEquals("Badiiy adabiyot", text(sub, R.id.st_tv));
        assertEquals(3, ((RecyclerView) sub.findViewById(R.id.genre_rv)).getAdapter().getItemCount());
    }

    @Test
    public void categoryListsGenresForItsKindAndLeadsOn() {
        MainTabbarActivity tabs = openTab(R.id.catalog_icon, R.id.genre_rv);
        tabs.findViewById(R.id.second_rl).performClick();
        CategoryLibraryActivity audio = next(tabs, CategoryLibraryActivity.class);
        assertEquals("Audiokitoblar", text(audio, R.id.st_tv));
        assertEquals("6 audiokitob", text(audio, R.id.books_count_tv));
        RecyclerView genres = loaded(audio, R.id.genre_rv);
        // In the audio category the first count label shows the audiobook count, and the second
        // label is hidden.
        assertEquals("3 audiokitob", text(row(genres, 0), R.id.ebook_count_tv));
        assertEquals(View.GONE, row(genres, 0).findViewById(R.id.abook_count_tv).getVisibility());

        row(genres, 1).performClick();
        FilterGenresActivity books = next(audio, FilterGenresActivity.class);
        assertEquals("Audiokitoblar", text(books, R.id.text_type));
        row(genres, 0).performClick();
        // A sub-genre reached from the audio category shows only the audiobook count and no dot.
        assertEquals("[3 audiokitob]", visibleCounts(next(audio, SCLibraryActivity.class)));

        tabs.findViewById(R.id.first_rl).performClick();
        CategoryLibraryActivity ebooks = next(tabs, CategoryLibraryActivity.class);
        assertEquals("Elektron kitoblar", text(ebooks, R.id.st_tv));
        assertEquals("16 kitob", text(ebooks, R.id.books_count_tv));
        genres = loaded(ebooks, R.id.genre_rv);
        assertEquals("8 kitob", text(row(genres, 0), R.id.ebook_count_tv));
        shadowOf(tabs).clearNextStartedActivities();
        // The fifth genre starts nothing from the e-book category as well.
        row(genres, 4).performClick();
        assertNull(shadowOf(tabs).getNextStartedActivity());
        row(genres, 0).performClick();
        assertEquals("[8 kitob]", visibleCounts(next(ebooks, SCLibraryActivity.class)));
    }

    @Test
    public void aCategoryResumedWhileLoadingAndAnUnreadableAnswerLeaveNoOverlay() throws Exception {
        // The server answer is held back until release is counted down, and then it is "{}", which
        // the category cannot read as a genre list.
        CountDownLatch release = heldServer("{}", new AtomicInteger());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryLibraryActivity.class)
                .putExtra("isEpub", true).putExtra("fromGenres", 1).putExtra("count_ebook", "16");
        ActivityController<CategoryLibraryActivity> category = Robolectric.buildActivity(CategoryLibraryActivity.class, intent).setup();
        // Pausing and resuming while the request is still pending must not stack a second overlay,
        // hence the expected count of exactly 1.
        category.pause().resume();
        assertEquals(1, dialogsShown());
        release.countDown();
        // After the unreadable answer arrives, the overlay must still be removed.
        waitFor(() -> dialogsShown() == 0);
    }

    /** The model as the next screen gets it: written to a Parcel and read back. */
    @SuppressWarnings("unchecked")
    private static <T> T parcelled(Parcelable model, Parcelable.Creator<?> creator) {
        // Writes the model into a fresh Parcel and reads it back, the same path an Intent extra
        // takes to the next screen.
        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        // Reading starts at the write position; without rewinding to 0 the creator would read from
        // the end of the data.
        parcel.setDataPosition(0);
        // The cast is unchecked: T comes from the assignment at the call site, so a creator of
        // another type fails with ClassCastException there.
        T back = (T) creator.createFromParcel(parcel);
        // The returned model is read out before the parcel goes back to the pool.
        parcel.recycle();
        return back;
    }

    @Test
    public void genresAndAuthorsHandedOnComeBackWholeFromTheirParcel() throws JSONException {
        RestGenresModel genre = parcelled(new RestGenresModel(new JSONObject("{\"id\": \"1\", \"name_uz\": \"Badiiy adabiyot\", "
                + "\"parent\": null, \"booksCount\": 8, \"children\": [{\"id\": \"11\", \"name_uz\": \"Roman\", \"parent\": \"1\", "
                + "\"booksCount\": 5, \"audiobooksCount\": 2, \"children\": [{\"id\": \"111\", \"name_uz\": \"Tarixiy roman\", "
                + "\"parent\": \"11\", \"booksCount\": 1, \"audiobooksCount\": 0}]}]}")), RestGenresModel.CREATOR);
        // A genre JSON without audiobooksCount comes back as null, not 0.
        assertNull(genre.getCountABook());
        RestGenresModel roman = genre.getChildsArray().get(0);
        assertEquals(Integer.valueOf(2), roman.getCountABook());
        // Children nest two levels deep and survive the round trip.
        assertEquals("Tarixiy roman", roman.getChildsArray().get(0).getName());

        RestAuthorsModel author = parcelled(new RestAuthorsModel(new JSONObject("{\"id\": \"1\", \"name_uz\": \"Anvar\", "
                + "\"lastName_uz\": \"Karimov\", \"cover\": null, \"count\": {\"total\": 4}, \"description_uz\": \"Romanchi\", "
                + "\"trailer\": {\"booksAuthors\": [{\"id\": \"2\", \"name_uz\": \"Sokin daryo\", \"rating\": {\"average\": \"4.0\", "
                + "\"count\": \"1\"}, \"cover\": null, \"lang\": \"uz\", \"files\": [{\"id\": \"5\", \"format\": \"mp3\", "
                + "\"chapter\": \"Birinchi\", \"url\": \"files/a.mp3\", \"duration\": \"60\", \"size\": \"100\"}], "
                + "\"genres\": [{\"id\": \"11\", \"name_uz\": \"Roman\", \"parent\": \"1\"}], \"trailer\": {\"reviews\": "
                + "[{\"name\": \"Aziz\", \"rating\": \"5\", \"review\": \"Zo'r\", \"created\": \"2023-04-01 10:00:00\"}]}}]}}")),
                RestAuthorsModel.CREATOR);
        assertEquals(Integer.valueOf(4), author.getTotal());
        // count.total becomes the total, while the books count stays null because no such field is
        // given.
        assertNull(author.getCountBooks());
        // A book nested in the author's trailer keeps its genres, audio files and its own
        // trailer's reviews through the parcel.
        RestBooksModel book = author.getTrailer().getOtherBooks().get(0);
        assertEquals("Sokin daryo", book.getName_uz());
        assertEquals("Roman", book.getGenresModelArrayList().get(0).getName());
        assertEquals("files/a.mp3", book.getAudioFileModelArrayList().get(0).getUrl());
        assertEquals("Aziz", book.getTrailer().getReviews().get(0).getName());
    }

    @Test
    public void subGenresSumTheirCountsAndOpenTheirBooks() {
        MainTabbarActivity tabs = openTab(R.id.catalog_icon, R.id.genre_rv);
        row(tabs.findViewById(R.id.genre_rv), 0).performClick();
        SCLibraryActivity sub = next(tabs, SCLibraryActivity.class);
        // Badiiy adabiyot sums its sub-genres to 8 e-books and 3 audiobooks, so both labels and
        // the dot are shown.
        assertEquals("[8 kitob]·[3 audiokitob]", visibleCounts(sub));
        RecyclerView children = sub.findViewById(R.id.genre_rv);
        assertEquals("Roman", text(row(children, 0), R.id.genre_name_tv));

        sub.findViewById(R.id.audiobooks_count_tv).performClick();
        Intent intent = shadowOf(sub).getNextStartedActivity();
        // The audiobook label opens the parent genre 1 with fromGenres 2; the books label below
        // sends 1.
        assertEquals("1", intent.getStringExtra("genreId"));
        assertEquals(2, intent.getIntExtra("fromGenres", 0));
        sub.findViewById(R.id.books_count_tv).performClick();
        assertEquals(1, shadowOf(sub).getNextStartedActivity().getIntExtra("fromGenres", 0));
        row(children, 1).performClick();
        FilterGenresActivity books = next(sub, FilterGenresActivity.class);
        assertEquals("Hikoya", text(books, R.id.st_tv));
        // The list loads asynchronously, so the test waits until it is shown with both of Hikoya's
        // books before reading the counts.
        waitFor(() -> books.findViewById(R.id.filter_rv).isShown()
                && ((RecyclerView) books.findViewById(R.id.filter_rv)).getAdapter().getItemCount() == 2);
        assertEquals("[2 kitob]", visibleCounts(books));
    }

    @Test
    public void aZeroTotalHidesItsCounterAndTheDot() throws JSONException {
        // Two single-child cases: one with no audiobooks and one with no e-books.
        String[] children = {"\"booksCount\": 2, \"audiobooksCount\": 0", "\"booksCount\": 0, \"audiobooksCount\": 1"};
        String[] shown = {"[2 kitob]", "[1 audiokitob]"};
        for (int i = 0; i < 2; i++) {
            ArrayList<RestGenresModel> childs = new ArrayList<>();
            childs.add(new RestGenresModel(new JSONObject("{\"id\": \"12\", \"name_uz\": \"Hikoya\", \"parent\": \"1\", "
                    + children[i] + "}")));
            // The screen is built straight from an Intent carrying the parcelable child list,
            // bypassing the Library tab.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SCLibraryActivity.class)
                    .putExtra("categoryName", "Badiiy adabiyot").putExtra("genreId", "1")
                    .putParcelableArrayListExtra("childs", childs);
            // A zero total hides its label and also the dot, leaving one bracket.
            assertEquals(shown[i], visibleCounts(Robolectric.buildActivity(SCLibraryActivity.class, intent).setup().get()));
        }
    }

    @Test
    public void genreBooksFollowTheTypeAndOrderChosen() {
        MainTabbarActivity tabs = openTab(R.id.catalog_icon, R.id.genre_rv);
        row(tabs.findViewById(R.id.genre_rv), 1).performClick();
        FilterGenresActivity books = next(tabs, FilterGenresActivity.class);
        RecyclerView list = loaded(books, R.id.filter_rv);
        // In the default order, "Buyuk ipak yoʻli" appears twice: once as audiobook 17 at row 0
        // and once as e-book 7 at row 2.
        assertEquals(List.of("Buyuk ipak yoʻli", "Choʻldagi karvon", "Buyuk ipak yoʻli", "Oxirgi xon",
                "Qadimgi Xorazm", "Samarqand tarixi"), bookNames(list));
        assertEquals("[5 kitob]·[1 audiokitob]", visibleCounts(books));

        row(list, 0).performClick();
        Intent detail = shadowOf(books).getNextStartedActivity();
        assertEquals(DetailBooksActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("17", detail.getStringExtra("bookId"));
        assertEquals("audio", detail.getStringExtra("bookType"));

        // The second item of the order dialog is "Ommaboplari"; the re-sorted list arrives later,
        // hence the wait on row 1.
        choose(books, R.id.second_layout, 1);
        waitFor(() -> text(row(list, 1), R.id.book_name).equals("Buyuk ipak yoʻli"));
        assertEquals(List.of("Buyuk ipak yoʻli", "Buyuk ipak yoʻli", "Choʻldagi karvon", "Samarqand tarixi",
                "Qadimgi Xorazm", "Oxirgi xon"), bookNames(list));
        assertEquals("Ommaboplari", text(books, R.id.text_filter));

        // Type item 1 keeps only e-books: 5 rows, a single "[5 kitob]" label, and row 0 is now
        // e-book 7.
        choose(books, R.id.first_layout, 1);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals(List.of("Buyuk ipak yoʻli", "Choʻldagi karvon", "Samarqand tarixi", "Qadimgi Xorazm",
                "Oxirgi xon"), bookNames(list));
        assertEquals("[5 kitob]", visibleCounts(books));
        row(list, 0).performClick();
        detail = shadowOf(books).getNextStartedActivity();
        assertEquals("7", detail.getStringExtra("bookId"));
        assertEquals("epub", detail.getStringExtra("bookType"));

        // Type item 2 keeps only audiobooks: one row, opened with the audio type.
        choose(books, R.id.first_layout, 2);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("[1 audiokitob]", visibleCounts(books));
        row(list, 0).performClick();
        assertEquals("audio", shadowOf(books).getNextStartedActivity().getStringExtra("bookType"));
    }

    @Test
    public void typeChoicesAreLimitedByTheKindReachedFrom() {
        MainTabbarActivity tabs = openTab(R.id.catalog_icon, R.id.genre_rv);
        row(tabs.findViewById(R.id.genre_rv), 1).performClick();
        FilterGenresActivity all = next(tabs, FilterGenresActivity.class);
        RecyclerView allBooks = loaded(all, R.id.filter_rv);
        // Reached from the Library tab, the type dialog offers all three kinds, and the order
        // dialog offers two choices.
        assertEquals(List.of("Barchasi", "Elektron kitoblar", "Audiokitoblar"), choices(all, R.id.first_layout));
        assertEquals(List.of("Yangilari", "Ommaboplari"), choices(all, R.id.second_layout));

        tabs.findViewById(R.id.second_rl).performClick();
        CategoryLibraryActivity audio = next(tabs, CategoryLibraryActivity.class);
        row(loaded(audio, R.id.genre_rv), 1).performClick();
        FilterGenresActivity audioOnly = next(audio, FilterGenresActivity.class);
        // Reached from the audio category, the only type choice is audiobooks, and the list holds
        // just audiobook 17.
        assertEquals(List.of("Audiokitoblar"), choices(audioOnly, R.id.first_layout));
        RecyclerView list = loaded(audioOnly, R.id.filter_rv);
        assertEquals(List.of("Buyuk ipak yoʻli"), bookNames(list));
        row(list, 0).performClick();
        Intent detail = shadowOf(audioOnly).getNextStartedActivity();
        assertEquals("17", detail.getStringExtra("bookId"));
        assertEquals("audio", detail.getStringExtra("bookType"));

        // the first list's e-book still opens as an e-book
        row(allBooks, 2).performClick();
        // Row 2 of the first list is the e-book copy, id 7, even though an audio-only list was
        // opened after it.
        detail = shadowOf(all).getNextStartedActivity();
        assertEquals("7", detail.getStringExtra("bookId"));
        assertEquals("epub", detail.getStringExtra("bookType"));
    }
}

/*
 * Drives the Search tab: popular queries, typed queries and the book, audiobook and author
 * sections with their counts. It then follows them into ResultActivity lists and
 * AuthorDetailActivity pages and checks the intents their rows start. type relies on the search
 * running when the field's text changes and waits for the result total to differ. litStars counts
 * a row's star images made from star_hover. One test recreates the tab activity to check that the
 * kept SearchFragment's view is rebuilt for the new activity.
 */
package itsm.kitob.uz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import itsm.kitob.uz.Activities.AuthorDetailActivity;
import itsm.kitob.uz.Activities.DetailBooksActivity;
import itsm.kitob.uz.Activities.MainTabbarActivity;
import itsm.kitob.uz.Activities.ResultActivity;
import itsm.kitob.uz.Fragments.SearchFragment;
import itsm.kitob.uz.Model.RestAuthorsModel;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The Search tab, the result lists and the author pages. */
public class SearchTest extends AppFlow {

    /** Types into the search field and waits for the result total to change. */
    private static void type(Activity tabs, String query) {
        // The old total is read first so the wait ends only after the new query's total replaces
        // it. A query whose total equals the old one never meets that condition.
        String before = text(tabs, R.id.searchingResult);
        ((EditText) tabs.findViewById(R.id.search_editText)).setText(query);
        waitFor(() -> !text(tabs, R.id.searchingResult).equals(before));
    }

    /** How many of the row's five rating stars are lit. */
    private static int litStars(View row) {
        int lit = 0;
        for (int id : new int[]{R.id.start1, R.id.start2, R.id.start3, R.id.start4, R.id.start5}) {
            // A star counts as lit when its drawable came from star_hover. A 5.0 rating lights 5
            // and 2.7 lights 2, as checked below.
            if (shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.star_hover) {
                lit++;
            }
        }
        return lit;
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aPopularQuerySearchesAndItsBooksOpen() {
        // contact_icon selects the Search tab, and the popular query list is ready before the
        // checks.
        MainTabbarActivity tabs = openTab(R.id.contact_icon, R.id.popular_request_rv);
        RecyclerView popular = tabs.findViewById(R.id.popular_request_rv);
        assertEquals(5, popular.getAdapter().getItemCount());
        assertEquals("ipak yoʻli", text(row(popular, 1), R.id.name_text_view));

        // A popular query is copied into the field and searched. It finds 2 results, one book and
        // one audiobook, and the author section hides at 0.
        row(popular, 1).performClick();
        waitFor(() -> text(tabs, R.id.searchingResult).startsWith("2"));
        assertEquals("ipak yoʻli", text(tabs, R.id.search_editText));
        assertTrue(shown(tabs, R.id.searching_layout) && !shown(tabs, R.id.popular_layout));
        assertEquals("2 ta natijalar topildi", text(tabs, R.id.searchingResult));
        assertEquals("1 ta kitob", text(tabs, R.id.books_count_tv));
        assertEquals("1 ta audiokitob", text(tabs, R.id.audiobooks_count_tv));
        assertEquals("0 ta muallif", text(tabs, R.id.author_count));
        assertTrue(shown(tabs, R.id.books_layout) && shown(tabs, R.id.audibooks_layout)
                && !shown(tabs, R.id.authors_layout));

        // The first book row starts DetailBooksActivity for book 7 as an epub and shows all five
        // stars lit.
        row(tabs.findViewById(R.id.booksRecyclerView), 0).performClick();
        Intent book = shadowOf(tabs).getNextStartedActivity();
        assertEquals(DetailBooksActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("7", book.getStringExtra("bookId"));
        assertEquals("epub", book.getStringExtra("bookType"));
        assertEquals(5, litStars(row(tabs.findViewById(R.id.booksRecyclerView), 0)));

        // allAudioBooksTV opens the full audiobook list, titled with the query in «», and its row
        // starts audiobook 17.
        tabs.findViewById(R.id.allAudioBooksTV).performClick();
        ResultActivity result = next(tabs, ResultActivity.class);
        loaded(result, R.id.recyclerView);
        assertEquals("«ipak yoʻli» so'rovi bo'yicha barcha audiokitoblar", text(result, R.id.result_tv));
        assertEquals("1 ta audiokitob", text(result, R.id.books_count_tv));
        View row = row(result.findViewById(R.id.recyclerView), 0);
        assertEquals("Buyuk ipak yoʻli", text(row, R.id.book_name));
        assertEquals("Jasur Toshmatov", text(row, R.id.author_name));
        assertEquals("4.0", text(row, R.id.rating_tv));
        row.performClick();
        book = shadowOf(result).getNextStartedActivity();
        assertEquals("17", book.getStringExtra("bookId"));
        assertEquals("audio", book.getStringExtra("bookType"));

        // the row that showed "Buyuk ipak yoʻli" (5.0) shows "Samarqand tarixi" (2.7) next
        type(tabs, "Samarqand");
        // The same row 0 is bound again for the new result and its lit stars drop from 5 to 2, so
        // binding must also turn off stars lit earlier.
        assertEquals("Samarqand tarixi", text(row(tabs.findViewById(R.id.booksRecyclerView), 0), R.id.book_name));
        assertEquals(2, litStars(row(tabs.findViewById(R.id.booksRecyclerView), 0)));
    }

    @Test
    public void sectionsFollowEachResultAndTheAllLinksNeedOne() {
        MainTabbarActivity tabs = openTab(R.id.contact_icon, R.id.popular_request_rv);
        // Before any search, the all-books link and the author count start nothing.
        tabs.findViewById(R.id.allBooksTV).performClick();
        tabs.findViewById(R.id.author_count_layout).performClick();
        assertNull("no result yet", shadowOf(tabs).getNextStartedActivity());

        // The query finds nothing, and every section hides.
        type(tabs, "Karimovv");
        assertEquals("0 ta natijalar topildi", text(tabs, R.id.searchingResult));
        assertTrue(!shown(tabs, R.id.books_layout) && !shown(tabs, R.id.audibooks_layout)
                && !shown(tabs, R.id.authors_layout));

        // a deleted letter searches the rest of the field
        EditText field = tabs.findViewById(R.id.search_editText);
        // delete(7, 8) removes the eighth character, the extra "v", and the shorter text finds one
        // author.
        field.getText().delete(7, 8);
        waitFor(() -> text(tabs, R.id.searchingResult).startsWith("1"));
        assertTrue(shown(tabs, R.id.searching_layout) && shown(tabs, R.id.authors_layout));
        assertTrue(!shown(tabs, R.id.books_layout) && !shown(tabs, R.id.audibooks_layout));
        // The book and audiobook links with no results start nothing.
        tabs.findViewById(R.id.books_count_layout).performClick();
        tabs.findViewById(R.id.allAudioBooksTV).performClick();
        assertNull("empty kinds open nothing", shadowOf(tabs).getNextStartedActivity());

        // The author list is titled with the query. Its row passes the author as the parcelable
        // "author-info" extra, whose id is 1.
        tabs.findViewById(R.id.author_count_layout).performClick();
        ResultActivity authors = next(tabs, ResultActivity.class);
        loaded(authors, R.id.recyclerView);
        assertEquals("«Karimov» so'rovi bo'yicha barcha mualliflar", text(authors, R.id.result_tv));
        assertEquals("1 ta muallif", text(authors, R.id.books_count_tv));
        View author = row(authors.findViewById(R.id.recyclerView), 0);
        assertEquals("Anvar Karimov", text(author, R.id.author_name_text_view));
        assertEquals("4 kitob", text(author, R.id.author_books_count));
        author.performClick();
        RestAuthorsModel opened = shadowOf(authors).getNextStartedActivity().getParcelableExtra("author-info");
        assertEquals("1", opened.getAuthorId());

        // Clearing the field brings back the popular queries and hides the results.
        field.setText("");
        assertTrue(shown(tabs, R.id.popular_layout) && !shown(tabs, R.id.searching_layout));
    }

    @Test
    public void aTurnedScreenBuildsTheKeptSearchTabForItsNewActivity() {
        launch(true);
        ActivityController<MainTabbarActivity> controller = Robolectric.buildActivity(MainTabbarActivity.class).setup();
        controller.get().navigation.setSelectedItemId(R.id.contact_icon);
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment object shown before recreate is kept in a local so its view can be checked
        // afterwards.
        SearchFragment search = (SearchFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        controller.recreate();
        // searchFragmentView is private, so it is read by reflection. Its context must be the
        // activity the controller now holds.
        View view = ReflectionHelpers.getField(search, "searchFragmentView");
        assertSame(controller.get(), view.getContext());
    }

    @Test
    public void anAuthorPageShowsTheAuthorsWorksAndLeadsOn() {
        MainTabbarActivity tabs = openTab(R.id.contact_icon, R.id.popular_request_rv);
        // The first author row opens the author page, and main_layout becomes visible once the
        // author's data is shown.
        type(tabs, "Karimov");
        row(tabs.findViewById(R.id.authorsRecyclerView), 0).performClick();
        AuthorDetailActivity page = next(tabs, AuthorDetailActivity.class);
        waitFor(() -> shown(page, R.id.main_layout));
        assertEquals("Anvar Karimov", text(page, R.id.author_name_text_view));
        assertTrue(text(page, R.id.about_author).startsWith("Anvar Karimov — qishloq hayoti"));
        // The author page counts 3 books, 1 audiobook and 1 similar author.
        assertEquals("3 ta kitob", text(page, R.id.allBooksTV));
        assertEquals("1 ta audiokitob", text(page, R.id.allAudioBooksTV));
        assertEquals("1 ta muallif", text(page, R.id.allAuthorsTV));
        assertEquals("Sokin daryo", text(row(page.findViewById(R.id.booksRecyclerView), 1), R.id.book_name));
        assertEquals("Yozgi kechalar", text(row(page.findViewById(R.id.audioBooksRecyclerView), 0), R.id.book_name));

        TextView about = page.findViewById(R.id.about_author);
        // Show more switches the about text between unlimited lines and 5, and its label between
        // "Yopish" and "Batafsil".
        page.findViewById(R.id.show_more).performClick();
        assertEquals(Integer.MAX_VALUE, about.getMaxLines());
        assertEquals("Yopish", text(page, R.id.show_more));
        page.findViewById(R.id.show_more).performClick();
        assertEquals(5, about.getMaxLines());
        assertEquals("Batafsil", text(page, R.id.show_more));

        // The photo must first be shown as a BitmapDrawable, which is the image the share writes
        // out.
        waitFor(() -> ((ImageView) page.findViewById(R.id.author_imageView)).getDrawable() instanceof BitmapDrawable);
        // Robolectric has no media store: the photo goes to the row its content resolver makes up
        Uri photo = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Registering an output stream for that URI captures the bytes the share writes, and the
        // check below needs them to be non-empty.
        shadowOf(page.getContentResolver()).registerOutputStream(photo, written);
        shadowOf(page).clickMenuItem(R.id.share);
        // The share starts a chooser whose EXTRA_INTENT is an ACTION_SEND with the author's name
        // as subject and the photo URI as stream.
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Anvar Karimov", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(photo, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(written.size() > 0);

        page.findViewById(R.id.allBooksTV).performClick();
        ResultActivity books = next(page, ResultActivity.class);
        loaded(books, R.id.recyclerView);
        // The author's full book list shows no result_tv title. Its third row is a book with a
        // Cyrillic title.
        assertTrue(!shown(books, R.id.result_tv));
        assertEquals("3 ta kitob", text(books, R.id.books_count_tv));
        assertEquals("Тихая река", text(row(books.findViewById(R.id.recyclerView), 2), R.id.book_name));
        page.findViewById(R.id.allAudioBooksTV).performClick();
        ResultActivity audio = next(page, ResultActivity.class);
        loaded(audio, R.id.recyclerView);
        assertEquals("1 ta audiokitob", text(audio, R.id.books_count_tv));
        page.findViewById(R.id.allAuthorsTV).performClick();
        // allAuthorsTV lists the similar authors, here one.
        ResultActivity similar = next(page, ResultActivity.class);
        loaded(similar, R.id.recyclerView);
        assertEquals("1 ta muallif", text(similar, R.id.books_count_tv));
        View sardor = row(similar.findViewById(R.id.recyclerView), 0);
        assertEquals("Sardor Aliyev", text(sardor, R.id.author_name_text_view));
        // back on the audiobook list, its row still opens its audiobook
        row(audio.findViewById(R.id.recyclerView), 0).performClick();
        // The audiobook list opened earlier still starts its audiobook, 18, after later screens
        // were opened.
        Intent book = shadowOf(audio).getNextStartedActivity();
        assertEquals("18", book.getStringExtra("bookId"));
        assertEquals("audio", book.getStringExtra("bookType"));

        // An author row on the author page opens another AuthorDetailActivity with that author's
        // own counts.
        row(page.findViewById(R.id.authorsRecyclerView), 0).performClick();
        AuthorDetailActivity other = next(page, AuthorDetailActivity.class);
        waitFor(() -> shown(other, R.id.main_layout));
        assertEquals("Sardor Aliyev", text(other, R.id.author_name_text_view));
        assertEquals("2 ta kitob", text(other, R.id.allBooksTV));
        assertEquals("2 ta muallif", text(other, R.id.allAuthorsTV));
    }
}

/*
 * Robolectric tests drive DetailBooksActivity for e-book and audiobook pages opened through the
 * inherited openBook, and check the texts, stars and lists it fills and the screens its taps
 * start. They also cover the favourite and status dialog and what it stores through the
 * RealmHelper singleton, the fallback to a saved copy when offline, sharing the cover, and the
 * rating bar leading to a review form posted to the test server. The Realm store lives across
 * openBook calls within a test, so a status chosen on one page is expected back when the same book
 * is opened again.
 */
package itsm.kitob.uz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import itsm.kitob.uz.Activities.AuthorDetailActivity;
import itsm.kitob.uz.Activities.DetailBooksActivity;
import itsm.kitob.uz.Activities.FilterGenresActivity;
import itsm.kitob.uz.Activities.HelpRatingActivity;
import itsm.kitob.uz.Activities.ReviewActivity;
import itsm.kitob.uz.Realm.KFavorite;
import itsm.kitob.uz.Realm.RealmHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The book page, favourites and status, reviews, rating and review. */
public class BookPageTest extends AppFlow {

    /**
     * Counts the star images whose drawable Robolectric records as inflated from star_hover, so an
     * average of 4.0 gives 4 and an unrated 0.0 gives 0.
     */
    private static int filledStars(Activity page) {
        int filled = 0;
        for (int id : new int[]{R.id.start1, R.id.start2, R.id.start3, R.id.start4, R.id.start5}) {
            ImageView star = page.findViewById(id);
            // Each of the five ids adds 1 or 0, so the result stays in 0..5.
            filled += shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.star_hover ? 1 : 0;
        }
        return filled;
    }

    /** Chooses a row of BookStatusDialog, opened with "•••". */
    private static void status(DetailBooksActivity page, int row) {
        // Precondition: the book must already be a favourite ("•••"); on a "+" button the click
        // adds the favourite, as the audiobook test shows, and no dialog opens.
        page.findViewById(R.id.add_btn).performClick();
        // The latest dialog is the one this click just opened, as long as nothing else opened a
        // dialog in between.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(row).performClick();
        // Picking any row is expected to close the dialog by itself.
        assertFalse(dialog.isShowing());
    }

    /** The rows of BookStatusDialog shown marked (white text), as digits: 2 for the second row. */
    private static int markedRow(DetailBooksActivity page) {
        page.findViewById(R.id.add_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The result is built digit by digit: rows 1 and 3 both white give 13, a single mark on
        // row 2 gives 2, and none gives 0. Only the first three rows are checked.
        int marked = 0;
        int[] texts = {R.id.first_textview, R.id.second_textview, R.id.third_textview};
        for (int i = 0; i < 3; i++) {
            // The white resource colour marks a row, so a theme change to that colour would change
            // what counts as marked.
            if (((TextView) dialog.findViewById(texts[i])).getCurrentTextColor() == page.getResources().getColor(R.color.colorWhite)) {
                marked = marked * 10 + i + 1;
            }
        }
        // Closed again so that the next getLatestDialog call cannot return this stale dialog.
        dialog.dismiss();
        return marked;
    }

    @Test
    public void eBookPageShowsTheBookAndLeadsToGenreAndAuthor() {
        // Book 2 as an e-book; the expected texts below are the test server's data for it.
        DetailBooksActivity page = openBook("2", "epub");
        assertEquals("Sokin daryo", text(page, R.id.book_name));
        assertEquals("Anvar Karimov", text(page, R.id.author_name));
        assertEquals("180 bet, 2018 yil", text(page, R.id.pagesTextView));
        assertEquals("uz", text(page, R.id.lang_tv));
        assertEquals(page.getString(R.string.Read), text(page, R.id.rl_button));
        assertEquals("+", text(page, R.id.add_btn));
        assertEquals("4.0", text(page, R.id.rating_count));
        // Matches the 4.0 average shown above: four hover stars.
        assertEquals(4, filledStars(page));
        assertEquals("1 ta kitobxon baholadi", text(page, R.id.rate_count));
        assertTrue(text(page, R.id.book_description).startsWith("Daryo boʻyida oʻsgan"));
        assertEquals("1 TA MULOHAZA", text(page, R.id.review_count_tv));
        // The preview list holds one review, the same as the "1 TA MULOHAZA" header.
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.review_recyleView)).getAdapter().getItemCount());
        assertEquals("2 kitob", text(page, R.id.authorBooksCount));
        RecyclerView others = page.findViewById(R.id.otherBooksRecyclerView);
        assertEquals("Togʻlar ortidagi qishloq", text(row(others, 0), R.id.book_name));
        assertEquals("Тихая река", text(row(others, 1), R.id.book_name));
        RecyclerView same = page.findViewById(R.id.sameBooksRecyclerView);
        assertEquals(3, same.getAdapter().getItemCount());
        assertEquals("Choʻldagi karvon", text(row(same, 2), R.id.book_name));
        RecyclerView langs = page.findViewById(R.id.otherLangBookRecyclerView);
        // The other-language block shows only when such editions exist; the audiobook test expects
        // it GONE.
        assertEquals(View.VISIBLE, page.findViewById(R.id.otherLangBooks_layout).getVisibility());
        assertEquals("ru", text(row(langs, 0), R.id.lang_tv));

        // The language row opens another detail page, whose data arrives later, hence the waitFor
        // on its title.
        row(langs, 0).performClick();
        DetailBooksActivity russian = next(page, DetailBooksActivity.class);
        waitFor(() -> "Тихая река".equals(text(russian, R.id.book_name)));

        page.findViewById(R.id.author_name).performClick();
        AuthorDetailActivity author = next(page, AuthorDetailActivity.class);
        assertEquals("Anvar Karimov", text(author, R.id.author_name_text_view));
        // An audiobook page opened on top does not take over the e-book page's tags.
        row(loaded(author, R.id.audioBooksRecyclerView), 0).performClick();
        DetailBooksActivity audio = next(author, DetailBooksActivity.class);
        waitFor(() -> "Yozgi kechalar".equals(text(audio, R.id.book_name)));

        // The tag grid of the first page still holds its own genre after the audiobook page was
        // opened from the author screen.
        row(page.findViewById(R.id.tag_gridView), 0).performClick();
        // peek leaves the intent queued, so the next() call below can still open the genre screen.
        Intent genre = shadowOf(page).peekNextStartedActivity();
        assertEquals("11", genre.getStringExtra("genreId"));
        assertEquals(1, genre.getIntExtra("fromGenres", 0));
        assertEquals("Roman", text(next(page, FilterGenresActivity.class), R.id.st_tv));
    }

    @Test
    public void savedCopyShowsWithoutNetworkAndLongDescriptionFolds() throws JSONException {
        // Opening the page online is enough to store a copy of book 1 in Realm, read back just
        // below.
        DetailBooksActivity online = openBook("1", "epub");
        // The server's description fits in the folded height, so the toggle is hidden.
        assertEquals(View.GONE, online.findViewById(R.id.show_more).getVisibility());
        // The saved copy, as the page stored it, with a description of six lines (the server has none so long).
        KFavorite saved = RealmHelper.getInstance().getFavoriteBook("1");
        String json = new JSONObject(saved.getJsonString()).put("description_uz", "Bir.\nIkki.\nUch.\nTo'rt.\nBesh.\nOlti.").toString();
        // The edited JSON replaces the stored copy under the same id.
        RealmHelper.getInstance().saveToFavorite(json, "1", true, false, 1);

        offline();
        DetailBooksActivity page = openBook("1", "epub");
        // No toast means the saved copy was used without an error.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("Togʻlar ortidagi qishloq", text(page, R.id.book_name));
        // The review count comes from the saved JSON, not from the network.
        assertEquals("3 TA MULOHAZA", text(page, R.id.review_count_tv));
        TextView description = page.findViewById(R.id.book_description);
        // Runs the tasks posted to the main looper; the toggle's visibility is checked only after
        // that.
        shadowOf(Looper.getMainLooper()).idle();
        Button more = page.findViewById(R.id.show_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // Expanded means no line limit; collapsing returns to 5, and six lines are more than that,
        // which is why the toggle shows.
        assertEquals(Integer.MAX_VALUE, description.getMaxLines());
        assertEquals(page.getString(R.string.show_less), more.getText().toString());
        more.performClick();
        assertEquals(5, description.getMaxLines());
        assertEquals(page.getString(R.string.show_more), more.getText().toString());

        // Book 5 was never saved, so offline there is nothing to show: a toast and an invisible
        // main layout.
        DetailBooksActivity never = openBook("5", "epub");
        assertEquals("Internet ulanmagan", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, never.findViewById(R.id.main_layout).getVisibility());
    }

    @Test
    public void shareSendsTheCoverWithNameAndAuthor() {
        DetailBooksActivity page = openBook("1", "epub");
        // The cover loads asynchronously and is what the share sends, so sharing waits for it.
        waitFor(() -> ((ImageView) page.findViewById(R.id.cover_imageview)).getDrawable() != null);
        // MediaStore writes the cover through a file descriptor Robolectric cannot close on this JVM
        // (java.io is not opened to it); a registered stream takes the first inserted image instead.
        shadowOf(page.getContentResolver()).registerOutputStream(
                Uri.parse("content://media/external/images/media/1"), new ByteArrayOutputStream());
        shadowOf(page).clickMenuItem(R.id.share);
        // The started activity is a chooser wrapping the actual send intent.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        // Subject is the book name and the author joined by a newline.
        assertEquals("Togʻlar ortidagi qishloq\nAnvar Karimov", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void audiobookPageShowsDurationSizeAndAudioLists() {
        DetailBooksActivity page = openBook("18", "audio");
        assertEquals("Yozgi kechalar", text(page, R.id.book_name));
        // Audiobooks use the audio cover block in place of the book cover.
        assertEquals(View.VISIBLE, page.findViewById(R.id.cover_audio_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.cover_layout).getVisibility());
        assertEquals("uz", text(page, R.id.audio_lang_tv));
        // Duration, size and year take the place of the page count used for e-books.
        assertEquals("3 daqiqa 30 soniya, 0.8 mb, 2021 yil", text(page, R.id.pagesTextView));
        assertEquals(page.getString(R.string.Listen), text(page, R.id.rl_button));
        assertEquals("0.0", text(page, R.id.rating_count));
        assertEquals(0, filledStars(page));
        assertEquals("Hali baholanmagan", text(page, R.id.rate_count));
        // With no reviews, the reviews block is hidden rather than shown empty.
        assertEquals(View.GONE, page.findViewById(R.id.review_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.otherBooks_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.otherLangBooks_layout).getVisibility());
        RecyclerView same = page.findViewById(R.id.sameBooksRecyclerView);
        assertEquals(1, same.getAdapter().getItemCount());
        assertEquals("Sahro qoʻshigʻi", text(row(same, 0), R.id.book_name));

        // The first tap adds the favourite and sets the continue-listening label; only the second
        // tap opens the status dialog.
        page.findViewById(R.id.add_btn).performClick();
        assertEquals(page.getString(R.string.ListeningContinue), text(page, R.id.rl_button));
        page.findViewById(R.id.add_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // For audio, the first row reads "want to listen" in place of the e-book wording.
        assertEquals(page.getString(R.string.WantListen), text(dialog.findViewById(R.id.first_layout), R.id.first_textview));
        // Dismissed without choosing, so the status stays as set by the first tap.
        dialog.dismiss();
        status(page, R.id.third_layout);
        assertEquals(page.getString(R.string.ListeningRest), text(page, R.id.rl_button));

        row(same, 0).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        // The same-genre row hands on its own id and keeps the audio type.
        assertEquals("22", intent.getStringExtra("bookId"));
        assertEquals("audio", intent.getStringExtra("bookType"));
    }

    @Test
    public void favouriteAndStatusDialogSetLabelsAndStore() {
        DetailBooksActivity page = openBook("1", "epub");
        page.findViewById(R.id.add_btn).performClick();
        assertEquals("•••", text(page, R.id.add_btn));
        // Adding a favourite starts it at status 2 (reading), which markedRow confirms below.
        assertEquals(page.getString(R.string.ReadingContinue), text(page, R.id.rl_button));
        assertTrue(RealmHelper.getInstance().savedInFavorite("1"));
        assertEquals(2, markedRow(page));

        // Marking the book read shows a custom toast view whose text names the book and asks for a
        // rating.
        status(page, R.id.third_layout);
        assertEquals("Tabriklaymiz! Siz Togʻlar ortidagi qishloq kitobini o'qib chiqdingiz. Kitobga baho berishni unutmang!",
                text(ShadowToast.getLatestToast().getView(), R.id.text));
        assertEquals(page.getString(R.string.ReadingRest), text(page, R.id.rl_button));
        assertEquals(3, markedRow(page));

        // A fresh page reads the stored status, so the read state survives reopening.
        page = openBook("1", "epub");
        assertEquals("•••", text(page, R.id.add_btn));
        assertEquals(page.getString(R.string.ReadingRest), text(page, R.id.rl_button));

        status(page, R.id.first_layout);
        assertEquals(page.getString(R.string.Read), text(page, R.id.rl_button));
        assertEquals(1, markedRow(page));
        status(page, R.id.second_layout);
        assertEquals(page.getString(R.string.ReadingContinue), text(page, R.id.rl_button));
        assertEquals(2, markedRow(page));

        // The download row saves the file as book-<id>.epub in the app's external files directory;
        // the test waits for the Realm download flag before checking the size.
        status(page, R.id.download_layout);
        File book = new File(page.getExternalFilesDir(null), "book-1.epub");
        waitFor(() -> RealmHelper.getInstance().getFavoriteBook("1").getDownload());
        assertTrue(book.length() > 0);

        status(page, R.id.remove_layout);
        assertEquals("+", text(page, R.id.add_btn));
        assertEquals(page.getString(R.string.Read), text(page, R.id.rl_button));
        assertFalse(RealmHelper.getInstance().savedInFavorite("1"));
        // Removing keeps the Realm record and resets its status to 1, while savedInFavorite turns
        // false.
        assertEquals(1, (int) RealmHelper.getInstance().getFavoriteBook("1").getBookStatus());
    }

    @Test
    public void reviewCountOpensAllReviews() {
        DetailBooksActivity page = openBook("1", "epub");
        // The book page previews two reviews, while the full list opened below has all three.
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.review_recyleView)).getAdapter().getItemCount());
        page.findViewById(R.id.review_count_tv).performClick();
        ReviewActivity reviews = next(page, ReviewActivity.class);
        assertEquals("«Togʻlar ortidagi qishloq» kitobining mulohazalari", text(reviews, R.id.title_tv));
        assertEquals("3 ta mulohaza", text(reviews, R.id.count_tv));
        RecyclerView list = reviews.findViewById(R.id.review_recyleView);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Aziz", text(row(list, 0), R.id.review_name_tv));
        assertEquals("01.04.2023", text(row(list, 0), R.id.review_date_tv));
    }

    @Test
    public void ratingOpensReviewFormWhichNeedsEveryFieldAndPosts() {
        DetailBooksActivity page = openBook("7", "epub");
        ((RatingBar) page.findViewById(R.id.rating_bar)).setRating(4f);
        HelpRatingActivity form = next(page, HelpRatingActivity.class);
        // The form receives the chosen rating.
        assertEquals(4f, ((RatingBar) form.findViewById(R.id.rating_bar)).getRating(), 0f);
        assertEquals(View.GONE, form.findViewById(R.id.theme_layout).getVisibility());

        // Requests already received are counted first, so later checks see only the posts from
        // this form.
        int before = server.received("reviews/books").size();
        EditText name = form.findViewById(R.id.edit_text_name);
        EditText email = form.findViewById(R.id.edit_text_email);
        EditText message = form.findViewById(R.id.edit_text_message);
        // A name of spaces counts as empty. Fields are checked in the order name, email, message,
        // and only the first failing field gets an error.
        name.setText("  ");
        form.findViewById(R.id.send_review).performClick();
        assertNotNull(name.getError());
        assertNull(email.getError());
        name.setText("Olim");
        form.findViewById(R.id.send_review).performClick();
        assertNotNull(email.getError());
        assertNull(message.getError());
        email.setText("olim@example.uz");
        form.findViewById(R.id.send_review).performClick();
        assertNotNull(message.getError());
        // No request is posted while any field is invalid.
        assertEquals(before, server.received("reviews/books").size());

        message.setText("Ajoyib kitob");
        form.findViewById(R.id.send_review).performClick();
        waitFor(() -> server.received("reviews/books").size() > before);
        // The float rating 4 is sent as "4.0", next to the book id and the trimmed-free text
        // fields as typed.
        assertEquals(Map.of("reviews[books_id]", "7", "reviews[name]", "Olim", "reviews[review]", "Ajoyib kitob",
                "reviews[email]", "olim@example.uz", "reviews[rating]", "4.0"), server.received("reviews/books").get(before));
        // Each round advances the main looper by 500 ms, until the form finishes after a
        // successful post.
        waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); return form.isFinishing(); });
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Fikr-mulohazangiz uchun tashakkur"));
    }

    @Test
    public void aReviewTheServerRefusesKeepsTheFormOpen() {
        DetailBooksActivity page = openBook("7", "epub");
        ((RatingBar) page.findViewById(R.id.rating_bar)).setRating(3f);
        // The API root is redirected only after the book page has loaded, so only the review post
        // goes to a path the server does not know.
        System.setProperty("api.root", server.url() + "nosuch/");
        sendRefused(next(page, HelpRatingActivity.class));
    }
}

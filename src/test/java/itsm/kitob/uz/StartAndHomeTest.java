/*
 * Drives MainActivity and MainTabbarActivity under Robolectric against the book server named by
 * the api.root property. It checks the welcome pager, the tab switching, the storage permission
 * request, the double-back exit, Home's paged grid of top books and what failing or late answers
 * show. The helpers launch, next, waitFor, text, row, heldServer and dialogsShown come from
 * AppFlow, which this class extends. The tests pass true to launch when they only need the tabs,
 * and false when they need the welcome pager. Answers arrive off the main thread, so the tests
 * poll with waitFor and idle the main looper to run posted work.
 */
package itsm.kitob.uz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import itsm.kitob.uz.Activities.DetailBooksActivity;
import itsm.kitob.uz.Activities.MainTabbarActivity;
import itsm.kitob.uz.Fragments.HomeFragment;
import itsm.kitob.uz.Fragments.LibraryFragment;
import itsm.kitob.uz.Fragments.ProfileFragment;
import itsm.kitob.uz.Fragments.SearchFragment;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The welcome pager, the tabs and Home. */
public class StartAndHomeTest extends AppFlow {

    @Test
    public void welcomePagerLeadsToTheTabsAndIsNotShownAgain() {
        // launch(false) gives the first-run welcome pager, whose first page must be among the
        // shown texts.
        MainActivity main = launch(false);
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertTrue(shownTexts(pager).contains(main.getString(R.string.text_first_start_page)));

        // Next on the first page only moves the pager to index 1, whose heading is read from child
        // 1.
        main.findViewById(R.id.next).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(main.getString(R.string.text_second_start_page), text(pager.getChildAt(1), R.id.text_heading));

        // Next on the last page finishes the welcome and starts the tabs, which next checks for.
        main.findViewById(R.id.next).performClick();
        assertTrue(main.isFinishing());
        next(main, MainTabbarActivity.class);

        // A MainActivity built after the welcome was gone through finishes at once and goes
        // straight to the tabs, so the welcome is not shown again.
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(later.isFinishing());
        next(later, MainTabbarActivity.class);
    }

    @Test
    public void tabsShowTheirFragmentsAndBackTwiceWithinTwoSecondsLeaves() {
        // With the permission not granted, the tabs ask for it as they start.
        MainTabbarActivity tabs = next(launch(true), MainTabbarActivity.class);
        assertTrue(Arrays.asList(shadowOf(tabs).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // items and screens pair by index, and Home comes last so the loop ends on Home, whose
        // grid the wait below reads.
        int[] items = {R.id.catalog_icon, R.id.contact_icon, R.id.basket_icon, R.id.home_icon};
        Class<?>[] screens = {LibraryFragment.class, SearchFragment.class, ProfileFragment.class, HomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            tabs.navigation.setSelectedItemId(items[i]);
            // Idling runs the fragment change the selection posted; without it findFragmentById
            // would still give the previous fragment.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], tabs.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());
        }
        // 18 is one page of top books; Home is then left for the catalogue and reopened to check
        // it keeps them.
        waitFor(() -> ((RecyclerView) tabs.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 18);
        tabs.navigation.setSelectedItemId(R.id.catalog_icon);
        tabs.navigation.setSelectedItemId(R.id.home_icon);
        shadowOf(Looper.getMainLooper()).idle();
        // Home comes back with the top books it had loaded.
        assertEquals(18, ((RecyclerView) tabs.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // The first press only shows the toast. Waiting 2100 ms lets the two-second window lapse,
        // so the second press starts a new window, and only the third press, made at once,
        // finishes.
        tabs.onBackPressed();
        assertFalse(tabs.isFinishing());
        assertEquals("Chiqish uchun yana \"Orqaga\" tugmasini bosing", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        tabs.onBackPressed();
        assertFalse(tabs.isFinishing());
        tabs.onBackPressed();
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void storagePermissionIsNotAskedOnceGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainTabbarActivity tabs = next(launch(true), MainTabbarActivity.class);
        assertNull(shadowOf(tabs).getLastRequestedPermission());
    }

    @Test
    public void aDeniedStoragePermissionIsAskedAgainOnlyWhenTheTabsComeBack() {
        launch(true);
        // A controller is kept so the test can drive the lifecycle step by step.
        ActivityController<MainTabbarActivity> controller = Robolectric.buildActivity(MainTabbarActivity.class).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        // the user denies: the answer comes, then the tabs resume as the dialog closes
        controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Pausing and resuming, as when the permission dialog closes, leaves the last request the
        // same object, so nothing is asked again.
        controller.pause().resume();
        assertSame(asked, shadowOf(controller.get()).getLastRequestedPermission());
        // A full stop, start and resume brings the tabs back, and a new request is made.
        controller.pause().stop().start().resume();
        assertNotSame(asked, shadowOf(controller.get()).getLastRequestedPermission());
    }

    @Test
    public void answersThatArriveAfterTheTabsAreGoneShowNothing() throws Exception {
        // answered counts the server's answers, and release lets the held answers go.
        AtomicInteger answered = new AtomicInteger();
        CountDownLatch release = heldServer(null, answered);
        launch(true);
        ActivityController<MainTabbarActivity> controller = Robolectric.buildActivity(MainTabbarActivity.class).setup();
        // contact_icon opens the search screen (see the pairing above), where typing "ipak" starts
        // a search.
        controller.get().navigation.setSelectedItemId(R.id.contact_icon);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) controller.get().findViewById(R.id.search_editText)).setText("ipak");
        // The activity is destroyed before release, so every answer arrives with no screen to show
        // it on.
        controller.pause().stop().destroy();
        // the top books, the popular queries and the search all fail after the tabs are gone
        release.countDown();
        // Three answers cover the top books, the popular queries and the search.
        waitFor(() -> answered.get() >= 3 && dialogsShown() == 0);
        // the search's failure closes no overlay: it is given time to come back too
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // A toast from any late answer would fail here.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeShowsTopBooksInPagesOfEighteenAndOpensABook() {
        // Only the first page of 18 top books loads here.
        MainTabbarActivity tabs = next(launch(true), MainTabbarActivity.class);
        RecyclerView grid = tabs.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter().getItemCount() == 18);
        // The grid has three columns, so 18 books fill six rows.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Buyuk ipak yoʻli", text(row(grid, 0), R.id.book_name));
        assertEquals("Ertaklar bogʻi", text(row(grid, 1), R.id.book_name));
        assertEquals("Dengiz tubida", text(row(grid, 17), R.id.book_name));

        // The pagination button adds the next page, which holds four books, taking the count from
        // 18 to 22.
        tabs.findViewById(R.id.pagination_button).performClick();
        waitFor(() -> grid.getAdapter().getItemCount() == 22);
        assertEquals("Oxirgi xon", text(row(grid, 18), R.id.book_name));
        assertEquals("Sahro qoʻshigʻi", text(row(grid, 21), R.id.book_name));

        // A click starts DetailBooksActivity with the book's id and type as string extras; row 1
        // is an audiobook, so its type differs from row 0's.
        row(grid, 0).performClick();
        Intent book = shadowOf(tabs).getNextStartedActivity();
        assertEquals(DetailBooksActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("7", book.getStringExtra("bookId"));
        assertEquals("epub", book.getStringExtra("bookType"));
        row(grid, 1).performClick();
        book = shadowOf(tabs).getNextStartedActivity();
        assertEquals("19", book.getStringExtra("bookId"));
        assertEquals("audio", book.getStringExtra("bookType"));
    }

    @Test
    public void withoutTheServerHomeAndLibrarySayThereIsNoInternet() {
        // api.root points at a local port with no book server, so every load fails.
        System.setProperty("api.root", "http://127.0.0.1:1/");
        MainTabbarActivity tabs = next(launch(true), MainTabbarActivity.class);
        waitFor(() -> "Internet ulanmagan".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog is closed after the failure, not left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Resetting keeps the second wait from passing on Home's toast.
        ShadowToast.reset();
        tabs.navigation.setSelectedItemId(R.id.catalog_icon);
        waitFor(() -> "Internet ulanmagan".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

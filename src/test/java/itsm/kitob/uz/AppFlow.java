package itsm.kitob.uz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import bookserver.BookServer;

import com.sun.net.httpserver.HttpServer;

import itsm.kitob.uz.Activities.DetailBooksActivity;
import itsm.kitob.uz.Activities.HelpRatingActivity;
import itsm.kitob.uz.Activities.MainTabbarActivity;
import itsm.kitob.uz.SupportingFiles.MusicService;
import itsm.kitob.uz.SupportingFiles.SMSharedPreference;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app as its users do: the launcher starts MainActivity against the book server's
 * stand-in, and each screen is reached from the one before.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFlow {
    static {
        // Retrofit delivers callbacks on Android's main thread only when it sees Android's VM.
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected static BookServer server;

    @Before
    public void pointAppAtServer() throws IOException {
        if (server == null) {
            server = BookServer.start(0);
        }
        System.setProperty("api.root", server.url());
        // Each test is a new app process: no receiver of an earlier test's screens is left.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Starts the app from the launcher; with seenIntro the welcome pager was finished before. */
    protected static MainActivity launch(boolean seenIntro) {
        SMSharedPreference.getInstance(RuntimeEnvironment.getApplication()).setBoolean("start-page-seen", seenIntro);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The tabs as a later launch opens them, with the storage permission request taken away. */
    protected static MainTabbarActivity openTabs() {
        MainTabbarActivity tabs = next(launch(true), MainTabbarActivity.class);
        shadowOf(tabs).clearNextStartedActivities();
        return tabs;
    }

    /** The tab of the given bottom-navigation item, once its list has rows. */
    protected static MainTabbarActivity openTab(int item, int listId) {
        MainTabbarActivity tabs = openTabs();
        tabs.navigation.setSelectedItemId(item);
        waitFor(() -> {
            RecyclerView list = tabs.findViewById(listId);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        return tabs;
    }

    /** A book's page as a list opens it (bookType "epub" or "audio"), once it shows the book. */
    protected static DetailBooksActivity openBook(String bookId, String bookType) {
        return openBook(bookId, bookType, Robolectric.buildService(MusicService.class).get()).get();
    }

    /** The same, with the MusicService that the page binds, as the page's lifecycle. */
    protected static ActivityController<DetailBooksActivity> openBook(String bookId, String bookType, MusicService music) {
        Application app = RuntimeEnvironment.getApplication();
        // The system hands a bound service's binder to the page; Robolectric hands null unless told.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), music.onBind(null));
        Intent intent = new Intent(app, DetailBooksActivity.class).putExtra("bookId", bookId).putExtra("bookType", bookType);
        ActivityController<DetailBooksActivity> page = Robolectric.buildActivity(DetailBooksActivity.class, intent).setup();
        if (page.get().isNetworkAvailable()) {
            waitFor(() -> page.get().findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        }
        return page;
    }

    protected static void offline() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The screen the given one started last, created and resumed. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Points the app at a server that holds every request until the latch is counted down, then
     * answers it with 200 and the body or, for null, breaks the answer off after its headers as a
     * lost connection does; answered counts the answers given.
     */
    protected static CountDownLatch heldServer(String body, AtomicInteger answered) throws IOException {
        CountDownLatch release = new CountDownLatch(1);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", exchange -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body == null ? 100 : bytes.length);
            exchange.getResponseBody().write(bytes);
            answered.incrementAndGet();
            exchange.close();
        });
        http.start();
        System.setProperty("api.root", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        return release;
    }

    /** How many dialogs, progress overlays among them, are on screen. */
    protected static long dialogsShown() {
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
    }

    /** Fills in and sends the review or feedback form, which a refusing server leaves open, thanking nobody. */
    protected static void sendRefused(HelpRatingActivity form) {
        ((EditText) form.findViewById(R.id.edit_text_name)).setText("Aziz");
        ((EditText) form.findViewById(R.id.edit_text_email)).setText("aziz@mail.example");
        ((EditText) form.findViewById(R.id.edit_text_message)).setText("Salom");
        form.findViewById(R.id.send_review).performClick();
        waitFor(() -> dialogsShown() == 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(form.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Runs the main looper until the condition holds, while the server answers. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The texts the screen shows, in layout order. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())
                && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The list once the server's answer has filled it. */
    protected static RecyclerView loaded(Activity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Lays out a list and gives its row at the position. */
    protected static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}

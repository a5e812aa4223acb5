/*
 * Drives the audiobook flow under Robolectric: downloading book 19's tracks from the test server,
 * playing them, and checking the playing card, the notification and the now-playing controls.
 * openAudioBook creates one MusicService, binds it to the book page, records the track lengths
 * with ShadowMediaPlayer and starts any queued services. runServices replays the services the app
 * started, in order. BackgroundNotificationService intents run as download handlers, and every
 * other intent becomes a start command on that shared MusicService. Playback is checked with
 * playing and waiting, which compare the player's data source with the path of the expected track
 * file.
 */
package itsm.kitob.uz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import itsm.kitob.uz.Activities.DetailBooksActivity;
import itsm.kitob.uz.Activities.NowPlayingActivity;
import itsm.kitob.uz.Realm.RealmHelper;
import itsm.kitob.uz.SupportingFiles.BackgroundNotificationService;
import itsm.kitob.uz.SupportingFiles.Constants;
import itsm.kitob.uz.SupportingFiles.MusicService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Downloading and playing an audiobook (book 19: tracks of 60, 85 and 70 s). */
public class AudioTest extends AppFlow {

    /**
     * Each openAudioBook replaces this controller; later pages that take music.get() share the
     * same service.
     */
    private static ServiceController<MusicService> music;
    /**
     * The page's external files directory, where track k of book b is the file audio-b-k.mp3.
     */
    private static File dir;

    /** Book 19's page, with one MusicService bound and started as the system keeps it. */
    private static ActivityController<DetailBooksActivity> openAudioBook() {
        // The service is only created here; it receives its start commands from runServices.
        music = Robolectric.buildService(MusicService.class).create();
        ActivityController<DetailBooksActivity> page = openBook("19", "audio", music.get());
        // This must be set before durations runs, because track builds its paths from dir.
        dir = page.get().getExternalFilesDir(null);
        durations("19", 60, 85, 70);
        runServices();
        return page;
    }

    private static String track(int k) {
        return track("19", k);
    }

    private static String track(String book, int k) {
        return new File(dir, "audio-" + book + "-" + k + ".mp3").getPath();
    }

    /** Tells the player how long a book's tracks last, in seconds. */
    private static void durations(String book, int... seconds) {
        for (int k = 1; k <= seconds.length; k++) {
            // Tracks are numbered from 1, so track k takes seconds[k - 1]; for example, book 19's
            // second track is registered as 85 × 1000 = 85000 ms.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track(book, k)), new ShadowMediaPlayer.MediaInfo(seconds[k - 1] * 1000, 0));
        }
    }

    /** Puts a book's first tracks on disk. */
    private static void onDisk(String book, int tracks) throws Exception {
        for (int k = 1; k <= tracks; k++) {
            // Writes 144 zero bytes, so the file exists at the path the app looks for.
            Files.write(new File(track(book, k)).toPath(), new byte[144]);
        }
    }

    /** Runs the services the app started, in order, as the system would; gives their intents. */
    private static List<Intent> runServices() {
        List<Intent> ran = new ArrayList<>();
        // Idling first lets pending main-looper work queue its services before the loop reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // A service run here can start further services; the idle after each run queues them, so
        // this same loop picks them up.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            ran.add(intent);
            if (intent.getComponent().getClassName().equals(BackgroundNotificationService.class.getName())) {
                Robolectric.buildIntentService(BackgroundNotificationService.class, intent).create().handleIntent();
            } else {
                // The start id is the running count, so each start command gets a new, rising id.
                music.withIntent(intent).startCommand(0, ran.size());
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ran;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int icon(View view) {
        // This is the resource id the view's background was created from, which the tests compare
        // with R.drawable.ic_play or ic_pause.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static boolean playing(int track) {
        return playing("19", track);
    }

    private static boolean playing(String book, int track) {
        return MusicService.mediaPlayer.isPlaying()
                && shadowOf(MusicService.mediaPlayer).getDataSource().equals(DataSource.toDataSource(track(book, track)));
    }

    private static boolean waiting(int track) {
        return waiting("19", track);
    }

    private static boolean waiting(String book, int track) {
        // Loaded but stopped: the player is idle, playOrPause is "pause" and the data source is
        // the given track.
        return !MusicService.mediaPlayer.isPlaying() && MusicService.playOrPause.equals("pause")
                && shadowOf(MusicService.mediaPlayer).getDataSource().equals(DataSource.toDataSource(track(book, track)));
    }

    private static View notificationView() {
        Notification notification = shadowOf(music.get()).getLastForegroundNotification();
        // Inflates the last foreground notification's RemoteViews into real views. Each call
        // builds fresh views, so callers call it again after any state change.
        return notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void listenDownloadsEveryTrackThenPlaysTheFirstWithItsCardAndNotification() {
        // the page was left for another screen and came back first
        DetailBooksActivity page = openAudioBook().pause().stop().start().resume().get();
        page.findViewById(R.id.rl_button).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Yuklanayotgan fayl hajmi 0.82 mbayt. Davom ettirasizmi?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<Intent> ran = runServices();
        for (int k = 1; k <= 3; k++) {
            assertEquals(BackgroundNotificationService.class.getName(), ran.get(k - 1).getComponent().getClassName());
            assertEquals(server.url() + "files/audio-19-" + k + ".mp3", ran.get(k - 1).getStringExtra("file"));
            assertTrue(new File(track(k)).length() > 0);
        }
        // 240048 + 340128 + 280080 = 860256 bytes across the three files.
        assertEquals(240048 + 340128 + 280080, new File(track(1)).length() + new File(track(2)).length() + new File(track(3)).length());
        Notification done = shadowOf(page.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Audio Download Complete", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // track 1 plays once: the later tracks' downloads do not start it again
        assertEquals(4, ran.size());
        assertEquals(track(1), ran.get(3).getData().getPath());
        assertTrue(playing(1));
        assertTrue(RealmHelper.getInstance().getFavoriteBook("19").getDownload());
        assertEquals(page.getString(R.string.ListeningContinue), text(page, R.id.rl_button));

        // Advances the main looper by 600 ms before the card is read, as is done after each state
        // change below.
        idle(600);
        assertEquals(View.VISIBLE, page.findViewById(R.id.playing_card).getVisibility());
        assertEquals("Ertaklar bogʻi", text(page, R.id.book_name_tv));
        assertEquals("Malika Yusupova", text(page, R.id.book_author_name_tv));
        assertEquals(R.drawable.ic_pause, icon(page.findViewById(R.id.play_button)));

        // the notification's pause, then the card's play
        assertEquals(View.GONE, notificationView().findViewById(R.id.notificationPlayButton).getVisibility());
        notificationView().findViewById(R.id.notificationPauseButton).performClick();
        runServices();
        assertFalse(MusicService.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, notificationView().findViewById(R.id.notificationPlayButton).getVisibility());
        idle(600);
        assertEquals(R.drawable.ic_play, icon(page.findViewById(R.id.play_button)));
        page.findViewById(R.id.play_button).performClick();
        runServices();
        assertTrue(playing(1));

        // another book's page shows the playing book on its card
        DetailBooksActivity other = openBook("7", "epub");
        idle(600);
        assertEquals("Ertaklar bogʻi", text(other, R.id.book_name_tv));
        other.findViewById(R.id.cancel).performClick();
        // The cancel intent goes to the shared service, which stops playback; both pages' cards
        // then hide.
        runServices();
        idle(600);
        assertEquals(View.GONE, other.findViewById(R.id.playing_card).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.playing_card).getVisibility());
        assertFalse(MusicService.mediaPlayer.isPlaying());
    }

    @Test
    public void aTrackTheServerRefusesLeavesNoFileAndClosesTheOverlay() {
        DetailBooksActivity page = openAudioBook().get();
        page.findViewById(R.id.rl_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        // These intents bypass runServices so each one can be rewritten before its download
        // handler runs.
        Intent download;
        while ((download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // the server answers each track's address with an error (403)
            download.putExtra("file", download.getStringExtra("file").replace("/files/", "/gone/"));
            Robolectric.buildIntentService(BackgroundNotificationService.class, download).create().handleIntent();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(overlay.isShowing());
        // The refused track 1 leaves no file, no completion notification under id 0 and no
        // playback.
        assertFalse(new File(track(1)).exists());
        assertNull(shadowOf(page.getSystemService(NotificationManager.class)).getNotification(0));
        assertFalse(MusicService.mediaPlayer.isPlaying());
    }

    @Test
    public void aTracksEndLoadsTheNextTrackOfTheBookThatPlayedIt() throws Exception {
        DetailBooksActivity first = openAudioBook().get();
        // Both books' tracks are already on disk, so "listen" plays at once without a download
        // prompt.
        onDisk("19", 3);
        onDisk("17", 3);
        durations("17", 95, 130, 75);
        first.findViewById(R.id.rl_button).performClick();
        runServices();
        // 60000 ms is track 1's length, after which track 2 of book 19 is loaded and waits paused.
        idle(60000);
        assertTrue(waiting(2));

        // The second page is bound to the same service as the first.
        DetailBooksActivity second = openBook("17", "audio", music.get()).get();
        second.findViewById(R.id.rl_button).performClick();
        runServices();
        assertTrue(playing("17", 1));
        // 95000 ms is book 17's first track, so the next track loaded comes from book 17, not book
        // 19.
        idle(95000);
        assertTrue(waiting("17", 2));
    }

    @Test
    public void aClosedBookPageLeavesAnotherBooksDownloadAlone() throws Exception {
        // Book 19's page is destroyed before book 17's download starts.
        openAudioBook().pause().stop().destroy();
        onDisk("19", 3);
        durations("17", 95);
        DetailBooksActivity other = openBook("17", "audio", music.get()).get();
        other.findViewById(R.id.rl_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only intents that carry a data URI are play starts; each of them must name book 17's
        // track 1.
        for (Intent intent : runServices()) {
            if (intent.getData() != null) {
                assertEquals(track("17", 1), intent.getData().getPath());
            }
        }
        assertTrue(playing("17", 1));
    }

    @Test
    public void nowPlayingSwitchesSeeksAndAtATracksEndTheNextWaitsPaused() throws Exception {
        DetailBooksActivity page = openAudioBook().get();
        // a later track alone on disk is not enough: "listen" asks to download
        Files.write(new File(track(2)).toPath(), new byte[144]);
        page.findViewById(R.id.rl_button).performClick();
        // With only track 2 on disk, "listen" starts no service; the download prompt waits and is
        // then declined.
        assertTrue(runServices().isEmpty());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        onDisk("19", 3);
        // "listen" on a book whose tracks are on disk plays without asking
        page.findViewById(R.id.rl_button).performClick();
        List<Intent> ran = runServices();
        // With all tracks on disk, the one intent is the play start, with no downloads.
        assertEquals(1, ran.size());
        assertTrue(playing(1));
        // its notification's channel lets it show, without a sound
        assertEquals(NotificationManager.IMPORTANCE_LOW,
                page.getSystemService(NotificationManager.class).getNotificationChannel(Constants.CHANNEL_ID).getImportance());
        idle(60000);
        assertTrue(waiting(2));

        idle(600);
        page.findViewById(R.id.playing_card).performClick();
        // times show the same in a zone half an hour off the hour
        TimeZone zone = TimeZone.getDefault();
        // The zone is UTC+5:30. The expected times below must still read 00:00 and 01:25, and the
        // default zone is restored even if the screen fails to open.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        NowPlayingActivity now;
        try {
            now = next(page, NowPlayingActivity.class);
        } finally {
            TimeZone.setDefault(zone);
        }
        idle(600);
        assertEquals("Ertaklar bogʻi", text(now, R.id.text_audio));
        assertEquals("Malika Yusupova", text(now, R.id.text_category));
        RecyclerView tracks = now.findViewById(R.id.recycler_view);
        assertEquals("1. Birinchi ertak", text(row(tracks, 0), R.id.title));
        assertEquals("3. Uchinchi ertak", text(row(tracks, 2), R.id.title));
        // "01:25" is track 2's 85 s, and "00:00" is the position, since track 2 is still waiting
        // at the start.
        assertEquals("00:00 01:25", text(now, R.id.duration) + " " + text(now, R.id.time));
        assertEquals(R.drawable.ic_play, icon(now.findViewById(R.id.play)));
        now.findViewById(R.id.play).performClick();
        runServices();
        idle(600);
        assertEquals(R.drawable.ic_pause, icon(now.findViewById(R.id.play)));
        // 85000 ms plays track 2 to its end, so track 3 is loaded and waits.
        idle(85000);
        assertTrue(waiting(3));
        now.findViewById(R.id.play).performClick();
        runServices();
        // Track 3 is the last one, so its 70 s end leaves it loaded and waiting, with no further
        // track.
        idle(70000);
        assertTrue(waiting(3));

        // previous and next step from the first track and stop at both ends
        int[] expected = {1, 2, 3, 3};
        int[] buttons = {R.id.left, R.id.right, R.id.right, R.id.right};
        for (int i = 0; i < buttons.length; i++) {
            now.findViewById(buttons[i]).performClick();
            runServices();
            assertTrue(playing(expected[i]));
        }
        // the seek bar spans the track now loaded, 70 s
        idle(600);
        // 70 s × 1000 = 70000 ms, the length of track 3, which was loaded by the last button
        // press.
        assertEquals(70000, ((SeekBar) now.findViewById(R.id.seekbar)).getMax());
        row(tracks, 1).performClick();
        runServices();
        assertTrue(playing(2));

        now.findViewById(R.id.play).performClick();
        runServices();
        SeekBar seek = now.findViewById(R.id.seekbar);
        // setProgress alone does not show up as a user seek, so the listener is called directly
        // with fromUser true.
        seek.setProgress(30000);
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 30000, true);
        idle(600);
        assertEquals(30000, MusicService.mediaPlayer.getCurrentPosition());
        // 00:30 is the position and 00:55 is what remains of the 85 s track: 85 − 30 = 55.
        assertEquals("00:30 00:55", text(now, R.id.duration) + " " + text(now, R.id.time));
        // "Oldinga" and "Orqaga" step 10 s, within the track
        now.findViewById(R.id.forward).performClick();
        idle(0);
        assertEquals(40000, MusicService.mediaPlayer.getCurrentPosition());
        // From 40000 ms, four 10 s steps reach 0, and the fifth step stays at 0.
        for (int i = 0; i < 5; i++) {
            now.findViewById(R.id.replay).performClick();
            idle(0);
        }
        assertEquals(0, MusicService.mediaPlayer.getCurrentPosition());
        MusicService.mediaPlayer.seekTo(80000);
        idle(0);
        // From 80000 ms, a 10 s step is held at the track's length of 85000 ms.
        now.findViewById(R.id.forward).performClick();
        idle(0);
        assertEquals(85000, MusicService.mediaPlayer.getCurrentPosition());

        SeekBar volume = now.findViewById(R.id.volume_seekbar);
        // Volume 3 from the seek bar is applied to the music stream.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 3, true);
        assertEquals(3, now.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}

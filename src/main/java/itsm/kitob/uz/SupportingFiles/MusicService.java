/*
 * Plays audio files in a foreground service controlled by intents and a local binder.
 * onStartCommand handles three actions: play a file path, toggle play and pause, and stop.
 * playSong loads a file, starts it, and posts a notification with custom views whose play and
 * pause buttons send the toggle action back. When a track ends, onCompletion replaces the player
 * and loadData picks the next downloaded file from the saved favorite book. The next file is
 * loaded and left paused. The player and the play/pause and visibility flags are static, so other
 * classes read the same state.
 */
package itsm.kitob.uz.SupportingFiles;

import static itsm.kitob.uz.SupportingFiles.Constants.CHANNEL_ID;
import static itsm.kitob.uz.SupportingFiles.Constants.CHANNEL_NAME;
import static itsm.kitob.uz.SupportingFiles.Constants.FOREGROUND_SERVICE;
import static itsm.kitob.uz.SupportingFiles.Constants.MAIN_ACTION;
import static itsm.kitob.uz.SupportingFiles.Constants.PLAY_OR_PAUSE_ACTION;
import static itsm.kitob.uz.SupportingFiles.Constants.PLAY_SONG;
import static itsm.kitob.uz.SupportingFiles.Constants.STOP_ACTION;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import itsm.kitob.uz.Activities.NowPlayingActivity;
import itsm.kitob.uz.Model.RestBooksModel;
import itsm.kitob.uz.R;
import itsm.kitob.uz.Realm.KFavorite;
import itsm.kitob.uz.Realm.RealmHelper;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service is its own completion listener; playSong attaches it to each new player.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener {

    private final IBinder binder = new LocalBinder();
    /**
     * This field is replaced after a stop or a finished track, so other classes holding the old
     * reference would point to a released player.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Holds "play" or "pause" and follows the last state the service requested.
     */
    public static String playOrPause = "pause";
    public static Boolean isShow = false;

    private Notification notification;
    private RestBooksModel currentBook;
    private int currentSongIndex = 0;
    /**
     * This is the path last passed to playSong; loadData matches it against the book's tracks to
     * find the current position.
     */
    private String currentFile = "";

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                String description = "description";
                // Low shows the player without a sound; none would hide it.
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
                mChannel.setDescription(description);
                mChannel.enableVibration(false);
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(mChannel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            // The action is read from the intent; any exception in the branches is caught and only
            // printed.
            switch (intent.getAction()) {

                case PLAY_OR_PAUSE_ACTION:
                    // The toggle runs first, then isPlaying picks the button: after a pause the
                    // play button shows, after a resume the pause button shows.
                    playOrPause();
                    if (!mediaPlayer.isPlaying()) {
                        // notification is built only by showNotification, which playSong calls, so
                        // this branch needs a PLAY_SONG earlier in the service's life.
                        notification.contentView.setViewVisibility(R.id.notificationPlayButton, View.VISIBLE);
                        notification.contentView.setViewVisibility(R.id.notificationPauseButton, View.GONE);
                        startForeground(FOREGROUND_SERVICE, notification);
                    } else {
                        notification.contentView.setViewVisibility(R.id.notificationPlayButton, View.GONE);
                        notification.contentView.setViewVisibility(R.id.notificationPauseButton, View.VISIBLE);
                        startForeground(FOREGROUND_SERVICE, notification);
                    }
                    break;

                case STOP_ACTION:
                    MusicService.isShow = false;
                    playOrPause = "pause";
                    // The stopped player is released and replaced, so the static field still holds
                    // a usable player after the service stops.
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = new MediaPlayer();
                    }
                    stopForeground(true);
                    stopSelf();
                    break;
                case PLAY_SONG:
                    // The intent's data URI, turned into a string, is passed to setDataSource as
                    // the file location.
                    playSong(String.valueOf(intent.getData()));
                    notification.contentView.setViewVisibility(R.id.notificationPlayButton, View.GONE);
                    notification.contentView.setViewVisibility(R.id.notificationPauseButton, View.VISIBLE);
                    startForeground(FOREGROUND_SERVICE, notification);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    /**
     * Clients in the same process that bind get the service object itself through getService.
     */
    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void playSong(String file) {
        try {
            // The listener is attached on every call because the player object changes after a
            // stop or a finished track.
            mediaPlayer.setOnCompletionListener(this);
            currentFile = file;
            // reset returns the player to idle, so setDataSource is allowed whatever state the
            // player was in; prepare then loads the file before start.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(file);
            mediaPlayer.prepare();
            mediaPlayer.start();
            MusicService.isShow = true;
            playOrPause = "play";
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }

        // The notification is posted even when loading failed, after the exception is printed.
        showNotification();

    }

    public void playOrPause() {
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playOrPause = "pause";
            } else {
                playOrPause = "play";
                mediaPlayer.start();
            }
            MusicService.isShow = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showNotification() {
        try {
            RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.audio_foreground_notification);
            expandedView.setViewVisibility(R.id.icon, View.VISIBLE);

            Intent notificationIntent = new Intent(this, NowPlayingActivity.class);
            notificationIntent.setAction(MAIN_ACTION);
            // Both button intents carry the same action and request code 0, so either button sends
            // the same toggle.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);

            Intent playIntent = new Intent(this, MusicService.class);
            playIntent.setAction(PLAY_OR_PAUSE_ACTION);
            PendingIntent playPendingIntent = PendingIntent.getService(this, 0, playIntent, 0);

            Intent pauseIntent = new Intent(this, MusicService.class);
            pauseIntent.setAction(PLAY_OR_PAUSE_ACTION);
            PendingIntent pausePendingIntent = PendingIntent.getService(this, 0, pauseIntent, 0);

            expandedView.setOnClickPendingIntent(R.id.notificationPlayButton, playPendingIntent);
            expandedView.setOnClickPendingIntent(R.id.notificationPauseButton, pausePendingIntent);

            // A plain notification is built, and its content view, icon and tap intent are then
            // replaced by the custom layout and the activity intent.
            notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.icon_app).build();

            notification.contentView = expandedView;
            notification.icon = R.drawable.icon_app;
            notification.contentIntent = pendingIntent;

            // startForeground posts the notification and keeps the service in the foreground while
            // audio plays.
            startForeground(FOREGROUND_SERVICE, notification);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("LOG_TAG", e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        // Destroying the service stops and releases the shared player and resets the flag to
        // pause.
        if (mediaPlayer != null) {
            stopForeground(true);
            stopSelf();
            mediaPlayer.stop();
            mediaPlayer.release();
            playOrPause = "pause";
        }
        super.onDestroy();

    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // A new player replaces the finished one, which is released, and playSong loads the next
        // file from loadData().
        player.release();
        // The field must point to the new player before playSong runs, because playSong configures
        // the static field.
        mediaPlayer = new MediaPlayer();
        String file = loadData();
        playSong(file);
        // playSong starts the next track and playOrPause then pauses it, so it waits at its start
        // with the play button shown.
        playOrPause();
        MusicService.isShow = true;
        playOrPause = "pause";
        try {
            notification.contentView.setViewVisibility(R.id.notificationPlayButton, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.notificationPauseButton, View.GONE);
            startForeground(FOREGROUND_SERVICE, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String loadData() {
        SharedPreferences sharedPreferences = getSharedPreferences(Constants.SHARED_PREFS, MODE_PRIVATE);
        // The id saved under "bookId" selects the favorite book, whose stored JSON lists its audio
        // files.
        String bookId = sharedPreferences.getString("bookId", "");

        KFavorite kFavorite = RealmHelper.getInstance().getFavoriteBook(bookId);

        try {
            JSONObject jsonObject = new JSONObject(kFavorite.getJsonString());
            this.currentBook = new RestBooksModel(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The index of the track that just ended, the one playSong played last, advances until it
        // reaches the last position, where it stays put.
        for (int k = 0; k < this.currentBook.getAudioFileModelArrayList().size(); k++) {
            if (currentFile.equals(trackFile(k))) {
                this.currentSongIndex = k;
            }
        }
        // With three tracks, a match at index 1 gives 2, while a match at 2 stays at 2 and the
        // last track loads again; with no match, the index left from before is used.
        if (this.currentSongIndex >= 0 && this.currentSongIndex < this.currentBook.getAudioFileModelArrayList().size() - 1) {
            this.currentSongIndex++;
        }
        return trackFile(this.currentSongIndex);
    }

    /** The local path of the current book's track at the index. */
    private String trackFile(int index) {
        // The local name is the last segment of the track's URL, inside the app's external files
        // directory, which is where BackgroundNotificationService saves the download.
        int lastIndex = this.currentBook.getAudioFileModelArrayList().get(index).getUrl().lastIndexOf("/");
        return this.getExternalFilesDir(null) + File.separator + this.currentBook.getAudioFileModelArrayList().get(index).getUrl().substring(lastIndex + 1);
    }

}

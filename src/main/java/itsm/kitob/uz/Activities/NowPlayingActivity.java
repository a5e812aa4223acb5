/*
 * Shows the player screen for the audiobook whose id is saved in shared preferences, and drives
 * playback held in MusicService's static mediaPlayer and playOrPause fields. loadData reads the
 * id, then initViews rebuilds the book from its stored favorite JSON and lists its audio files.
 * Previous, next and list taps turn a file URL into a path under the app's external files
 * directory and send it to the service with a PLAY_SONG intent. From onResume a runnable refreshes
 * the play icon, times and seek bar every 500 ms until onDestroy removes it. The volume bar sets
 * the music stream volume directly.
 */
package itsm.kitob.uz.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import itsm.kitob.uz.Adapters.ContentsAdapter;
import itsm.kitob.uz.Model.RestBooksModel;
import itsm.kitob.uz.R;
import itsm.kitob.uz.Realm.KFavorite;
import itsm.kitob.uz.Realm.RealmHelper;
import itsm.kitob.uz.SupportingFiles.Constants;
import itsm.kitob.uz.SupportingFiles.MusicService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NowPlayingActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView duration, time, textAudio, textCategory;
    private SeekBar seekBar, volumeSeekbar;
    private Button playBtn;

    /**
     * "mm:ss" shows only minutes and seconds of the millisecond value, so lengths of an hour or
     * more wrap. For example, 3,725,000 ms (62 min 5 s) prints as "02:05".
     */
    private SimpleDateFormat timeDuration = new SimpleDateFormat("mm:ss");
    private RestBooksModel currentBook;
    /**
     * Index into the book's audio file list. It starts at 0 whatever the service is already
     * playing, and previous, next and list taps all update it.
     */
    private int currentSongIndex = 0;
    private String bookId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_now_playing);

        // Durations are formatted as times of day in UTC, so no zone offset shifts them.
        timeDuration.setTimeZone(TimeZone.getTimeZone("UTC"));
        // loadData must run first because initViews looks up the book by bookId.
        loadData();
        initViews();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.expand:

                onBackPressed();
                overridePendingTransition(R.anim.no_animation, R.anim.fade_out);
                break;

            case R.id.play:

                // Play and pause are both one toggle action in the service; the runnable updates
                // the button icon on its next tick.
                Intent pauseIntent = new Intent(NowPlayingActivity.this, MusicService.class);
                pauseIntent.setAction(Constants.PLAY_OR_PAUSE_ACTION);
                startService(pauseIntent);
                break;

            case R.id.left:

                try {

                    // Clamped at 0, so pressing previous on the first file restarts that file.
                    if (currentSongIndex > 0)
                        currentSongIndex = currentSongIndex -1;

                    // Only the name after the last slash is kept. For example, a URL ending in
                    // "/part2.mp3" plays the file part2.mp3 inside the app's external files
                    // directory.
                    String  songPath = currentBook.getAudioFileModelArrayList().get(currentSongIndex).getUrl();
                    int indexSlash = songPath.lastIndexOf("/") ;
                    String fileName = songPath.substring(indexSlash + 1);
                    String filePath = getExternalFilesDir(null) + File.separator + fileName;

                    Intent leftIntent = new Intent(NowPlayingActivity.this, MusicService.class);
                    leftIntent.setAction(Constants.PLAY_SONG);
                    leftIntent.setData(Uri.parse(filePath));
                    startService(leftIntent);

                } catch (Exception e){
                    // Errors such as an empty file list are only printed, and no intent is sent.
                    e.printStackTrace();
                }

                break;

            case R.id.right:

                try {

                    // Clamped at the last index, so pressing next on the final file restarts it.
                    if (currentSongIndex < currentBook.getAudioFileModelArrayList().size() - 1)
                        currentSongIndex = currentSongIndex + 1;

                    String  songPath = currentBook.getAudioFileModelArrayList().get(currentSongIndex).getUrl();
                    int indexSlash = songPath.lastIndexOf("/") ;
                    String fileName = songPath.substring(indexSlash + 1);
                    String filePath = getExternalFilesDir(null) + File.separator + fileName;

                    Intent rightIntent = new Intent(NowPlayingActivity.this, MusicService.class);
                    rightIntent.setAction(Constants.PLAY_SONG);
                    rightIntent.setData(Uri.parse(filePath));
                    startService(rightIntent);

                } catch (Exception e){
                    e.printStackTrace();
                }

                break;

            case R.id.replay:
                // Back 10 s, not before the track's start.
                MusicService.mediaPlayer.seekTo(Math.max(MusicService.mediaPlayer.getCurrentPosition() - 10000, 0));
                break;

            case R.id.forward:
                // Ahead 10 s, not past the track's end.
                MusicService.mediaPlayer.seekTo(Math.min(MusicService.mediaPlayer.getCurrentPosition() + 10000, MusicService.mediaPlayer.getDuration()));
                break;

        }
    }

    @Override
    protected void onResume() {

        // If reading the player throws, the exception is printed and the refresh runnable is not
        // started for this resume.
        try {
            seekBar.setProgress(MusicService.mediaPlayer.getCurrentPosition());
            seekBar.setMax(MusicService.mediaPlayer.getDuration());
            handler.post(runnable);
        } catch (Exception e){
            e.printStackTrace();
        }


        super.onResume();
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            try {

                // "play" means audio is playing, so the button offers pause; any other value shows
                // the play icon.
                if (MusicService.playOrPause.equals("play")){
                    playBtn.setBackgroundResource(R.drawable.ic_pause);
                } else
                    playBtn.setBackgroundResource(R.drawable.ic_play);

                duration.setText(timeDuration.format(MusicService.mediaPlayer.getCurrentPosition()));
                // Remaining time is duration minus position, formatted with the same mm:ss rule.
                time.setText(timeDuration.format(MusicService.mediaPlayer.getDuration() - MusicService.mediaPlayer.getCurrentPosition()));
                // The range follows the track now loaded, which previous, next or a row may change.
                seekBar.setMax(MusicService.mediaPlayer.getDuration());
                seekBar.setProgress(MusicService.mediaPlayer.getCurrentPosition());
                // A new listener is set on each tick. Only user drags seek the player, so the
                // setProgress calls above do not feed back into seekTo.
                SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        if (fromUser)
                            MusicService.mediaPlayer.seekTo(seekBar.getProgress());
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                };
                seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
                // Reschedules itself every 500 ms. An exception above skips this line, which stops
                // the refresh until the next resume.
                handler.postDelayed(this, 500);

            } catch (Exception e){
                e.printStackTrace();
            }

        }
    };

    /**
     * Created when the activity is constructed, so it posts to the main thread, where the runnable
     * can touch views.
     */
    private Handler handler = new Handler();
    
    @Override
    protected void onDestroy() {

        // Removes pending ticks so the runnable stops updating this screen's views once it is
        // destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
    
    private void initViews() {
        
        Button expandBtn = findViewById(R.id.expand);
        playBtn = findViewById(R.id.play);
        Button leftBtn = findViewById(R.id.left);
        Button rightBtn = findViewById(R.id.right);
        Button replayBtn = findViewById(R.id.replay);
        Button forwardBtn = findViewById(R.id.forward);
        textAudio = findViewById(R.id.text_audio);
        textCategory = findViewById(R.id.text_category);
        duration = findViewById(R.id.duration);
        time = findViewById(R.id.time);
        seekBar = findViewById(R.id.seekbar);
        volumeSeekbar = findViewById(R.id.volume_seekbar);

        initControls();

        // The book is read from the stored favorite with this id; its JSON is parsed into the
        // model used by the list and the buttons.
        KFavorite kFavorite =  RealmHelper.getInstance().getFavoriteBook(bookId);
        try {
            JSONObject jsonBook = new JSONObject(kFavorite.getJsonString());
            currentBook = new RestBooksModel(jsonBook);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        textAudio.setText(currentBook.getName_uz());
        // Author line is the first name and last name joined by one space.
        textCategory.setText(currentBook.getAuthorsModel().getName_uz().concat(" ").concat(currentBook.getAuthorsModel().getLastName_uz()));

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ContentsAdapter contentsAdapter = new ContentsAdapter(NowPlayingActivity.this, currentBook.getAudioFileModelArrayList());
        recyclerView.setAdapter(contentsAdapter);
        // A row tap moves currentSongIndex to that row, so previous and next continue from the
        // tapped file.
        contentsAdapter.setListener((position, url) -> {

            currentSongIndex = position;
            String  songPath = currentBook.getAudioFileModelArrayList().get(currentSongIndex).getUrl();
            int indexSlash = songPath.lastIndexOf("/") ;
            String fileName = songPath.substring(indexSlash + 1);
            String filePath = getExternalFilesDir(null) + File.separator + fileName;

            Intent intent = new Intent(NowPlayingActivity.this, MusicService.class);
            intent.setAction(Constants.PLAY_SONG);
            intent.setData(Uri.parse(filePath));
            startService(intent);

        });
        
        expandBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        replayBtn.setOnClickListener(this);
        forwardBtn.setOnClickListener(this);
        
    }

    private void initControls() {

        try {


            final AudioManager audioManager =
                    (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            // The bar's range matches the music stream's volume steps, and it starts at the
            // current level.
            volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

            volumeSeekbar.setProgress(audioManager.getStreamVolume(
                    AudioManager.STREAM_MUSIC));

            // Attached after the initial setProgress, so opening the screen does not write the
            // volume back.
            volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // Flag 0 changes the volume without showing the system volume UI.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadData() {

        SharedPreferences sharedPreferences = getSharedPreferences(Constants.SHARED_PREFS, Context.MODE_PRIVATE);
        // An empty string is returned when no id has been saved.
        bookId = sharedPreferences.getString("bookId", "");

    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back always closes with the fade-out transition; the collapse button goes through here
        // as well.
        overridePendingTransition(R.anim.no_animation, R.anim.fade_out);
    }

}

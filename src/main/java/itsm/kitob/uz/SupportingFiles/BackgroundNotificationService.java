/*
 * Downloads one audio file per request in the background and reports it through a progress
 * notification and a local broadcast. onHandleIntent posts notification id 0 and splits the "file"
 * extra into a base URL and a file name. downloadFile fetches the name through RetroClient and
 * hands the body to downloadAudio, which streams it into the app's external files directory and
 * redraws the progress bar. On success onDownloadComplete broadcasts the local path and shows a
 * completion entry. On an IOException the partial file is deleted and a not-complete broadcast is
 * sent. Every step reuses the builder and manager fields set at the start of onHandleIntent.
 */
package itsm.kitob.uz.SupportingFiles;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import itsm.kitob.uz.API.RetroClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * IntentService runs onHandleIntent on a worker thread, one intent at a time, so the blocking
 * download below stays off the main thread.
 */
public class BackgroundNotificationService extends IntentService {
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    public BackgroundNotificationService() {
        super("Service");

    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, and NotificationCompat ignores the channel
        // id on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(Constants.CHANNEL_ID, Constants.CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);

            mChannel.setDescription("no sound");
            // No sound, lights or vibration keep the frequent progress updates silent; the light
            // color has no effect while lights are disabled.
            mChannel.setSound(null, null);
            mChannel.enableLights(false);
            mChannel.setLightColor(Color.BLUE);
            mChannel.enableVibration(false);
            notificationManager.createNotificationChannel(mChannel);
        }

        // Defaults 0 turns off the default sound, vibration and lights; progress, completion and
        // cancel calls all use id 0, so they change this one entry.
        notificationBuilder = new NotificationCompat.Builder(this, Constants.CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("Download")
                .setContentText("Downloading audio")
                .setDefaults(0)
                .setAutoCancel(true);
        notificationManager.notify(0, notificationBuilder.build());
        // The extra is split at its last slash: everything up to and including the slash is the
        // base for the Retrofit client, and the rest is the file name, e.g. a value ending in
        // /audio/ch1.mp3 gives a base ending in audio/ and the name ch1.mp3.
        int lastSlash = intent.getExtras().getString("file").lastIndexOf("/");
        downloadFile(intent.getExtras().getString("file").substring(0,lastSlash + 1),intent.getExtras().getString("file").substring(lastSlash + 1));
    }

    private void downloadFile(String url,String path) {

        // The service is built for the base URL, and downloadFile requests the bare name relative
        // to it.
        Call<ResponseBody> call = RetroClient.getApiDownloadService(url).downloadFile(path);
        try {
            // execute() blocks this worker thread until the response arrives.
            ResponseBody response = call.execute().body();
            downloadAudio(response,path);

        } catch (IOException e) {
            e.printStackTrace();
            // A failed download leaves no partial file, closes its progress notification and is
            // reported to the receivers as not complete.
            File outputFile = new File(getExternalFilesDir(null), path);
            outputFile.delete();
            notificationManager.cancel(0);
            sendProgressUpdate(false, outputFile.getAbsolutePath());
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    private void downloadAudio(ResponseBody body,String path) throws IOException {
        // An error status comes without a body and fails as a broken download does.
        if (body == null) {
            throw new IOException("No file at " + path);
        }
        byte data[] = new byte[4096];
        long fileSize =  body.contentLength();
        long total = 0;
        int count;
        InputStream input = new BufferedInputStream(body.byteStream(), 8192);
        File outputFile = new File(this.getExternalFilesDir(null),path);
        // The local file takes the name from the URL, the same name MusicService.trackFile later
        // builds, and any earlier file with that name is overwritten.
        OutputStream output = new FileOutputStream(outputFile);
        boolean isDownloaded = false;
        try {
            while ((count = input.read(data)) != -1) {
                total += count;

                // The division is done in double so the percentage is computed before truncation.
                // For example, 2048 of 8192 bytes gives 25. A body of unknown length (-1) shows
                // no percentage.
                if (fileSize > 0) {
                    int progress =(int) ((double) (total * 100) / fileSize);
                    updateNotification(progress);
                }
                output.write(data, 0, count);
                // This becomes true only after a chunk is written, so a zero-byte body is reported
                // with downloadComplete false.
                isDownloaded = true;
            }

            // This runs only when the stream ends without an exception; a read or write failure
            // goes to the catch in downloadFile instead.
            onDownloadComplete(isDownloaded,outputFile.getAbsolutePath());
            output.flush();
        } finally {
            // Both streams are closed on success and on failure.
            output.close();
            input.close();
        }
    }

    private void updateNotification(int currentProgress) {

        // Max 100 with indeterminate false draws a bar filled to the percentage, and notifying id
        // 0 again replaces the current entry.
        notificationBuilder.setProgress(100, currentProgress, false);
        notificationBuilder.setContentText("Downloaded: " + currentProgress + "%");
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void sendProgressUpdate(boolean downloadComplete,String file) {
        // LocalBroadcastManager keeps the broadcast inside the app; receivers get downloadComplete
        // and the absolute path in "file".
        Intent intent = new Intent(Constants.PROGRESS_UPDATE);
        intent.putExtra("downloadComplete", downloadComplete);
        intent.putExtra("file", file);
        LocalBroadcastManager.getInstance(BackgroundNotificationService.this).sendBroadcast(intent);
    }

    private void onDownloadComplete(boolean downloadComplete,String file) {
        sendProgressUpdate(downloadComplete,file);
        // Progress 0 of 0 removes the bar, so the re-posted entry shows only the completion text.
        notificationManager.cancel(0);
        notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setContentText("Audio Download Complete");
        notificationManager.notify(0, notificationBuilder.build());
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task only cancels the notification; nothing here stops the download.
        notificationManager.cancel(0);
    }
}

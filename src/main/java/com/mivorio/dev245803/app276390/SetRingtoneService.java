/*
 * Reads the item, asset folder and sound type from prefixed extras. It creates the MediaStore row
 * first and then copies the audio into it. On Android 10+ the copy goes through the resolver;
 * before that it goes to a file path stored in DATA. Only after the copy is the row made the
 * default for the type. The result action starts as ERROR and changes to RINGTONE_SET only when
 * every step passes. An IOException removes any row already created.
 */
package com.mivorio.dev245803.app276390;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/***************************************************************************************************
 * Sets a playlist item as the default ringtone, notification or alarm sound
 * Copies the item's audio (an asset of the playlist's folder, or its URL) to the public folder of
 * that type, enters it in the MediaStore and makes it the default. Broadcasts RINGTONE_SET, or
 * ERROR.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Prefix for every extra name and result action of this service.
     */
    private static final String P = "com.mivorio.dev245803.app276390.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(P + "AUDIO_ITEM");
        String folder = intent.getStringExtra(P + "AUDIO_FOLDER");
        // A missing type extra means a ringtone.
        int type = intent.getIntExtra(P + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String action = P + "ERROR";
        Uri entry = null;
        try {
            // Any type other than notification or alarm uses the ringtones folder.
            String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                    : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
            String uri = item.getUri();
            // Example: "sounds/bell.mp3" gives "bell.mp3"; a value without '/' is used whole.
            String name = uri.substring(uri.lastIndexOf('/') + 1);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            // For the three known types exactly one of these flags is true.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            File file = new File(Environment.getExternalStoragePublicDirectory(directory), name);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android 10 the MediaStore places the file itself.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
            } else {
                // Before Android 10 the folder is made here and the row points at the file through
                // DATA.
                file.getParentFile().mkdirs();
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            }
            entry = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // A failed insert becomes an IOException, so the ERROR broadcast is sent.
            if (entry == null) {
                throw new IOException("No MediaStore entry for " + name);
            }
            // An asset is opened at folder + "/" + uri; otherwise uri is fetched as a URL.
            try (InputStream in = item.isAsset() ? getAssets().open(folder + "/" + uri) : new URL(uri).openStream();
                 OutputStream out = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                         ? getContentResolver().openOutputStream(entry) : new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            // Set only once the whole file is written and both streams are closed.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, entry);
            action = P + "RINGTONE_SET";
        } catch (IOException e) {
            e.printStackTrace();
            if (entry != null) {
                // Removes the half-made row so no empty sound is left listed.
                getContentResolver().delete(entry, null, null);
            }
        }
        Intent result = new Intent(action);
        // Adds the default category to the result intent before broadcasting it.
        result.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(result);
    }
}

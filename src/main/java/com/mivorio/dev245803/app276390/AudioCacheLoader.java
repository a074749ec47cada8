package com.mivorio.dev245803.app276390;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the AudioCacheMap that AudioCacheSaver wrote to the private file FILENAME; broadcasts
 * LOADED with the file name and the map (an empty one when there is no file yet), or ERROR.
 */
public class AudioCacheLoader extends IntentService {
    private static final String P = "com.mivorio.dev245803.app276390.";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String filename = intent.getStringExtra(P + "extra.FILENAME");
        Intent reply = new Intent(P + "AudioCacheLoader.broadcast.LOADED");
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra(P + "extra.FILENAME", filename);
        // getFileStreamPath and openFileInput both use the app's private files directory, so the
        // check and the read see the same file.
        final File file = getFileStreamPath(filename);
        if (!file.exists()) {
            reply.putExtra(P + "extra.AUDIO_CACHE", new AudioCacheMap());
        } else {
            final Parcel parcel = Parcel.obtain();
            try (FileInputStream in = openFileInput(filename)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // The whole file is read into memory because unmarshall takes one byte array.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                parcel.unmarshall(bytes.toByteArray(), 0, bytes.size());
                // unmarshall leaves the position at the end, so it is rewound before the map reads
                // it.
                parcel.setDataPosition(0);
                // On an error, the reply keeps FILENAME but carries no AUDIO_CACHE.
                reply.putExtra(P + "extra.AUDIO_CACHE", new AudioCacheMap(parcel, (byte) 0));
            } catch (IOException | RuntimeException e) {
                // a file that cannot be read or parsed
                reply.setAction(P + "AudioCacheLoader.broadcast.ERROR");
            } finally {
                // The parcel goes back to the pool on every path, including a failed read.
                parcel.recycle();
            }
        }
        sendBroadcast(reply);
    }
}

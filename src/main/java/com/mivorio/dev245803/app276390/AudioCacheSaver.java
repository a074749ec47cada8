/*
 * Runs on the IntentService worker thread, one intent at a time. The map from the intent is
 * written into a pooled Parcel, the Parcel's raw bytes go to the file, and the reply's action ends
 * in SAVED or ERROR.
 */
package com.mivorio.dev245803.app276390;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map, as its Parcel bytes, to the private file FILENAME; broadcasts SAVED
 * or ERROR with the file name.
 */
public class AudioCacheSaver extends IntentService {
    private static final String P = "com.mivorio.dev245803.app276390.";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String filename = intent.getStringExtra(P + "extra.FILENAME");
        final AudioCacheMap cache = intent.getParcelableExtra(P + "extra.AUDIO_CACHE");
        String result = "SAVED";
        final Parcel parcel = Parcel.obtain();
        // MODE_PRIVATE replaces any earlier file, so it holds only the last map saved.
        try (FileOutputStream out = openFileOutput(filename, MODE_PRIVATE)) {
            cache.writeToParcel(parcel, 0);
            out.write(parcel.marshall());
        } catch (IOException e) {
            result = "ERROR";
        } finally {
            // The Parcel goes back to the pool whether or not the write succeeded.
            parcel.recycle();
        }
        Intent reply = new Intent(P + "AudioCacheSaver.broadcast." + result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra(P + "extra.FILENAME", filename);
        sendBroadcast(reply);
    }
}

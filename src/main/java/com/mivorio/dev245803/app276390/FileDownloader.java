/*
 * A started service that queues each download request onto one worker thread, and answers a CANCEL
 * for the download in progress by setting a flag that the copy loop checks. The worker fetches
 * over HTTP, writes TO_PATH and reports each stage by broadcast, while a main-thread count of
 * queued work decides when the service stops. running and cancelled are volatile because the main
 * thread reads or writes them while the worker runs.
 */
package com.mivorio.dev245803.app276390;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads FROM_URI to TO_PATH, one at a time on its own worker thread, so that a CANCEL for
 * the running download is answered while it runs. Broadcasts DOWNLOADING, then DOWNLOADED,
 * CANCELLED or ERROR; a reply typed as one of the unacceptable mime types is an ERROR.
 */
public class FileDownloader extends Service {
    private static final String P = "com.mivorio.dev245803.app276390.";
    /**
     * A single thread runs downloads one after another, in the order their start intents arrived.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile String running;
    private volatile boolean cancelled;
    /**
     * Count of downloads queued or running, changed only on the main thread (here and in the
     * runnable posted after each download), so it needs no locking.
     */
    private int pending;
    private int lastStartId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        lastStartId = startId;
        // A CANCEL only flags the download now running, matched by its FROM_URI; one still waiting
        // in the queue is not affected.
        if ((P + "FileDownloader.action.CANCEL").equals(intent.getAction())) {
            String fromUri = intent.getStringExtra(P + "extra.FROM_URI");
            if (fromUri != null && fromUri.equals(running)) {
                cancelled = true;
            }
            stopWhenIdle();
        } else {
            pending++;
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    download(intent);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pending--;
                            stopWhenIdle();
                        }
                    });
                }
            });
        }
        return START_NOT_STICKY;
    }

    private void stopWhenIdle() {
        if (pending == 0) {
            // stopSelf with the latest start id is ignored if a newer start has arrived since, so
            // a command that came in meanwhile keeps the service alive.
            stopSelf(lastStartId);
        }
    }

    @Override
    public void onDestroy() {
        worker.shutdownNow();
    }

    private void download(Intent intent) {
        final String fromUri = intent.getStringExtra(P + "extra.FROM_URI");
        final String toPath = intent.getStringExtra(P + "extra.TO_PATH");
        final String accept = intent.getStringExtra(P + "extra.ACCEPT_HEADER");
        final boolean autoplay = intent.getBooleanExtra(P + "extra.AUTOPLAY", false);
        final ArrayList<String> refused =
                intent.getStringArrayListExtra(P + "extra.UNACCEPTABLE_MIME_TYPES");
        final File file = new File(toPath);
        // Cleared before the download is named, so a CANCEL for it is never lost.
        cancelled = false;
        running = fromUri;
        broadcast("DOWNLOADING", fromUri, toPath, autoplay, null);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fromUri).openConnection();
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            String type = connection.getContentType();
            // Parameters after ';' are dropped before the check; e.g. "text/html; charset=UTF-8"
            // becomes "text/html", and a missing type becomes "".
            type = (type != null) ? type.split(";")[0].trim() : "";
            if (refused != null && refused.contains(type)) {
                broadcast("ERROR", fromUri, toPath, autoplay, "Unacceptable mime type: " + type);
                return;
            }
            final byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                int n;
                // cancelled is checked before every read of up to 8192 bytes, so a CANCEL stops
                // the copy at the next read and leaves a partial file, which is then deleted.
                while (!cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            if (cancelled) {
                file.delete();
                broadcast("CANCELLED", fromUri, toPath, autoplay, null);
            } else {
                broadcast("DOWNLOADED", fromUri, toPath, autoplay, null);
            }
        } catch (IOException e) {
            // A non-200 reply, a malformed URL or a failed read all end here; any partial file is
            // deleted and the exception text is sent as the error message.
            file.delete();
            broadcast("ERROR", fromUri, toPath, autoplay, e.toString());
        } finally {
            // Cleared in every outcome, so a later CANCEL with this URI no longer matches.
            running = null;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void broadcast(String what, String fromUri, String toPath, boolean autoplay,
                           String errorMessage) {
        // The action is the package prefix, then "FileDownloader.broadcast.", then the stage name;
        // FROM_URI, TO_PATH and AUTOPLAY are echoed back and identify the download.
        Intent intent = new Intent(P + "FileDownloader.broadcast." + what);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(P + "extra.FROM_URI", fromUri);
        intent.putExtra(P + "extra.TO_PATH", toPath);
        intent.putExtra(P + "extra.AUTOPLAY", autoplay);
        intent.putExtra(P + "extra.ERROR_MESSAGE", errorMessage);
        sendBroadcast(intent);
    }
}

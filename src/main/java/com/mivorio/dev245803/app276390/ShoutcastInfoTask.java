package com.mivorio.dev245803.app276390;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Reads a Shoutcast v1 server's /7.html statistics for a stream URL; a .pls or .m3u URL is first
 * resolved to the stream it names. Any failure gives StreamInfo.empty().
 */
public final class ShoutcastInfoTask extends AsyncTask<String, Void, StreamInfo> implements Cancelable {
    /**
     * Not final: cancelling clears it.
     */
    private StatsListener listener;

    public ShoutcastInfoTask(StatsListener listener) {
        this.listener = listener;
    }

    @Override
    protected final StreamInfo doInBackground(String... urls) {
        try {
            String streamUrl = urls[0];
            // Only the path's extension decides. Locale.US keeps the lower-casing the same in
            // every locale.
            String path = new URL(streamUrl).getPath().toLowerCase(Locale.US);
            if (path.endsWith(".pls") || path.endsWith(".m3u")) {
                // The first stream listed is the one played.
                streamUrl = new PlaylistParser().parse(streamUrl).get(0).link;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL(streamUrl), "/7.html").openConnection();
            // A Shoutcast v1 server answers other agents with the stream itself.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // Connecting and reading each give up after 10 seconds.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            String page;
            try {
                page = read(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
            // Tags are stripped and the line split into at most seven fields, so commas in the
            // title stay in the last one. "5,1,9,100,7,128,A, B" gives the title "A, B".
            String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
            return new StreamInfo(streamUrl, Integer.parseInt(fields[0]), Integer.parseInt(fields[1]),
                    Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Integer.parseInt(fields[4]),
                    Integer.parseInt(fields[5]), fields[6]);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            // A short or malformed line.
            e.printStackTrace();
        }
        // Reached only after a caught failure.
        return StreamInfo.empty();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        // ISO-8859-1 maps every byte to one char, so any response decodes without error.
        return out.toString("ISO-8859-1");
    }

    @Override
    protected final void onPostExecute(StreamInfo streamInfo) {
        // A cancelled task reports nothing.
        if (!isCancelled() && listener != null) {
            listener.onStreamInfo(streamInfo);
        }
    }

    @Override
    protected final void onCancelled() {
        // Once cancelled, the task holds no reference to the listener.
        listener = null;
    }
}

/*
 * Opens an HTTP connection to the URL, reads the body line by line as UTF-8 and keeps, in file
 * order, each line that is a bare http or https URL, or the text after the first '=' of a line
 * whose key starts with File in any case. All other lines are skipped, so a body with no such line
 * gives an empty list.
 */
package com.mivorio.dev245803.app276390;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a remote station playlist file, .pls (FileN= lines) or .m3u (URL lines), into one
 * PlaylistEntry per stream it lists.
 */
final class PlaylistParser {
    private static final int TIMEOUT_MS = 15000;

    List<PlaylistEntry> parse(String url) throws IOException {
        final List<PlaylistEntry> entries = new ArrayList<PlaylistEntry>();
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both the connect and the read wait give up after 15 seconds with an IOException.
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            final BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                final int eq = line.indexOf('=');
                // A bare URL is tested first, so a URL that itself contains '=' is kept whole
                // rather than split.
                if (line.startsWith("http://") || line.startsWith("https://")) {
                    add(entries, line);
                } else if (eq > 0 && line.regionMatches(true, 0, "File", 0, 4)) {
                    add(entries, line.substring(eq + 1).trim());
                }
            }
            reader.close();
        } finally {
            // Runs on success and on failure, so the connection is released even when reading
            // throws.
            connection.disconnect();
        }
        return entries;
    }

    private void add(List<PlaylistEntry> entries, String link) {
        final PlaylistEntry entry = new PlaylistEntry(this, (byte) 0);
        entry.link = link;
        entries.add(entry);
    }
}

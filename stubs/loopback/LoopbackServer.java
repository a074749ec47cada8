/*
 * Stand-in for the remote hosts that the app's data names and that can't be had here: the station streams,
 * the Shoutcast stats page (/7.html), the playlist files, the audio files and the feeds.
 * A small HTTP/1.0 server on the loopback address (plain ServerSocket, one daemon thread per connection, GET only).
 * It serves the files of stubs/loopback/www by path, and a few live paths:
 *   /stream/<n>        an ICY stream looping the frames of www/audio/<n>.mp3, a StreamTitle block every META_INT bytes
 *                      when asked with "Icy-MetaData: 1"; it ends when the client closes or after STREAM_LIMIT_MS;
 *   /7.html            the Shoutcast v1 line, counted from the live /stream connections;
 *   /audio/slow.mp3    a larger body written slowly; /audio/refused.mp3 a text/html page.
 * Tests may put(...) resources in memory, reset() them, and take the station off line with setOnline(false)
 * (then /7.html reports status 0 and /stream/<n> answers 404).
 */
package loopback;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class LoopbackServer {
    public static final int PORT = 18765;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    static final int META_INT = 8192;
    static final int MAX_LISTENERS = 100;
    static final long STREAM_LIMIT_MS = 60000;
    private static final int[] MPEG1_L3_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
    private static final String[][] TITLES = {
            {"The Loopback Players - Quiet Harbour", "Ninety Ohms - Still Water", "Red Cedar - Long Way Round"},
            {"Ninety Ohms - Low Tide", "The Loopback Players - Night Ferry", "Paper Kites Club - Grey Morning"}};

    private static final File WWW = new File(System.getProperty("user.dir"), "stubs/loopback/www");
    private static final Map<String, Object[]> overrides = new ConcurrentHashMap<>();
    private static final Set<String> clients = new HashSet<>();
    private static final String[] nowPlaying = {TITLES[0][0], TITLES[1][0]};
    private static ServerSocket server;
    private static volatile boolean online = true;
    private static int listeners, peak, lastStream = 1;

    private LoopbackServer() {
    }

    /** Starts the server once; returns its base URL. */
    public static synchronized String start() {
        if (server == null) {
            server = bind();
            daemon(() -> {
                while (true) {
                    try {
                        Socket s = server.accept();
                        daemon(() -> serve(s));
                    } catch (IOException e) {
                        return;
                    }
                }
            });
        }
        return BASE;
    }

    /** Binds the port, waiting up to two minutes while another test run on this machine holds it. */
    private static ServerSocket bind() {
        for (int tries = 0; ; tries++) {
            try {
                ServerSocket s = new ServerSocket();
                s.setReuseAddress(true);
                s.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
                return s;
            } catch (IOException e) {
                if (tries == 600) throw new IllegalStateException("loopback server: port " + PORT, e);
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Adds or replaces a resource in memory. */
    public static void put(String path, String contentType, byte[] body) {
        overrides.put(path, new Object[]{contentType, body});
    }

    /** Drops the resources put in memory and sets the station on line again. */
    public static void reset() {
        overrides.clear();
        online = true;
    }

    public static void setOnline(boolean on) {
        online = on;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "loopback");
        t.setDaemon(true);
        t.start();
    }

    private static void serve(Socket s) {
        try (Socket socket = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = String.valueOf(in.readLine()).split(" ");
            boolean icyMeta = false;
            for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
                icyMeta |= h.toLowerCase().replace(" ", "").equals("icy-metadata:1");
            }
            OutputStream out = socket.getOutputStream();
            if (request.length < 2 || !request[0].equals("GET")) {
                send(out, "405 Method Not Allowed", "text/plain", "GET only".getBytes());
                return;
            }
            String path = request[1].replaceFirst("\\?.*", "");
            Object[] put = overrides.get(path);
            if (put != null) {
                send(out, "200 OK", (String) put[0], (byte[]) put[1]);
            } else if (path.startsWith("/stream/")) {
                stream(socket, out, path.substring(8), icyMeta);
            } else if (path.equals("/7.html")) {
                send(out, "200 OK", "text/html", stats().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/audio/slow.mp3")) {
                slow(out);
            } else if (path.equals("/audio/refused.mp3")) {
                send(out, "200 OK", "text/html", ("<html><head><title>Access denied</title></head>"
                        + "<body><p>Downloads are not allowed from here.</p></body></html>").getBytes());
            } else {
                File f = new File(WWW, path);
                if (path.contains("..") || !f.isFile()) {
                    send(out, "404 Not Found", "text/html", "<html><body>Not found</body></html>".getBytes());
                } else {
                    send(out, "200 OK", contentType(path), Files.readAllBytes(f.toPath()));
                }
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".pls")) return "audio/x-scpls";
        if (path.endsWith(".m3u")) return "audio/x-mpegurl";
        if (path.endsWith(".mp3")) return "audio/mpeg";
        if (path.endsWith("rss.xml")) return "application/rss+xml";
        if (path.endsWith("atom.xml")) return "application/atom+xml";
        if (path.endsWith(".html")) return "text/html";
        return "application/octet-stream";
    }

    private static void head(OutputStream out, String status, String type, String extra) throws IOException {
        out.write(("HTTP/1.0 " + status + "\r\nServer: loopback\r\nContent-Type: " + type + "\r\n" + extra
                + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
    }

    private static void send(OutputStream out, String status, String type, byte[] body) throws IOException {
        head(out, status, type, "Content-Length: " + body.length + "\r\n");
        out.write(body);
        out.flush();
    }

    /** The Shoutcast v1 line: current,status,peak,max,unique,bitrate,title. */
    private static synchronized String stats() throws IOException {
        return "<html><body>" + listeners + "," + (online ? 1 : 0) + "," + peak + "," + MAX_LISTENERS + ","
                + clients.size() + "," + bitrate(audio(lastStream)) + "," + nowPlaying[lastStream - 1] + "</body></html>";
    }

    private static byte[] audio(int n) throws IOException {
        byte[] b = Files.readAllBytes(new File(WWW, "audio/" + n + ".mp3").toPath());
        int start = 0;
        if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
            start = 10 + ((b[6] & 127) << 21 | (b[7] & 127) << 14 | (b[8] & 127) << 7 | (b[9] & 127));
        }
        byte[] frames = new byte[b.length - start];
        System.arraycopy(b, start, frames, 0, frames.length);
        return frames;
    }

    /** The bit rate (kbps) named by the first MPEG-1 Layer III frame header. */
    private static int bitrate(byte[] frames) {
        return MPEG1_L3_KBPS[(frames[2] >> 4) & 15];
    }

    private static void stream(Socket socket, OutputStream out, String number, boolean icyMeta) throws IOException {
        int n = number.matches("[0-9]+") ? Integer.parseInt(number) : 0;
        if (!online || n < 1 || n > TITLES.length) {
            send(out, "404 Not Found", "text/html", "<html><body>Stream not found</body></html>".getBytes());
            return;
        }
        byte[] frames = audio(n);
        int kbps = bitrate(frames);
        String client = socket.getInetAddress().getHostAddress();
        synchronized (LoopbackServer.class) {
            lastStream = n;
            peak = Math.max(peak, ++listeners);
            clients.add(client);
        }
        try {
            // Sends an HTTP/1.0 status line with the icy- headers, unlike a SHOUTcast v1 server,
            // which answers a stream request with the status line "ICY 200 OK".
            head(out, "200 OK", "audio/mpeg", "icy-name: Loopback Radio " + n + "\r\nicy-genre: Various\r\nicy-br: "
                    + kbps + "\r\nicy-pub: 0\r\n" + (icyMeta ? "icy-metaint: " + META_INT + "\r\n" : ""));
            long end = System.currentTimeMillis() + STREAM_LIMIT_MS;
            int pos = 0;
            // the first block at once, each further one after the last one's playing time
            for (int block = 0; System.currentTimeMillis() < end; block++) {
                if (block > 0 && !open(socket, META_INT * 8 / kbps)) {
                    return;
                }
                for (int left = META_INT; left > 0; ) {
                    int len = Math.min(left, frames.length - pos);
                    out.write(frames, pos, len);
                    pos = (pos + len) % frames.length;
                    left -= len;
                }
                String title = TITLES[n - 1][block % TITLES[n - 1].length];
                synchronized (LoopbackServer.class) {
                    nowPlaying[n - 1] = title;
                }
                if (icyMeta) {
                    out.write(metadata(title));
                }
                out.flush();
            }
        } finally {
            synchronized (LoopbackServer.class) {
                listeners--;
            }
        }
    }

    /** Waits the given time (the last block's playing time); false as soon as the client closes. */
    private static boolean open(Socket socket, int ms) throws IOException {
        socket.setSoTimeout(ms);
        try {
            return socket.getInputStream().read() >= 0;
        } catch (SocketTimeoutException e) {
            return true;
        }
    }

    /** A length byte (x16 bytes) and "StreamTitle='...';" zero-padded to it. */
    private static byte[] metadata(String title) {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = (text.length + 15) / 16;
        byte[] b = new byte[1 + blocks * 16];
        b[0] = (byte) blocks;
        System.arraycopy(text, 0, b, 1, text.length);
        return b;
    }

    /** 512 KB of audio, 4 KB every 50 ms, with its Content-Length. */
    private static void slow(OutputStream out) throws IOException, InterruptedException {
        byte[] frames = audio(1);
        int size = 512 * 1024;
        head(out, "200 OK", "audio/mpeg", "Content-Length: " + size + "\r\n");
        byte[] chunk = new byte[4096];
        for (int sent = 0; sent < size; sent += chunk.length) {
            for (int i = 0; i < chunk.length; i++) {
                chunk[i] = frames[(sent + i) % frames.length];
            }
            out.write(chunk);
            out.flush();
            Thread.sleep(50);
        }
    }
}

/*
 * Stand-in for the app's remote servers, which can't be reached here: the camera API
 * (GET /cams.json), the images its reply names, and the radio station's stream with ICY metadata.
 * One small HTTP server on this machine's loopback; it takes requests in proxy form
 * ("GET http://host/path"), so pointing the JVM's http.proxyHost/http.proxyPort at it (useAsProxy)
 * sends the app's own addresses here unchanged.
 *
 * The data file is the camera API's reply (about, banners, cams, tags_array, token) plus
 * radio_stream_title, the "Artist - Title" the stream announces. It is read again on every
 * request, so changing it changes what the next fetch gets. Images are served from the data
 * file's folder by their path (/img/... -> DATA_DIR/img/...).
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StandInServer implements Closeable {

    public static final String CAMS_PATH = "/cams.json";
    public static final String RADIO_PATH = "/stream";
    /** Audio bytes between two ICY metadata blocks. */
    public static final int ICY_META_INT = 8192;
    /** A radio connection ends after this many metadata intervals. */
    private static final int RADIO_BLOCKS = 64;

    private final File dataFile;
    private final ServerSocket serverSocket;

    public StandInServer(File dataFile) throws IOException {
        this.dataFile = dataFile.getAbsoluteFile();
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptThread = new Thread(this::acceptLoop, "stand-in-server");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Sends every plain-HTTP request of this JVM through this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", Integer.toString(getPort()));
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> handle(socket), "stand-in-request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            OutputStream out = s.getOutputStream();
            if (requestLine.length < 2 || !"GET".equals(requestLine[0])) {
                respond(out, "405 Method Not Allowed", "text/plain", new byte[0]);
                return;
            }
            String path = new URI(requestLine[1]).getPath();
            if (CAMS_PATH.equals(path)) {
                respond(out, "200 OK", "application/json; charset=utf-8", Files.readAllBytes(dataFile.toPath()));
            } else if (RADIO_PATH.equals(path)) {
                stream(out, "1".equals(headers.get("icy-metadata")));
            } else {
                File file = new File(dataFile.getParentFile(), path);
                if (!path.contains("..") && file.isFile()) {
                    respond(out, "200 OK", "image/png", Files.readAllBytes(file.toPath()));
                } else {
                    respond(out, "404 Not Found", "text/plain", new byte[0]);
                }
            }
        } catch (Exception e) {
            // The client went away or sent something unreadable; that connection ends.
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new IOException("connection closed");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static void respond(OutputStream out, String status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /**
     * Silent audio; when the client asked for metadata, a StreamTitle block follows every
     * ICY_META_INT bytes (one length byte counting 16-byte units, then the padded text).
     */
    private void stream(OutputStream out, boolean withMetadata) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: Stand-in radio\r\n");
        if (withMetadata) {
            head.append("icy-metaint: ").append(ICY_META_INT).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        byte[] metadata = metadataBlock("StreamTitle='" + readRadioTitle() + "';");
        byte[] audio = new byte[ICY_META_INT];
        for (int i = 0; i < RADIO_BLOCKS; i++) {
            out.write(audio);
            if (withMetadata) {
                out.write(metadata);
            }
            out.flush();
        }
    }

    private static byte[] metadataBlock(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int units = (bytes.length + 15) / 16;
        byte[] block = new byte[1 + units * 16];
        block[0] = (byte) units;
        System.arraycopy(bytes, 0, block, 1, bytes.length);
        return block;
    }

    private String readRadioTitle() throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            JsonElement title = new JsonParser().parse(reader).getAsJsonObject().get("radio_stream_title");
            return title == null ? "" : title.getAsString();
        }
    }
}

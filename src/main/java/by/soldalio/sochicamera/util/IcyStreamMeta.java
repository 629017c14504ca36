package by.soldalio.sochicamera.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the current StreamTitle of a SHOUTcast/Icecast stream from its ICY metadata. The stream
 * is asked once, on the first getter call; the title is "Artist - Title".
 */
public class IcyStreamMeta {

    private static final int TIMEOUT = 10000;
    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';", Pattern.DOTALL);

    private URL streamUrl;
    private String streamTitle;

    public IcyStreamMeta(URL streamUrl) {
        this.streamUrl = streamUrl;
    }

    /**
     * The part after " - ", or the whole stream title when it has no separator.
     */
    public String getTitle() throws IOException {
        String title = getStreamTitle();
        int separator = title.indexOf(" - ");
        return separator < 0 ? title : title.substring(separator + 3).trim();
    }

    /**
     * The part before " - ", or "" when the stream title has no separator.
     */
    public String getArtist() throws IOException {
        String title = getStreamTitle();
        int separator = title.indexOf(" - ");
        return separator < 0 ? "" : title.substring(0, separator).trim();
    }

    private String getStreamTitle() throws IOException {
        if (streamTitle == null) {
            streamTitle = retrieveStreamTitle();
        }
        return streamTitle;
    }

    /**
     * Skips icy-metaint bytes of audio, then reads the metadata block: one length byte times 16
     * bytes of text.
     */
    private String retrieveStreamTitle() throws IOException {
        URLConnection connection = streamUrl.openConnection();
        connection.setRequestProperty("Icy-MetaData", "1");
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.connect();
        String metaInt = connection.getHeaderField("icy-metaint");
        InputStream stream = connection.getInputStream();
        try {
            if (metaInt == null) {
                throw new IOException("The stream sends no ICY metadata");
            }
            DataInputStream data = new DataInputStream(stream);
            data.readFully(new byte[Integer.parseInt(metaInt.trim())]);
            byte[] metadata = new byte[data.readUnsignedByte() * 16];
            data.readFully(metadata);
            Matcher matcher = STREAM_TITLE.matcher(new String(metadata, "UTF-8"));
            return matcher.find() ? matcher.group(1) : "";
        } finally {
            stream.close();
        }
    }
}

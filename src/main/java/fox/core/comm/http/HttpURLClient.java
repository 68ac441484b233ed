/*
 * Wraps one HttpURLConnection for a single request. The caller builds it with a timeout and
 * charset, sets the method and headers, may write a raw or multipart body, then reads the status,
 * headers and body and finally disconnects. The output stream is opened lazily and kept, so
 * several writes share one body. Headers, including the multipart Content-Type, must be set before
 * the first write or read, because either of these opens the connection.
 */
package fox.core.comm.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * One request over HttpURLConnection. Headers may be set until the body is written or the
 * response is read; bodies are returned as the server sent them (a gzip body stays gzipped).
 */
public class HttpURLClient {

    private static final int DEFAULT_TIMEOUT = 30000;
    private final HttpURLConnection connection;
    private final String encoding;
    private OutputStream out;

    public HttpURLClient(URL url, int timeout, String encoding) throws IOException {
        this.connection = (HttpURLConnection) url.openConnection();
        this.encoding = encoding;
        // A zero or negative timeout falls back to 30000 ms, and the same value limits both
        // connecting and each read.
        int millis = timeout <= 0 ? DEFAULT_TIMEOUT : timeout;
        connection.setConnectTimeout(millis);
        connection.setReadTimeout(millis);
        connection.setUseCaches(false);
    }

    public void setRequestMethod(String method) throws IOException {
        connection.setRequestMethod(method);
        // Only methods other than GET and HEAD enable output, so write is usable only after a
        // body-carrying method such as POST or PUT.
        connection.setDoOutput(!"GET".equalsIgnoreCase(method) && !"HEAD".equalsIgnoreCase(method));
    }

    public void setRequestProperty(String key, String value) {
        connection.setRequestProperty(key, value);
    }

    /**
     * Opens the exchange; the connection itself is made by the first write or read, so the body's
     * own headers can still be set.
     */
    public void connect() {
        connection.setDoInput(true);
    }

    private OutputStream output() throws IOException {
        // Kept after the first call, so the multipart writer and raw writes append to one stream.
        if (out == null) {
            out = connection.getOutputStream();
        }
        return out;
    }

    public void write(byte[] data) throws IOException {
        output().write(data);
    }

    public void write(FormEntry[] entries) throws IOException {
        // A random UUID with its hyphens removed makes the separator unlikely to appear inside any
        // part's bytes.
        String boundary = "----fox" + UUID.randomUUID().toString().replace("-", "");
        // Must run before output() below, because opening the stream sends the headers; an earlier
        // write would leave this header too late.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        Charset charset = Charset.forName(encoding);
        OutputStream stream = output();
        for (FormEntry entry : entries) {
            // A null entry is skipped and writes no separator.
            if (entry == null) {
                continue;
            }
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(entry.name).append('"');
            // Whether data is non-null decides the part's kind: file parts get a filename
            // parameter, text parts do not.
            if (entry.data != null) {
                head.append("; filename=\"").append(entry.fileName).append('"');
            }
            // Example for a text entry named a with value 1: the part is --boundary, then
            // Content-Disposition: form-data; name="a", then the Content-Type line, a blank line,
            // then 1, each line ending in CRLF.
            head.append("\r\nContent-Type: ").append(entry.contentType).append("\r\n\r\n");
            stream.write(head.toString().getBytes(charset));
            // String.valueOf turns a null text value into the four characters null instead of
            // throwing.
            stream.write(entry.data != null ? entry.data : String.valueOf(entry.value).getBytes(charset));
            stream.write("\r\n".getBytes(charset));
        }
        // The closing delimiter is the boundary with two more hyphens; flushing is left to
        // flush().
        stream.write(("--" + boundary + "--\r\n").getBytes(charset));
    }

    public void flush() throws IOException {
        // Does nothing if no body was ever written.
        if (out != null) {
            out.flush();
        }
    }

    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    /**
     * The whole body; for an error status, the error body.
     */
    public byte[] read() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // A status of 400 or above reads the error stream. When the server sent no error body that
        // stream is null, and an empty array is returned.
        InputStream in = getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in != null) {
            // try-with-resources closes the stream even if copying throws.
            try (InputStream stream = in) {
                copy(stream, buffer);
            }
        }
        return buffer.toByteArray();
    }

    /**
     * Copies a successful body into the stream; an error status throws instead.
     */
    public void read(OutputStream target) throws IOException {
        int code = getResponseCode();
        // Unlike read(), an error status throws with the code and URL, and none of the error body
        // reaches target.
        if (code >= 400) {
            throw new IOException("HTTP " + code + " for " + connection.getURL());
        }
        try (InputStream stream = connection.getInputStream()) {
            copy(stream, target);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1, which only happens at end of stream.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public String getResponseProperty(String key) {
        return connection.getHeaderField(key);
    }

    /**
     * The charset the response's Content-Type names, else the client's own.
     */
    public String getResponseContentEncoding() {
        // Example: text/html; charset="UTF-8" splits at semicolons, the second item matches
        // charset= regardless of case, and with its quotes stripped it yields UTF-8.
        String type = connection.getContentType();
        if (type != null) {
            for (String part : type.split(";")) {
                String item = part.trim();
                if (item.toLowerCase().startsWith("charset=")) {
                    return item.substring("charset=".length()).replace("\"", "");
                }
            }
        }
        // No Content-Type, or one without a charset parameter, falls back to the encoding given to
        // the constructor.
        return encoding;
    }

    public void disconnect() {
        // Releases the connection; call it only after the body has been read.
        connection.disconnect();
    }
}

/*
 * Stand-in server (tests and the start run only): files to download under /transfer/files/
 * (whole, or from a byte offset with a Range request) and an upload endpoint,
 * /transfer/upload, that keeps the multipart form fields and files it receives.
 */
package fox.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Transfers implements StandInServer.Endpoints {

    private static final String ROOT = "/transfer/";

    /**
     * One received upload: its form fields and files (name to bytes) and the file names sent.
     */
    public static final class Upload {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();
    }

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Set<String> slow = ConcurrentHashMap.newKeySet();
    /** The Range header of each download request, "" when there was none. */
    public final List<String> ranges = new CopyOnWriteArrayList<>();
    public final List<Upload> uploads = new CopyOnWriteArrayList<>();

    @Override
    public void reset(JsonObject seed) {
        files.clear();
        slow.clear();
        ranges.clear();
        uploads.clear();
    }

    /**
     * Offers a file at /transfer/files/name; a slow one is sent in small pieces with pauses.
     */
    public String publish(String name, byte[] content, boolean slowly) {
        files.put(name, content);
        if (slowly) {
            slow.add(name);
        }
        return StandInServer.BASE + ROOT + "files/" + name;
    }

    @Override
    public boolean handle(Exchange exchange) throws Exception {
        if (!exchange.path.startsWith(ROOT)) {
            return false;
        }
        String path = exchange.path.substring(ROOT.length());
        if (path.startsWith("files/") && files.containsKey(path.substring(6))) {
            download(exchange, path.substring(6));
        } else if (path.equals("upload") && "POST".equals(exchange.method)) {
            Upload upload = parse(exchange);
            uploads.add(upload);
            exchange.json(200, "{\"code\":0,\"msg\":\"ok\",\"data\":{\"files\":" + upload.files.size() + "}}");
        } else {
            exchange.text(404, "no such transfer");
        }
        return true;
    }

    private void download(Exchange exchange, String name) throws IOException, InterruptedException {
        byte[] content = files.get(name);
        String range = exchange.header("Range");
        ranges.add(range == null ? "" : range);
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            if (from >= content.length) {
                exchange.header("Content-Range", "bytes */" + content.length);
                exchange.send(416, "application/octet-stream", new byte[0]);
                return;
            }
            exchange.header("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
        }
        int status = range == null ? 200 : 206;
        int start = from;
        exchange.stream(status, "application/octet-stream", content.length - start, out -> {
            int piece = slow.contains(name) ? 4096 : content.length;
            for (int at = start; at < content.length; at += piece) {
                out.write(content, at, Math.min(piece, content.length - at));
                out.flush();
                if (slow.contains(name)) {
                    Thread.sleep(15);
                }
            }
        });
    }

    /**
     * The parts of a multipart/form-data body.
     */
    private static Upload parse(Exchange exchange) {
        String type = exchange.header("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).trim();
        String body = new String(exchange.body, StandardCharsets.ISO_8859_1);
        Upload upload = new Upload();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String value = part.substring(headEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName != null) {
                String key = name + ":" + fileName;
                upload.files.put(key, value.getBytes(StandardCharsets.ISO_8859_1));
                upload.fileNames.put(key, fileName);
            } else if (name != null) {
                upload.fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return upload;
    }

    private static String attribute(String head, String name) {
        int at = head.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = head.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int start = at + name.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    /**
     * Writes a response body.
     */
    interface Body {
        void write(OutputStream out) throws IOException, InterruptedException;
    }
}

/*
 * Collects multipart/form-data parts in memory under a random boundary. Parts are written as they
 * are added, and getBody appends the closing delimiter to a copy. getBody can therefore be called
 * again, and parts added after it still appear in the next body.
 */
package com.torlario.mobile.http.multipart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A multipart/form-data body built from string and binary parts.
 */
public class MultipartEntity {

    private static final String CRLF = "\r\n";
    /**
     * A UUID without dashes, i.e. "----yu" followed by 32 hex digits, unique per entity.
     */
    private final String boundary = "----yu" + UUID.randomUUID().toString().replace("-", "");
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void addStringPart(String name, String value) {
        writePart("Content-Disposition: form-data; name=\"" + name + "\"" + CRLF
                + "Content-Type: text/plain; charset=UTF-8" + CRLF, value.getBytes(StandardCharsets.UTF_8));
    }

    public void addBinaryPart(String name, byte[] data) {
        // The filename is the same as the part name.
        writePart("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + name + "\"" + CRLF
                + "Content-Type: application/octet-stream" + CRLF, data);
    }

    private void writePart(String headers, byte[] data) {
        try {
            // Each part is "--" plus the boundary, CRLF, its header lines, an empty line, the data
            // and a closing CRLF.
            out.write(("--" + boundary + CRLF + headers + CRLF).getBytes(StandardCharsets.UTF_8));
            out.write(data);
            out.write(CRLF.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // ByteArrayOutputStream does not fail here, but write(byte[]) still declares
            // IOException.
            throw new IllegalStateException(e);
        }
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    public byte[] getBody() {
        byte[] parts = out.toByteArray();
        byte[] end = ("--" + boundary + "--" + CRLF).getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[parts.length + end.length];
        System.arraycopy(parts, 0, body, 0, parts.length);
        System.arraycopy(end, 0, body, parts.length, end.length);
        return body;
    }
}

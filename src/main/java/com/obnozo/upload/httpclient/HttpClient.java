/*
 * Contract for the transport that an upload task uses: connect and send the form fields, build the
 * multipart framing for files, then read the response status, headers and body.
 */
package com.obnozo.upload.httpclient;

import com.obnozo.upload.request.UploadRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public interface HttpClient extends Cloneable {
    /**
     * Lets a prototype client produce a separate instance for each upload.
     */
    HttpClient clone();

    void connect(UploadRequest request) throws IOException;

    byte[] getFileHeadPart(File file);

    byte[] getEndData();

    int getResponseCode() throws IOException;

    OutputStream getOutputStream() throws IOException;

    InputStream getInputStream() throws IOException;

    long getContentLength();

    String getResponseHeader(String name);

    void close();

    Map<String, List<String>>getHeaderFields();
    InputStream getErrorStream() throws IOException;
}

/*
 * Builds and sends one multipart/form-data POST over HttpURLConnection and then exposes the
 * response. The caller must call connect first: it opens the connection, sets the headers and
 * writes the request's text fields as form parts. The caller then writes each file through
 * getOutputStream, putting getFileHeadPart before the file's bytes and a CRLF after them, and
 * finishes with getEndData. After that, the response methods read from the same connection. The
 * stored connection is the only state, so one instance serves one upload at a time.
 */
package com.obnozo.upload.httpclient;

import android.text.TextUtils;

import com.obnozo.upload.request.UploadRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultHttpClient implements HttpClient {

    /**
     * Appears in the Content-Type header, in every part delimiter and in the closing delimiter, so
     * all three must use this same value.
     */
    public static final String BOUNDARY = "---------------------------";

    /**
     * Used when the file name gives no guessable type.
     */
    private static String DEFAULT_CONTENT_TYPE = "application/octet-stream";


    /**
     * Set only by connect; every other instance method dereferences it, so calling them before
     * connect fails on a null connection.
     */
    private HttpURLConnection connection;

    public DefaultHttpClient() {

    }

    @Override
    public HttpClient clone() {
        // Returns a fresh client with no connection, so each copy can run its own upload.
        return new DefaultHttpClient();
    }

    @Override
    public void connect(UploadRequest request) throws IOException {


        //请求地址
        URL url = new URL(request.getUrl());
        // The URL comes from the request; the cast requires an http or https scheme.
        connection = (HttpURLConnection) url.openConnection();
        //请求方式
        connection.setRequestMethod("POST");
        //分块大小
        connection.setChunkedStreamingMode(1024 * 20);
        // 不使用缓存
        connection.setUseCaches(false);
        //输出数据
        connection.setDoOutput(true);
        //读取数据
        connection.setDoInput(true);
        //读取超时
        connection.setReadTimeout(request.getReadTimeout());
        // 连接超时
        connection.setConnectTimeout(request.getConnectTimeout());
        // 维持长连接
        connection.setRequestProperty("Connection", "Keep-Alive");
        // Content-Type
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

        HashMap<String, String> headers = request.getHeaders();


        // The request's headers are set after the defaults, and setRequestProperty replaces an
        // existing value, so a request header such as Content-Type overrides the multipart one.
        if (headers != null && headers.size() > 0) {

            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                connection.setRequestProperty(key, value);
            }
        }

        connection.connect();

        // The text fields are written first, so they come before any file parts the caller writes
        // later on the same stream.
        OutputStream outputStream = getOutputStream();

        StringBuffer formData = new StringBuffer();
        for (Map.Entry<String, String> entry : request.getDatas().entrySet()) {

            // Entries with an empty or null key or value are skipped entirely and send no part.
            if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                addFormDataPart(formData, entry.getKey(), entry.getValue());
            }
        }
        // getBytes uses the platform default charset for both field names and values.
        outputStream.write(formData.toString().getBytes());
        outputStream.flush();
    }

    /**
     * Appends one text part; for key "a" and value "1" it adds "--" + BOUNDARY + CRLF, then
     * Content-Disposition: form-data;name="a", then CRLF CRLF, then 1 and a CRLF.
     */
    private void addFormDataPart(StringBuffer sb, String key, String value) {
        sb.append(getBoundary());
        sb.append("Content-Disposition").append(": ").append("form-data").append(";");
        sb.append("name").append("=\"").append(key).append("\"");
        sb.append("\r\n\r\n");
        sb.append(value);
        sb.append("\r\n");
    }

    @Override
    public byte[] getFileHeadPart(File file) {

        // The guess is based only on the file name's extension and gives null when it is not
        // recognised.
        String contentType = URLConnection.guessContentTypeFromName(file.getAbsolutePath());
        if (TextUtils.isEmpty(contentType)) {
            contentType = DEFAULT_CONTENT_TYPE;
        }

        StringBuffer sb = new StringBuffer();
        // Produces only the part's delimiter and headers, ending with the blank line; the file
        // bytes and the trailing CRLF are written by the caller.
        sb.append(getBoundary());

        sb.append("Content-Disposition").append(": ").append("form-data").append(";");
        sb.append("name").append("=\"").append("file").append("\";");
        sb.append("filename").append("=\"").append(file.getName()).append("\";");

        sb.append("\r\n");

        sb.append("Content-Type").append(":").append(contentType);


        sb.append("\r\n\r\n");
        return sb.toString().getBytes();
    }

    @Override
    public byte[] getEndData() {
        StringBuffer sb = new StringBuffer();
        // Every part, field or file, already ends with its CRLF, so the closing delimiter "--" +
        // BOUNDARY + "--" follows directly.
        sb.append("--");
        sb.append(BOUNDARY);
        sb.append("--");
        sb.append("\r\n");

        return sb.toString().getBytes();
    }

    private String getBoundary() {
        // Opening delimiter line for a part: two dashes, the boundary and a CRLF.
        return "--" + BOUNDARY + "\r\n";
    }

    @Override
    public int getResponseCode() throws IOException {
        if (connection instanceof HttpURLConnection) {
            HttpURLConnection httpURLConnection = (HttpURLConnection) connection;
            return httpURLConnection.getResponseCode();
        }
        return 0;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public long getContentLength() {
        // A missing header makes parseLong see null, and a non-numeric one also throws
        // NumberFormatException; both return -1.
        String contentLengthValue = connection.getHeaderField("Content-Length");


        try {
            long len = Long.parseLong(contentLengthValue);


            return len;
        } catch (NumberFormatException e) {
        }

        return -1;

    }

    @Override
    public String getResponseHeader(String name) {
        return connection.getHeaderField(name);
    }

    @Override
    public void close() {
        // Drops the connection after the response has been read; the client is not used again
        // afterwards.
        connection.disconnect();

    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return connection.getHeaderFields();
    }

    @Override
    public InputStream getErrorStream() {
        if (connection instanceof HttpURLConnection) {
            HttpURLConnection httpURLConnection = (HttpURLConnection) connection;
            return httpURLConnection.getErrorStream();
        }
        return null;
    }
}

/*
 * Carries out one upload on the calling thread and reports how it ended in a Response. run sums
 * the sizes of the request's files, gets a client from ComponentHolder and connects, which sends
 * the form fields, and then streams each file between multipart framing pieces before reading the
 * reply text. The request's status is polled before connecting, after connecting and after every
 * buffer written, so a pause (status 5) or cancel (status -999) set by another thread ends the
 * upload with a paused or cancelled response. Any I/O failure becomes a connection error, and the
 * client and streams are always closed on the way out.
 */
package com.obnozo.upload.internal;

import com.obnozo.upload.Response;
import com.obnozo.upload.httpclient.HttpClient;
import com.obnozo.upload.request.UploadRequest;

import fox.core.util.IOUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Map;

public class UploadTask {
    /**
     * Each read and write moves at most 4096 bytes, which sets how often the pause and cancel
     * checks run.
     */
    private static final int BUFFER_SIZE = 4096;

    private final UploadRequest request;
    /**
     * These fields are set inside run and released by closeAllSafely; run is synchronized so one
     * call cannot overwrite another's.
     */
    private HttpClient httpClient;
    private OutputStream outputStream;
    private BufferedReader bufferedReader;

    private UploadTask(UploadRequest request) {
        this.request = request;
    }

    static UploadTask create(UploadRequest request) {
        return new UploadTask(request);
    }

    /**
     * Files missing on disk add nothing to the total, although the upload loop later fails on
     * them.
     */
    private long caculateTotalSize() {
        Map<String, UploadRequest.UploadFileInfo> files = request.getFiles();

        long total = 0;
        for (Map.Entry<String, UploadRequest.UploadFileInfo> entry : files.entrySet()) {
            UploadRequest.UploadFileInfo fileInfo = entry.getValue();
            File file = new File(fileInfo.getPath());
            if (file.exists()) {
                total += file.length();
            }
        }
        return total;
    }

    synchronized Response run() {
        // The total is recomputed on every run, including resumes; uploadedBytes is not reset
        // here.
        request.setTotalBytes(caculateTotalSize());
        Response response = new Response(false);


        if (request.getStatus() == -999) {
            response.setCancelled(true);
            return response;
        }

        if (request.getStatus() == 5) {
            response.setPaused(true);
            return response;
        }

        try {

            httpClient = ComponentHolder.getInstance().getHttpClient();
            // connect already writes the text fields, so a pause or cancel found just after it
            // leaves a partly sent body that the finally block discards.
            httpClient.connect(request);

            if (request.getStatus() == -999) {
                response.setCancelled(true);
                return response;
            }


            if (request.getStatus() == 5) {
                response.setPaused(true);
                return response;
            }

            // Request 开始事件
            request.deliverStartEvent();


            outputStream = httpClient.getOutputStream();


            byte[] bytes = new byte[BUFFER_SIZE];
            // Files are sent in the map's iteration order, each as its own part named "file".
            for (Map.Entry<String, UploadRequest.UploadFileInfo> entry : request.getFiles().entrySet()) {
                UploadRequest.UploadFileInfo fileInfo = entry.getValue();
                File file = new File(fileInfo.getPath());
                if (file.exists()) {


                    outputStream.write(httpClient.getFileHeadPart(file));

                    RandomAccessFile randomAccessFile = null;

                    try {

                        randomAccessFile = new RandomAccessFile(file, "r");

                        int length;
                        // For a 10000-byte file the reads return 4096, 4096 and 1808 bytes, and
                        // uploadedBytes grows by each amount, so it rises by 10000 when no pause
                        // or cancel interrupts.
                        while ((length = randomAccessFile.read(bytes)) != -1) {

                            outputStream.write(bytes, 0, length);
                            request.setUploadedBytes(request.getUploadedBytes() + length);

                            if (request.getStatus() == -999) {
                                response.setCancelled(true);
                                return response;
                            }

                            if (request.getStatus() == 5) {
                                response.setPaused(true);
                                return response;
                            }


                            // Status 3 is set after every chunk that was not paused or cancelled,
                            // so it marks an upload in progress.
                            request.setStatus(3);

                        }

                        // The CRLF ends the file part, which lets the next delimiter or getEndData
                        // follow directly.
                        outputStream.write("\r\n".getBytes());

                    } catch (Exception e) {
                        // A read or write error while copying is printed, and ends the upload as a
                        // connection error.
                        e.printStackTrace();
                        throw new IOException(e);
                    } finally {
                        if (randomAccessFile != null) {
                            randomAccessFile.close();
                        }
                    }


                } else {
                    // A file that vanished after the size was totalled aborts the whole upload as
                    // a connection error.
                    throw new IOException("uploadFile is not exist!");
                }

            }
            outputStream.write(httpClient.getEndData());

            StringBuffer buffer = new StringBuffer();
            // Reading the input stream makes the connection finish sending and wait for the reply;
            // an error status makes getInputStream throw, which is reported as a connection error.
            bufferedReader = new BufferedReader(new InputStreamReader(httpClient.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // readLine drops line breaks, so a multi-line reply is stored as one joined
                // string.
                buffer.append(line);
            }
            request.setResponseText(buffer.toString());
            response.setSuccessful(true);


        } catch (IOException e) {
            com.obnozo.upload.Error error = new com.obnozo.upload.Error();
            error.setConnectionError(true);
            error.setConnectionException(e);
            response.setError(error);
        } finally {
            closeAllSafely();
            IOUtil.close(outputStream);

        }


        return response;
    }

    /**
     * Each close is attempted separately, so a failure in one does not stop the others from being
     * closed.
     */
    private void closeAllSafely() {
        if (httpClient != null) {
            try {
                httpClient.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (bufferedReader != null) {
            try {
                bufferedReader.close();
            } catch (Exception e) {

            }

        }
    }


}

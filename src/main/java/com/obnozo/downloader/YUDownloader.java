/*
 * Keeps a process-wide registry of downloads, keyed by identifier, and moves each one through its
 * states on request from the page. createDownload() builds a DownloadRequest from JSON and
 * registers it. start, resume and startAll check the request's state, mark it started and hand its
 * run() to a three-thread daemon pool, while pause and abort act on the request directly and abort
 * also drops it from the registry. Calls that take an identifier look it up first and throw code
 * -1 if it is unknown.
 */
package com.obnozo.downloader;

import com.obnozo.downloader.request.DownloadRequest;
import com.obnozo.downloader.request.DownloadRequestBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The download queue behind the page's Downloader module. Downloads run on their own threads, in
 * priority order when several are started together.
 */
public class YUDownloader {

    /**
     * A concurrent map, so calls from several threads can add, remove and iterate downloads
     * without further locking.
     */
    private static final Map<String, DownloadRequest> DOWNLOADS = new ConcurrentHashMap<>();
    /**
     * With three threads, at most three downloads transfer at once and the rest wait in the pool's
     * queue; daemon threads do not keep the process alive.
     */
    private static final ExecutorService THREADS = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "download");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Registers a download and returns its identifier.
     */
    public static String createDownload(String params) throws JSONException {
        DownloadRequest request = new DownloadRequestBuilder(new JSONObject(params)).build();
        DOWNLOADS.put(request.getIdentify(), request);
        return request.getIdentify();
    }

    private static DownloadRequest find(String identify) throws DownloadException {
        DownloadRequest request = DOWNLOADS.get(identify);
        if (request == null) {
            throw new DownloadException(-1);
        }
        return request;
    }

    private static void run(DownloadRequest request) {
        // The state becomes STARTED before the task is queued, so a second start() on a request
        // that is still queued is refused with code 1.
        request.markStarted();
        THREADS.execute(request::run);
    }

    /**
     * Starts a created download; one that started already cannot start again.
     */
    public static boolean start(String identify) throws DownloadException {
        DownloadRequest request = find(identify);
        if (request.getState() != DownloadRequest.CREATED) {
            throw new DownloadException(1);
        }
        run(request);
        return true;
    }

    /**
     * Starts every created download and resumes every paused one.
     */
    public static boolean startAll() {
        List<DownloadRequest> waiting = new ArrayList<>();
        for (DownloadRequest request : DOWNLOADS.values()) {
            if (request.getState() == DownloadRequest.CREATED || request.getState() == DownloadRequest.PAUSED) {
                waiting.add(request);
            }
        }
        // Ascending priority, so the lowest number is queued first; with three threads, downloads
        // past the third wait in this order.
        waiting.sort(Comparator.comparingInt(DownloadRequest::getPriority));
        for (DownloadRequest request : waiting) {
            run(request);
        }
        // Returns false when nothing was created or paused, without raising an error.
        return !waiting.isEmpty();
    }

    public static boolean resume(String identify) throws DownloadException {
        DownloadRequest request = find(identify);
        if (request.getState() != DownloadRequest.PAUSED) {
            throw new DownloadException(2);
        }
        run(request);
        return true;
    }

    public static boolean pause(String identify) throws DownloadException {
        DownloadRequest request = find(identify);
        int state = request.getState();
        // A request still waiting in the queue shows STARTED and can be paused;
        // DownloadRequest.pause() then marks it PAUSED at once.
        if (state != DownloadRequest.STARTED && state != DownloadRequest.CONNECTED && state != DownloadRequest.RECEIVING) {
            throw new DownloadException(3);
        }
        request.pause();
        return true;
    }

    public static boolean abort(String identify) throws DownloadException {
        // An unknown identifier throws -1 before anything is removed; a running transfer stops at
        // its next buffer read.
        find(identify).abort();
        DOWNLOADS.remove(identify);
        return true;
    }

    /**
     * Aborts and forgets the downloads in the state, or all of them for -1.
     */
    public static boolean clear(int state) {
        boolean any = false;
        // Iterates over a snapshot of the values, so removals in the loop act only on the live
        // map.
        for (DownloadRequest request : new ArrayList<>(DOWNLOADS.values())) {
            if (state == -1 || request.getState() == state) {
                request.abort();
                DOWNLOADS.remove(request.getIdentify());
                any = true;
            }
        }
        return any;
    }

    /**
     * The downloads in the state, or all of them for -1, as a JSON array.
     */
    public static String enumerate(int state) throws JSONException {
        JSONArray list = new JSONArray();
        for (DownloadRequest request : DOWNLOADS.values()) {
            if (state == -1 || request.getState() == state) {
                // Each request's JSON string is parsed back into an object, so the array holds
                // objects rather than strings.
                list.put(new JSONObject(request.toJson()));
            }
        }
        return list.toString();
    }

    /**
     * Each request keeps a single listener, and setting a new one replaces the old.
     */
    public static void stateChanged(String identify, OnStateChangeListener listener) throws DownloadException {
        find(identify).setOnStateChangeListener(listener);
    }
}

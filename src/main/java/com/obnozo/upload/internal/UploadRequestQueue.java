/*
 * Holds every registered upload request in a process-wide singleton map and moves each one through
 * numeric status values. create registers a request with status -1001. start and resume set status
 * 0 and submit an UploadRunnable to the shared executor, pause sets 5, and cancel, clear and
 * finish remove entries from the map. Because the map is a ConcurrentHashMap, lookups and removals
 * from upload threads can run while these loops iterate.
 */
package com.obnozo.upload.internal;

import com.obnozo.upload.OnStateChangeListener;
import com.obnozo.upload.UploadException;
import com.obnozo.upload.core.Core;
import com.obnozo.upload.request.UploadRequest;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UploadRequestQueue {

    /**
     * Keyed by request id; entries stay until they are cancelled, cleared or finished.
     */
    private final Map<String, UploadRequest> currentRequestMap = new ConcurrentHashMap<>();

    /**
     * volatile lets the double-checked lookup in getInstance see a fully built instance without
     * taking the lock on every call.
     */
    private static volatile UploadRequestQueue instance;

    private UploadRequestQueue() {

    }

    /**
     * Only forces the singleton to be created ahead of first use.
     */
    public static void initialize() {
        getInstance();
    }

    /**
     * 获取实例
     *
     * @return 实例对象
     */
    public static UploadRequestQueue getInstance() {
        if (instance == null) {
            synchronized (UploadRequestQueue.class) {
                if (instance == null) {
                    instance = new UploadRequestQueue();
                }
            }
        }
        return instance;
    }


    /**
     * 创建并添加
     *
     * @param request 扩展后的UploadRequest实例
     */
    public UploadRequest create(UploadRequest request) {
        // The status is set after the put, so another thread can briefly see the request with its
        // earlier status.
        currentRequestMap.put(request.getUuid(), request);
        request.setStatus(-1001);

        return request;
    }

    /**
     * 启动请求
     * 只有状态为 -1001 的请求才会被提交执行
     *
     * @param uploadId 上传ID
     * @return 请求
     */
    public UploadRequest start(String uploadId) throws UploadException {


        UploadRequest request = currentRequestMap.get(uploadId);


        // An unknown id throws code -1, and a request with no files throws code 1, before any
        // status is checked.
        if (request == null) {
            throw new UploadException(-1);
        }

        if (request.getFiles().size() == 0) {
            throw new UploadException(1, uploadId);
        }


        // Any other status makes start a no-op that still returns the request, so repeated calls
        // never submit a second task.
        if (request.getStatus() == -1001) {

            request.setStatus(0);
            // The Future is kept on the request, and the work runs on the executor's download
            // pool.
            request.setFuture(Core.getInstance().getExecutorSupplier().forDownloadTasks().submit(new UploadRunnable(request)));


        }

        return request;
    }

    public ArrayList<UploadRequest> startAll() throws UploadException {
        ArrayList<UploadRequest> requests = new ArrayList<>();
        for (Map.Entry<String, UploadRequest> requestEntry : currentRequestMap.entrySet()) {

            UploadRequest request = requestEntry.getValue();
            // Requests at -1001 are started and those at 5 are resumed; every other status is left
            // alone and is not returned. An exception from start, such as a request with no files,
            // stops the loop and discards the list gathered so far.
            if (request.getStatus() == -1001) {
                start(request.getUploadId());
                requests.add(request);
            } else if (request.getStatus() == 5) {
                resume(request.getUploadId());
                requests.add(request);
            }
        }
        return requests;
    }


    /**
     * 重启暂停的请求
     * 只有状态为 5 的请求才可以重启
     *
     * @param uploadId 上传ID
     * @return 请求
     * @throws UploadException 请求不存在或状态不允许重启
     */
    public UploadRequest resume(String uploadId) throws UploadException {

        UploadRequest request = currentRequestMap.get(uploadId);


        // A known request in any status other than 5 throws code 2, and an unknown id throws -1.
        if (request != null && request.getStatus() == 5) {


            request.setStatus(0);
            request.setFuture(Core.getInstance().getExecutorSupplier().forDownloadTasks().submit(new UploadRunnable(request)));


        } else if (request != null) {
            throw new UploadException(2);
        } else {
            throw new UploadException(-1);
        }

        return request;
    }

    /**
     * 暂停上传
     * 只有状态为 0、1、2、3 时才可以暂停
     *
     * @param uploadId 上传id
     * @return 返回
     * @throws UploadException 异常
     */
    public UploadRequest pause(String uploadId) throws UploadException {

        UploadRequest request = currentRequestMap.get(uploadId);


        // Pausing only sets status 5; the running task sees it after its next buffer write and
        // returns a paused response.
        if (request != null && (request.getStatus() == 0 || request.getStatus() == 1 || request.getStatus() == 2 || request.getStatus() == 3)) {


            request.setStatus(5);

        } else if (request != null) {
            throw new UploadException(3);
        } else {
            throw new UploadException(-1);
        }


        return request;
    }

    /**
     * 取消请求
     *
     * @param request 取消的请求
     */
    private void cancelAndRemoveFromMap(UploadRequest request) {

        // A null request is ignored, so callers can pass the result of a map lookup directly.
        if (request != null) {
            request.cancel();
            currentRequestMap.remove(request.getUploadId());
        }
    }


    /**
     * 取消请求
     *
     * @return 返回取消的请求
     */
    public UploadRequest cancel(String uploadId) throws UploadException {
        UploadRequest request = currentRequestMap.get(uploadId);
        if (request != null) {
            // The copy is taken before cancel runs, so the caller receives the request's state
            // from just before cancellation.
            UploadRequest copiedRequest = request.copy();
            cancelAndRemoveFromMap(request);
            return copiedRequest;
        } else {
            throw new UploadException(-1);
        }
    }

    /**
     * 取消所有请求
     */
    public ArrayList<UploadRequest> cancelAll() {

        ArrayList<UploadRequest> requests = new ArrayList<>();
        // cancelAll returns the cancelled live objects, unlike cancel and clear, which return
        // copies.
        for (Map.Entry<String, UploadRequest> requestEntry : currentRequestMap.entrySet()) {

            UploadRequest request = requestEntry.getValue();

            cancelAndRemoveFromMap(request);

            requests.add(request);

        }

        return requests;
    }

    /**
     * 清除所有请求
     *
     * @param status 要清除的状态，-1 表示全部
     * @return 返回请求的列表
     */
    public ArrayList<UploadRequest> clear(int status) {

        ArrayList<UploadRequest> requests = new ArrayList<>();
        for (Map.Entry<String, UploadRequest> requestEntry : currentRequestMap.entrySet()) {

            UploadRequest request = requestEntry.getValue();

            // Status -1 matches everything; otherwise only requests whose current status equals
            // the argument are copied, cancelled and removed.
            if (status == -1) {
                requests.add(request.copy());
                cancelAndRemoveFromMap(request);
            } else {
                if (status == request.getStatus()) {
                    requests.add(request.copy());
                    cancelAndRemoveFromMap(request);

                }
            }

        }

        return requests;
    }

    /**
     * 列出所有请求
     *
     * @param status 当status == -1 时候 返回所有任务
     *               当status 为其它的时候返回相同状态的请求
     * @return 返回请求列表
     */
    public ArrayList<UploadRequest> enumerate(int status) {

        // The returned list holds the live requests, so later status changes show through it;
        // nothing is removed.
        ArrayList<UploadRequest> requests = new ArrayList<>();
        for (Map.Entry<String, UploadRequest> requestEntry : currentRequestMap.entrySet()) {

            UploadRequest request = requestEntry.getValue();

            if (status == -1) {
                requests.add(request);
            } else {
                if (status == request.getStatus()) {
                    requests.add(request);

                }
            }

        }

        return requests;
    }

    public UploadRequest getUploadRequest(String uploadId) {
        return currentRequestMap.get(uploadId);
    }

    public int getStatus(String uploadId) {

        UploadRequest request = currentRequestMap.get(uploadId);
        if (request != null) {
            return request.getStatus();
        }

        // -1000 means no request is registered under this id.
        return -1000;
    }

    public UploadRequest stateChanged(String uploadId, OnStateChangeListener listener) throws UploadException {
        UploadRequest request = currentRequestMap.get(uploadId);
        if (request == null) {
            throw new UploadException(-1);
        }

        // Replaces any listener that was set before.
        request.setOnStateChangeListener(listener);

        return request;

    }

    public void finish(UploadRequest request) {

        // Removes the request without cancelling it, for a request whose task has already ended.
        currentRequestMap.remove(request.getUploadId());
    }
}

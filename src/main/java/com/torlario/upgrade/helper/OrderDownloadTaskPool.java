/*
 * Builds a singly linked queue of OrderDownloadTask objects through their mNext field and starts
 * the chain at its head.
 */
package com.torlario.upgrade.helper;

public class OrderDownloadTaskPool {

    OrderDownloadTask head;
    OrderDownloadTask tail;
    int size = 0;

    public void push(OrderDownloadTask downloadTask) {
        if(downloadTask == null) {
            return;
        }
        if(head == null) {
            head = downloadTask;
            tail = head;
        } else {
            tail.mNext = downloadTask;
            tail = downloadTask;
        }
        // Positions are 0-based in push order; a null task is ignored and takes no position.
        downloadTask.mOrder = size;
        size++;
    }

    public void start() {
        if(head != null) {
            head.startDownload();
        }
    }
}

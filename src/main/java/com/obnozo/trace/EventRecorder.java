/*
 * Stores events in the local database on pool threads and keeps a cached count of stored events,
 * which EventTrack compares with MAX_RECORD_NUM to decide when to start a batch send. start must
 * be called first, because addEvent tasks poll every 500 ms until start's background query has set
 * the count and the started flag.
 */
package com.obnozo.trace;

import fox.core.threadpool.YuExecutors;

import java.util.List;

/**
 * @brief 事件记录器，接收来自于TrackEvent的事件进行存储，超出指定数量后会触发批量发送
 */
class EventRecorder {
	private static final String TAG = "EventRecorder";
	// 保存事件条数n，当条数大于n时，触发批量发送
	static final int MAX_RECORD_NUM = 5;
	// 初始化完成标记
	private static volatile boolean sStarted;
	// 成功存储的事件数量
	private static volatile int sRecordCount;

	/**
	 * 在子线程中初始化
	 */
	static synchronized void start() {
		if (sStarted) {
			return;
		}
		YuExecutors.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Seeds the count with the rows already in the database, so previously stored
				// events count toward the batch threshold.
				sRecordCount = EventDbDao.getInstance().query().size();
				sStarted = true;
			}
		}, TAG);
	}

	/**
	 * 存储事件
	 * 
	 * @param event
	 */
	static synchronized void addEvent(final Event event) {
		YuExecutors.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Holds the pool thread until start's task has finished; start must have been
				// called, otherwise this wait does not end.
				while (true) {
					if (sStarted) {
						break;
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				// An event already present in the database is skipped, so a duplicate never raises
				// the count.
				if (EventDbDao.getInstance().query(event) != null) {
					return;
				}
				long row = EventDbDao.getInstance().insert(event);
				if (row > 0) {
					List<Event> events = EventReader.readEvent();
					// Recounts through EventReader instead of incrementing, so the count also
					// reflects rows EventSender has removed; a null read gives 0.
					sRecordCount = events == null ? 0 : events.size();
				}
			}
		}, TAG);
	}

	static synchronized int getEventCount() {
		return sRecordCount;
	}
}

/*
 * Entry point for app event tracking, exposed as a router service. Each track call wraps the
 * string in a timestamped Event. With sendNow, the event is posted at once on a worker thread and
 * stored if that send fails. Otherwise it is stored, and a batch send of all stored events starts
 * once the stored count exceeds MAX_RECORD_NUM. An AtomicBoolean keeps at most one batch send
 * pending or running.
 */
package com.obnozo.trace;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obnozo.framework.facade.IEventTrack;

import fox.core.threadpool.YuExecutors;
import fox.core.util.LogHelper;

/**
 * @brief 采集器入口，通过YUBox调用
 */
@Route(path = "/obnozo_trace/EventTrack")
public class EventTrack implements IEventTrack {
	private static final String TAG = "EventTrack";
	private static final AtomicBoolean sBatchSending = new AtomicBoolean(false);

	public EventTrack() {
	}

	@Override
	public void init(Context context) {
	}

	/**
	 * @brief App 事件跟踪接口
	 * @param [in] eventData input, App 事件数据
	 * @param [in] sendNow input, 即时发送标志
	 * @return 无
	 */
	@Override
	public void track(String eventData, boolean sendNow) {
		final Event event = new Event();
		event.eventTime = System.currentTimeMillis();
		event.eventData = eventData;
		track(event, sendNow, new OnListenerSendEvent() {
			@Override
			public void onSuccess() {
				LogHelper.info(EventTrack.class, " track success eventData ");
			}

			// A failed immediate send falls back to storage, so the event joins the next batch.
			@Override
			public void onFail() {
				// 发送失败，存储事件用于批量
				EventRecorder.addEvent(event);
			}
		});
	}

	/**
	 * @brief 事件跟踪
	 * @param [in] event input, App 事件事件
	 * @param [in] sendNow input, 即时发送标志
	 * @return 无
	 */
	private static void track(final Event event, boolean sendNow, final OnListenerSendEvent listennerSendEvent) {
		// Calls made before EventTrackApplication.initTrack are logged and dropped, not stored.
		if (!EventTrackApplication.sInit) {
			Log.e(TAG, "EventTrack has not init! please init before use it.");
			return;
		}
		if (sendNow) {
			// 若即时发送，子线程中发送信息
			YuExecutors.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					EventSender.sendEvent(event, listennerSendEvent);
				}
			}, TAG);
		} else {
			// 否则存储，并查看当前存储事件数量是否大于指定数值，若是，则触发批量发送
			EventRecorder.addEvent(event);
			// The count is read right after addEvent queues its task, which may not have run yet,
			// so the count can lag behind pending events; with MAX_RECORD_NUM at 5, a batch starts
			// once the count reads 6 or more.
			if (EventRecorder.getEventCount() > EventRecorder.MAX_RECORD_NUM) {
				triggerSend();
			}
		}
	}

	/**
	 * 子线程中批量发送
	 */
	private static void triggerSend() {
		// Only the caller that flips the flag from false to true schedules a batch; every other
		// caller returns while that batch is pending.
		if (!sBatchSending.compareAndSet(false, true)) {
			return;
		}
		try {
			YuExecutors.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					try {
						EventSender.sendEvents(EventReader.readEvent());
					} finally {
						sBatchSending.set(false);
					}
				}
			}, TAG);
		} catch (RuntimeException e) {
			// If scheduling itself throws, the flag is cleared, so later calls can trigger a batch
			// again.
			sBatchSending.set(false);
			throw e;
		}
	}
}

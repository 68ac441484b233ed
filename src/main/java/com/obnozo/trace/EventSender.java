/*
 * Posts tracked events one at a time to an event collection path under the configured gateway
 * address, using the module router's HTTP call, and reports each outcome through
 * OnListenerSendEvent. init reads the gateway address from ConfigPreference, and sendEvent blocks
 * until that address is set. sendEvents sends a batch read from the database and deletes an event
 * only after the server accepts it, so failed events stay stored for a later batch.
 */
package com.obnozo.trace;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.obnozo.framework.callback.IHttpClientCallback;
import com.obnozo.framework.http.HttpInputData;
import com.obnozo.framework.http.HttpResultData;

import fox.core.interfaces.ModuleRouterManager;
import fox.core.preference.ConfigPreference;
import fox.core.util.LogHelper;

import java.util.HashMap;
import java.util.List;

/**
 * @brief 事件发送器，用于批量发送事件以及单一事件发送
 */
class EventSender {

	private static String sEventTraceAppId;

	// 事件采集服务地址
	private static final String EVENT_URL_SUFFIX = "log/log-collector/t0001";
	static String sHttpAddress;

	static {
		// The appId header value is read once, when the class loads, so later configuration
		// changes do not affect it.
		sEventTraceAppId = ConfigPreference.getInstance().getString("appId_ebank", "10000004");
	}

	/**
	 * 初始化
	 */
	static void init() {
		sHttpAddress = ConfigPreference.getInstance()
				.getString("address_gateway", "http://203.0.113.10:18080/yump-mgw/");
	}

	@WorkerThread
	static void sendEvent(Event event, OnListenerSendEvent onListenerSendEvent) {
		// Re-reads the address every second while it is empty; the calling worker thread stays
		// blocked until a value appears.
		while (TextUtils.isEmpty(sHttpAddress)) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			init();
		}
		// Ensures exactly one slash before the suffix: a base of "gw" becomes
		// "gw/log/log-collector/t0001".
		if (!sHttpAddress.endsWith("/")) {
			sHttpAddress = sHttpAddress + "/";
		}
		String url = new StringBuilder(sHttpAddress).append(EVENT_URL_SUFFIX).toString();
		HashMap<String, String> header = new HashMap<>();
		header.put("appId", sEventTraceAppId);
		HttpInputData httpInputData = new HttpInputData();
		httpInputData.setUrl(url);
		httpInputData.setHeader(header);
		// The raw event string is sent as the POST parameter, with the encryption flag set to "0".
		httpInputData.setParameter(event.eventData);
		httpInputData.setIsEncrypt("0");
		httpInputData.setMethod("POST");
		LogHelper.info(EventSender.class, "===== EventSender " + "url " + url);
		try {
			ModuleRouterManager.httpForHttpInputData(httpInputData, new IHttpClientCallback() {
				@Override
				public void onSuccess(final HttpResultData httpResultData) {
					LogHelper.info(EventSender.class, "===== EventSender " + "onSuccess ");
					if (null != onListenerSendEvent)
						onListenerSendEvent.onSuccess();
				}

				@Override
				public void onProgress() {
				}

				@Override
				public void onError(final HttpResultData httpResultData) {
					LogHelper.info(EventSender.class, "===== EventSender " + "faild ");
					if (null != onListenerSendEvent)
						onListenerSendEvent.onFail();
				}
			});
		} catch (Exception e) {
			// A synchronous exception from the router is reported as a failure, just like an
			// onError callback.
			if (null != onListenerSendEvent)
				onListenerSendEvent.onFail();
		}
	}

	/**
	 * Synchronized, so only one batch loop runs at a time; each event is sent and acknowledged
	 * separately.
	 */
	static synchronized void sendEvents(final List<Event> events) {
		if (events == null || events.isEmpty()) {
			return;
		}
		for (final Event event : events) {
			sendEvent(event, new OnListenerSendEvent() {
				@Override
				public void onSuccess() {
					EventDbDao.getInstance().remove(event);
				}

				@Override
				public void onFail() {
				}
			});
		}
	}

}

/*
 * Polls the server for new chat messages on a CycleScheduler. start cancels any earlier loop and
 * schedules a run that first sleeps, then reads the next offset from the manager's stored message
 * list. It queries up to 100 remote messages from that offset for userId and reports a positive
 * count to the receiver. An AtomicInteger passed as the run's context counts polls without news
 * and stretches the wait; stop cancels the scheduler, and the sleep loop checks for that once per
 * second.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessages;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpException;

/**
 * 实时消息监听
 *
 * 用于监听最新消息
 *
 */
public class RealtimeChatting {

    static final String TAG = "RealtimeChatting";
    public interface NewMessageReceiver {
        public void onNewMessage(int number);
    }

	final ChattingMessageManager chattingMessageManager;
	final String userId;
	/**
	 * Null until the first start, and replaced by each later start.
	 */
	CycleScheduler scheduler;

	public RealtimeChatting(ChattingMessageManager chattingMessageManager,
			String userId) {
		super();
		this.chattingMessageManager = chattingMessageManager;
		this.userId = userId;
	}

	public boolean isRunning() {
		return scheduler != null && scheduler.isRunning();
	}

	public boolean isScheduled() {
		return scheduler != null && scheduler.isScheduled();
	}

	/**
	 * 开始运行
	 *
	 * @param duration
	 *            最小时间间隔
	 * @param receiver
	 *            接收完成控制器
	 */
	public void start(final long duration, final NewMessageReceiver receiver) {
		// Cancels any earlier scheduler so only one polling loop runs per instance. Each loop
		// checks its own scheduler, not the field that a later start replaces.
		stop();
		final CycleScheduler scheduler = this.scheduler = new CycleScheduler(true);
		scheduler.schedule(new CycleScheduler.Runnable() {
			public void run(final Object context) {
				AtomicInteger times = (AtomicInteger) context;
				// The counter is read once here, so the wait for this run is fixed before polling.
				sleep(duration, times.intValue(), scheduler);

				// Checked after the wait, so a stop during the sleep skips the query.
				if (scheduler.isCanceled())
					return;

				ChattingMessages messages = chattingMessageManager
						.getChattingMessages();
				// With no stored list there is no offset to query from, yet the counter still
				// advances below.
				if (messages != null) {
					String offset = messages.getNext();
					try {
                            Log.d(TAG, "chatting next = " + offset);
                        ZhiyueEventTrace.realtimeMsgQueryTimes(""+duration);
						int n = chattingMessageManager
								.queryChattingMessageList(ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY,
										null, offset, 100, userId);
						if (n > 0) {
							if (receiver != null)
								receiver.onNewMessage(n);
							// Reset to 0 and then incremented at the end, so after news the next
							// wait is duration * (1/6 + 1) = one duration.
							times.set(0);
						}
					} catch (NetworkUnusableException e) {
						// Failed queries are only printed; the counter still advances, so errors
						// lengthen the wait just like empty polls.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (HttpException e) {
						e.printStackTrace();
					} catch (DataParserException e) {
						e.printStackTrace();
					}
				}

				times.incrementAndGet();
			}
		}, 0, new AtomicInteger(0));
	}

	public void stop() {
		if (scheduler != null)
			scheduler.cancel();
	}

	/**
	 * 线程等待
	 *
	 * 没有新消息时，每6次轮询等待时间递增一倍最小时间间隔
	 *
	 * @param duration
	 *            最小时间间隔
	 * @param times
	 *            重复次数
	 * @param scheduler
	 *            所属的调度器
	 */
	private void sleep(long duration, int times, CycleScheduler scheduler) {
		// Grows by one duration every six counts: with duration 5000, counts 0–5 wait 5000 ms,
		// 6–11 wait 10000 ms and 12 waits 15000 ms.
		long sleepTime = 1 * duration * (times / 6 + 1);
		Log.d(TAG, "sleepTime = " + sleepTime);
		int sleepItem = 1 * 1000;
		// Waits in whole one-second slices, so 2500 ms gives 2 slices and any duration below 1000
		// ms gives no wait at all.
		long sleepTimes = sleepTime / sleepItem;
		for (long j = 0; j < sleepTimes && !scheduler.isCanceled(); j++) {
			try {
				// Short slices let a cancel end the wait within about a second.
				Thread.sleep(sleepItem);
			} catch (InterruptedException e) {
				e.printStackTrace();
				try {
					// After an interrupt the slice is retried once, unless the scheduler was
					// cancelled meanwhile.
					if (scheduler.isCanceled())
						break;
					Thread.sleep(sleepItem);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
}

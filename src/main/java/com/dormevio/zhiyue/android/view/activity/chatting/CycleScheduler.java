package com.dormevio.zhiyue.android.view.activity.chatting;

/**
 * Runs a task again and again on its own thread until cancel; the task does its own waiting and
 * gets the same context object on every run.
 */
public class CycleScheduler {

	public interface Runnable {
		void run(Object context);
	}

	final boolean daemon;
	volatile boolean scheduled;
	volatile boolean running;
	volatile boolean canceled;

	public CycleScheduler(boolean daemon) {
		this.daemon = daemon;
	}

	/**
	 * Every call starts another thread. cancel ends all of them, and nothing here clears canceled,
	 * so a cancelled scheduler stays cancelled.
	 */
	public void schedule(final Runnable runnable, final long delay, final Object context) {
		scheduled = true;
		Thread thread = new Thread("CycleScheduler") {
			@Override
			public void run() {
				running = true;
				try {
					if (delay > 0)
						Thread.sleep(delay);
					// canceled is checked only between runs, so a run in progress completes first;
					// an interrupt also ends the loop.
					while (!canceled)
						runnable.run(context);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					running = false;
				}
			}
		};
		thread.setDaemon(daemon);
		thread.start();
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isScheduled() {
		return scheduled && !canceled;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void cancel() {
		canceled = true;
	}
}

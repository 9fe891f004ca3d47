/*
 * Each task wraps doInBackground in a FutureTask run by a cached pool of daemon threads, so tasks
 * run in parallel and a thread is made when none is idle. The Callable posts its result to the
 * main thread in finally, so a result is delivered even after an exception. done posts null when
 * the task was cancelled before it started. post chooses onCancelled or onPostExecute by the
 * cancelled flag at delivery time.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The android.os.AsyncTask API on a shared thread pool, so tasks run side by side. onPreExecute
 * runs on the calling thread; onPostExecute, or onCancelled once cancel was called, on the main
 * thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AsyncTask");
			t.setDaemon(true);
			return t;
		}
	});

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final AtomicBoolean cancelled = new AtomicBoolean();
	private final AtomicBoolean started = new AtomicBoolean();
	private volatile Params[] params;

	private final FutureTask<Result> future = new FutureTask<Result>(new Callable<Result>() {
		@Override
		public Result call() {
			started.set(true);
			Result result = null;
			try {
				result = doInBackground(params);
			} catch (RuntimeException e) {
				// A runtime exception marks the task cancelled, so the posted null goes to
				// onCancelled; the exception is kept in the future and surfaces again in done.
				cancelled.set(true);
				throw e;
			} finally {
				post(result);
			}
			return result;
		}
	}) {
		@Override
		protected void done() {
			if (!started.get())
				post(null);
			try {
				get();
			} catch (ExecutionException e) {
				// done runs on the pool thread, so this RuntimeException is thrown there, not on
				// the main thread.
				throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
			} catch (Exception e) {
				// cancelled
			}
		}
	};

	private void post(final Result result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (cancelled.get())
					onCancelled(result);
				else
					onPostExecute(result);
			}
		});
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled(Result result) {
		onCancelled();
	}

	protected void onCancelled() {
	}

	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		onPreExecute();
		// params is set before the future is submitted and is volatile, so the pool thread sees
		// it.
		this.params = params;
		EXECUTOR.execute(future);
		return this;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		cancelled.set(true);
		return future.cancel(mayInterruptIfRunning);
	}

	public final boolean isCancelled() {
		return cancelled.get();
	}
}

/*
 * Appends usage lines through one lazily opened writer. From the first log call on, a daemon Timer
 * calls tryPost every period, and tryPost closes the writer, reads the whole file and deletes it
 * once the server accepts it. All four public methods are synchronized, so the timer thread never
 * reads or deletes the file while a line is being written.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.AppSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpException;

/**
 * 使用日志：每条一行（时间、type、action、id、target、result，以制表符分隔）追加到 log/usage.log，
 * 提交到服务端成功后清空。记录日志后每隔 POST_PERIOD 在后台提交一次，直到 stopBackgroundPost。
 */
public class LoggerProvider {
	public static enum Type {
		app, column
	}

	public static enum Action {
		suspend, enter, exit
	}

	/**
	 * Target and Result have no constants, so log can only receive null for them, which is written
	 * as the text "null".
	 */
	public static enum Target {
	}

	public static enum Result {
	}

	/**
	 * 5 × 60 × 1000 ms = 300000 ms, so the first post comes five minutes after the first log and
	 * then every five minutes.
	 */
	private static final long POST_PERIOD = 5 * 60 * 1000;
	private final ZhiyueService zhiyueService;
	private final File logFile;
	private Writer writer;
	private Timer timer;

	public LoggerProvider(SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.zhiyueService = zhiyueService;
		File dir = new File(systemManagers.getAppCacheDir(), AppSettings.CACHE_USERLOG_DIR);
		dir.mkdirs();
		logFile = new File(dir, "usage.log");
	}

	public synchronized void log(Type type, Action action, String id, Target target, Result result) {
		try {
			if (writer == null)
				writer = new OutputStreamWriter(new FileOutputStream(logFile, true), "UTF-8");
			writer.write(System.currentTimeMillis() + "\t" + type + "\t" + action + "\t" + id + "\t" + target + "\t"
					+ result + "\n");
			writer.flush();
		} catch (IOException e) {
			// Write errors are only printed, so logging never fails the caller, and the timer is
			// still started.
			e.printStackTrace();
		}

		if (timer == null) {
			timer = new Timer(true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						tryPost();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, POST_PERIOD, POST_PERIOD);
		}
	}

	public synchronized void close() {
		stopBackgroundPost();
		closeWriter();
	}

	public synchronized void stopBackgroundPost() {
		if (timer != null) {
			timer.cancel();
			// Cleared so that a later log call schedules a new timer.
			timer = null;
		}
	}

	/**
	 * 提交记下的全部日志；成功时删除日志文件并返回 true。还没有记过日志时抛出 FileNotFoundException
	 */
	public synchronized boolean tryPost() throws FileNotFoundException, HttpException, DataParserException {
		// Closes the writer first, so the next log reopens the file in append mode, including
		// after a delete.
		closeWriter();
		String lines = "";
		Scanner scanner = new Scanner(logFile, "UTF-8");
		try {
			// Using \A as the delimiter makes the whole file a single token. An empty file leaves
			// lines empty, and then no request is made.
			if (scanner.useDelimiter("\\A").hasNext())
				lines = scanner.next();
		} finally {
			scanner.close();
		}

		boolean posted = lines.length() > 0 && zhiyueService.log(lines);
		if (posted)
			logFile.delete();
		return posted;
	}

	private void closeWriter() {
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			writer = null;
		}
	}
}

/*
 * Reads and writes the shared push registry as UTF-8 JSON of a ServicePackageSuit in one fixed
 * file under external storage, and posts status-bar notifications for the services. Both read and
 * write build the path through suitFile, so every app that calls them works on the same registry.
 * A missing or unparsable file reads as an empty suit, while a disk error is thrown as
 * IOException.
 */
package com.dormevio.zhiyue.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.IOUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The push registry file, shared on external storage by every app of the framework, and the
 * notifications of the services.
 */
public class ServiceUtils {

	private static File suitFile() {
		// Built relative to external storage, so the file sits outside any one app's private
		// storage and every app building the same path reaches it.
		return new File(Environment.getExternalStorageDirectory(), ".zhiyue" + File.separator + "push_service");
	}

	/**
	 * An empty suit when there is no registry yet or it cannot be parsed.
	 */
	public static ServicePackageSuit read(SystemManagers systemManagers) throws IOException {
		File file = suitFile();
		ServicePackageSuit suit = null;
		// A missing file yields the empty suit rather than an error; an I/O error while reading
		// still propagates.
		if (file.exists()) {
			InputStream in = new FileInputStream(file);
			try {
				suit = JsonParser.getValueEx(IOUtils.toString(in, "UTF-8"), ServicePackageSuit.class);
			} catch (DataParserException e) {
				// An unparsable file is treated like a missing one; the finally block still closes
				// the stream.
				suit = null;
			} finally {
				in.close();
			}
		}
		return suit != null ? suit : new ServicePackageSuit();
	}

	public static void write(SystemManagers systemManagers, ServicePackageSuit suit) throws IOException {
		File file = suitFile();
		// Creates the .zhiyue directory if it is absent; FileOutputStream then truncates the
		// previous registry before the new JSON is written.
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(JsonWriter.writeValue(suit).getBytes("UTF-8"));
		} catch (JsonFormaterException e) {
			// Wrapped so that callers handle a single IOException type for both formatting and
			// disk failures.
			throw new IOException(e.getMessage(), e);
		} finally {
			out.close();
		}
	}

	/**
	 * A status-bar notification that starts the activity intent.
	 */
	public static void notify(Context context, int id, int icon, String title, String text, Intent intent) {
		// The activity is started from a notification rather than from an activity, and both
		// callers shown pass a service or application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The id also serves as the request code, so each id gets its own PendingIntent;
		// FLAG_UPDATE_CURRENT refreshes the extras of one already pending for that id, so a second
		// notification with the same id replaces the first one's intent.
		PendingIntent pi = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context).setSmallIcon(icon).setContentTitle(title)
				.setContentText(text).setTicker(title).setContentIntent(pi).setAutoCancel(true).getNotification();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}
}

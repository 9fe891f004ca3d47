/*
 * Schedules the periodic push check. Each start command arms a one-shot wake-up alarm that sends a
 * broadcast to PushAlarmReceiver, and destroying the service cancels it. The alarm manager and
 * pending intent sit in static fields, so every setupAlarm call, including PushWifiReceiver's,
 * first cancels the previous alarm.
 */
package com.dormevio.zhiyue.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * 通过alarm定时获取服务端消息通知
 */
public class PushService extends Service {
    public static final String TAG = "ZhiyuePushService";

    /**
     * Delays in seconds: 5 * 60 = 300 for a normal start, 8 for an immediate one.
     */
    private static final long START_SECONDS = 5 * 60; //alarm
    public static final long IMM_START_SECONDS = 8; // alarm
    static AlarmManager alarmManager;
    static PendingIntent pendingIntent;

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();

        ZhiyueApplication zhiyueApplication = (ZhiyueApplication) getApplicationContext();
        zhiyueApplication.setAsPushServer("push");
        zhiyueApplication.closeImageCache();

        Log.d(TAG, "PushService-->onAbstractCreate");
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "PushService-->onStartCommand");

        setupAlarm(this, START_SECONDS);
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and rearms the alarm.
        return START_STICKY;
    }

    public static void setupAlarm(Context context, long seconds) {
        cancelSchedule();

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, PushAlarmReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        // Seconds become milliseconds after the current wall-clock time, so 300 fires 300,000 ms
        // from now and wakes the device if needed.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                + seconds * 1000, pendingIntent);

        Log.d(TAG, "准备" + (seconds < 60 ? seconds + "秒" : seconds / 60 + "分") + "后启动push");
    }

    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "PushService-->onDestroy");

        cancelSchedule();
    }

    private static void cancelSchedule() {
        if (alarmManager != null && pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            Log.d(TAG, "取消预设的alarm");
        }
    }
}

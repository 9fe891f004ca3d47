/*
 * Refreshes the current user through the application's model in the background and reports the
 * outcome on the main thread. Every attempt uses LOCAL_FIRST. An HttpException is retried by
 * starting a fresh task with one fewer retry and the same callback. Other failures, or an
 * HttpException with no retries left, are traced and shown to the user as a notice.
 * Callback.success fires only when a query completes without an exception and the task was not
 * cancelled.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.content.Context;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;

import java.io.IOException;

import org.apache.http.HttpException;

public class VendorQueryTask extends AsyncTask<Void, Void, Exception> {

    public interface Callback {
        void success();
    }

    private Context context;
    private Callback callback;

    private ExcuteType type; // 初始化type应该是LOCAL_FIRST
    private int restRetryTimes; // 默认的情况下，重试2次

    /**
     * These defaults are shared by every constructor: two retries mean up to three attempts in
     * all.
     */
    private VendorQueryTask() {
        this.type = ExcuteType.LOCAL_FIRST;
        this.restRetryTimes = 2;
    }

    public VendorQueryTask(Context context) {
        this();
        this.context = context;
    }

    /**
     * Called only when scheduling a retry, carrying the decremented count.
     */
    private VendorQueryTask(Context context, int restRetryTimes) {
        this();
        this.context = context;
        this.restRetryTimes = restRetryTimes;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Exception doInBackground(Void... params) {
        Exception exception = null;
        try {
            if (!isCancelled()) {
                ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
                application.getZhiyueModel().queryUser(type, application.isNav());
            }
        } catch (HttpException e) {
            e.printStackTrace();
            exception = e;
        } catch (DataParserException e) {
            e.printStackTrace();
            exception = e;
        } catch (IOException e) {
            e.printStackTrace();
            exception = e;
        } catch (NetworkUnusableException e) {
            e.printStackTrace();
            exception = e;
        }

        return exception;
    }

    @Override
    protected void onPostExecute(Exception exception) {
        super.onPostExecute(exception);
        // A cancelled task neither reports a result nor retries.
        if (!isCancelled()) {
            if (exception == null) {
                // 成功
                Log.d("VendorQueryTask", "success");
                if (callback != null) callback.success();
            } else {
                // 失败
                Log.d("VendorQueryTask", exception.getMessage());

                // Trace from the default of 2: failure, retry with 1, retry with 0, and a third
                // HttpException then falls to the generic failure notice. The return after
                // scheduling a retry keeps the notices from showing while attempts remain.
                if (exception instanceof HttpException && this.restRetryTimes > 0) {
                    // 重试
                    VendorQueryTask retry = new VendorQueryTask(this.context, this.restRetryTimes - 1);
                    retry.setCallback(callback);
                    retry.execute();
                    return;
                } else if (exception instanceof NetworkUnusableException) {
                    ZhiyueEventTrace.startException(context, "Menu queryVendors - " + exception.getMessage());
                    Notice.notifyNetWorkUnusable(context);
                } else {
                    ZhiyueEventTrace.startException(context, "Menu queryVendors - " + exception.getMessage());
                    Notice.notice(context, "获取用户信息失败");
                }
            }
        }
    }
}

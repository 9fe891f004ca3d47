/*
 * Loads the app's clip list from local storage on a worker thread, falling back to clips supplied
 * by the application. It then passes the list and any error to a Callback on the main thread.
 * syncLoad does the work and can also be called directly on the caller's own thread, while
 * doInBackground wraps it with timing logs.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.Log;

import java.util.List;

public class LocalAppClipLoader extends AsyncTask<Void, Void, LocalAppClipLoader.Result> {

    public class Result {

        public ClipMetaList appClips;
        public Exception e;

    }

    public interface Callback {

        public void handle(ClipMetaList appClips, Exception e);

    }

    final ZhiyueApplication application;
    Callback callback;
    /**
     * Set when the task object is constructed, so the "wait" log measures the delay from
     * construction until the worker thread starts.
     */
    long startTime = System.currentTimeMillis();
    long finishBackground = 0;

    static final String TAG = "LocalAppClipLoader";

    public LocalAppClipLoader(ZhiyueApplication application) {
        this.application = application;
    }

    public LocalAppClipLoader setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected Result doInBackground(Void... params) {

        long now = System.currentTimeMillis();

        Log.d(TAG, "begin doInBackground = " + now);
        Log.d(TAG, "wait doInBackground = " + (now - startTime));

        Result result = syncLoad();

        // Read by onPostExecute to log how long the result took to reach the main thread.
        finishBackground = System.currentTimeMillis();
        Log.d(TAG, "end doInBackground = " + (finishBackground - now));

        return result;
    }

    public Result syncLoad() {
        ZhiyueModel zhiyueModel = application.getZhiyueModel();

        long now = System.currentTimeMillis();
        Result result = new Result();

        try {
            result.appClips = zhiyueModel.queryAppClips(ContentProviderTemplateMethod.ExcuteType.LOCAL, application.isNav());
        } catch (Exception e) {
            e.printStackTrace();
            result.e = e;
        } finally {
            long cost = System.currentTimeMillis() - now;
            Log.d(TAG, "cost = " + cost);
        }

        // Reached when the local query threw or returned null. If the application provides a clip
        // list, it is wrapped, stored in the model and returned, and the earlier exception is
        // cleared, so the callback sees success. Otherwise appClips stays null and e keeps the
        // exception, if there was one.
        if (result.appClips == null) {
            List<ClipMeta> cliplist = application.getComplierClips();
            if (cliplist != null) {
                ClipMetaList clips = new ClipMetaList(cliplist, application.isNav());
                result.appClips = clips;
                zhiyueModel.setComplierAppClips(clips);
                result.e = null;
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        Log.d(TAG, "post cost = " + (System.currentTimeMillis() - finishBackground));
        if (callback != null) {
            callback.handle(result.appClips, result.e);
        }
    }

}

/*
 * Runs contrib list queries on the model's contrib manager on AsyncTask worker threads and reports
 * back through a Callback on the main thread. Each public loadMore or loadNew call builds a
 * MoreLoader or NewLoader, attaches the callback and passes it to execute. execute cancels the
 * loader left from the previous call, so each ContribListLoader instance tracks at most one load
 * at a time. A loader calls onBeginLoadContrib before starting, fills a Result in the background,
 * and then hands it to handle together with its ExcuteType.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;

// 荐聊异步加载调用接口
public class ContribListLoader {
    private static final String UPDATE_ORDER = "1";
    private static final String POST_ORDER = "0";
    private static final String loadSize = "20";

    /**
     * Each loader fills only one of the data fields: MoreLoader sets count and NewLoader sets
     * contribList. e holds any exception thrown by load, and the other fields then keep their
     * defaults.
     */
    public static class Result {
        public ContribList contribList;
        public int count;
        public Exception e;
    }

    public interface Callback {
        public void onBeginLoadContrib();

        public void handle(ExcuteType ioType, Result result);
    }

    private abstract class LoaderBase extends AsyncTask<Void, Void, Result> {

        protected final ExcuteType ioType;
        protected final ContribType type;
        protected final String sort;
        protected final String size;
        /**
         * Null unless setCallback is called, and every callback call checks for null.
         */
        protected Callback callback;

        public LoaderBase(ExcuteType ioType, ContribType type, String sort, String size) {
            this.ioType = ioType;
            this.type = type;
            this.sort = sort;
            this.size = size;
            this.callback = null;
        }

        public LoaderBase setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (callback != null) {
                callback.onBeginLoadContrib();
            }
        }

        @Override
        protected Result doInBackground(Void... params) {
            Result result = new Result();
            try {
                // If the task was cancelled before its work started, load is skipped and an empty
                // Result comes back, with null contribList, zero count and null e.
                if (!isCancelled()) {
                    load(result);
                }
            } catch (Exception e) {
                result.e = e;
            }
            return result;
        }

        protected abstract void load(Result result) throws Exception;

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // A cancelled loader never reaches the callback, so a superseded request cannot
            // deliver its result after a newer one has been issued.
            if (!isCancelled() && callback != null) {
                callback.handle(ioType, result);
            }
        }
    }

    private class MoreLoader extends LoaderBase {
        public MoreLoader(ExcuteType ioType, ContribType type, String sort, String size) {
            super(ioType, type, sort, size);
        }

        @Override
        protected void load(Result result) throws Exception {
            result.count = zhiyueModel.getContribManagers().queryMoreContribList(type, size, sort);
        }

    }

    private class NewLoader extends LoaderBase {
        public NewLoader(ExcuteType ioType, ContribType type, String sort, String size) {
            super(ioType, type, sort, size);
        }

        @Override
        protected void load(Result result) throws Exception {
            result.contribList = zhiyueModel.getContribManagers().queryNewContribList(ioType, type, size, sort);
        }

    }

    final ZhiyueModel zhiyueModel;

    LoaderBase loader;

    public ContribListLoader(ZhiyueModel zhiyueModel) {
        this.zhiyueModel = zhiyueModel;
    }

    public void loadMore(ContribType type, Callback callback) {
        // Remote-only fetch that uses the default sort for the type and the default page size of
        // "20".
        execute(new MoreLoader(ExcuteType.REMOTE_ONLY, type, getSortType(type), getLoadSize()).setCallback(callback));
    }

    public void loadMore(ContribType type, String sort, String size, Callback callback) {
        execute(new MoreLoader(ExcuteType.REMOTE_ONLY, type, sort, size).setCallback(callback));
    }

    public void loadNew(ExcuteType ioType, ContribType type, Callback callback) {
        execute(new NewLoader(ioType, type, getSortType(type), getLoadSize()).setCallback(callback));
    }

    public void loadNew(ExcuteType ioType, ContribType type, String sort, String size, Callback callback) {
        execute(new NewLoader(ioType, type, sort, size).setCallback(callback));
    }

    private void execute(LoaderBase loader) {
        // Interrupts and cancels the previous loader, if there is one and it is not already
        // cancelled, before replacing it, so only the newest request delivers to its callback.
        if (this.loader != null && !this.loader.isCancelled()) {
            this.loader.cancel(true);
        }
        this.loader = loader;
        this.loader.execute();
    }


    public static String getSortType(ContribType type) {
        // Example: NOTICE yields POST_ORDER "0", and any other type, including null, yields
        // UPDATE_ORDER "1".
        return type == ContribType.NOTICE ? POST_ORDER : UPDATE_ORDER;
    }

    public static String getLoadSize() {
        return loadSize;
    }
}

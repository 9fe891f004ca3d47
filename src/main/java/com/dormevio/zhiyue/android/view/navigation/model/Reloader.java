/*
 * Opens a new main frame for a given show type, title, data type and clip id: it logs the inputs,
 * packs them into a MainMeta and passes that to the activity factory with the stored context and
 * the caller's remote flag.
 */
package com.dormevio.zhiyue.android.view.navigation.model;

import android.content.Context;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;

public class Reloader implements IReLoadableMainActivity {

    private static final String TAG = "GridMenuActivity";
    private final Context context;

    public Reloader(Context context) {
        this.context = context;
    }

    @Override
    public void reload(CardLink.ShowType showType, String title, DataType dataType, String clipId, boolean privated,
            boolean isRemote) {
        // All inputs except privated and isRemote are logged under the GridMenuActivity tag before
        // use.
        Log.d(TAG, "title = " + title);
        Log.d(TAG, "showType = " + showType);
        Log.d(TAG, "dataType = " + dataType);
        Log.d(TAG, "clipId = " + clipId);

        MainMeta mainMeta = new MainMeta();
        mainMeta.setTitle(title);
        mainMeta.setDataType(dataType);
        mainMeta.setShowType(showType);
        mainMeta.setClipId(clipId);
        // Every frame opened here is flagged as not main, whatever the arguments are.
        mainMeta.setMain(false);
        mainMeta.setPrivated(privated);

        MainActivityFactory.startMainFrameNotOnlyPush(context, mainMeta, isRemote);
    }
}

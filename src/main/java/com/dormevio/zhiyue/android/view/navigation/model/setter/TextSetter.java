/*
 * Fills a menu item's name and description, then adjusts the text area by show type. Show type 2
 * hides the whole text root and show type 3 hides only the description. Show type 1, and show type
 * 0 or any unknown type for items that are not USER_DEFINE, shrink both fonts so their combined
 * height fits within 40% of the item width. A "checked" tag on the name view limits the shrink to
 * one pass per view.
 */
package com.dormevio.zhiyue.android.view.navigation.model.setter;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.navigation.model.MenuAdapterViewHolderDataType;
import com.dormevio.zhiyue.android.view.navigation.model.holder.MenuAdapterViewHolder;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;

public class TextSetter {

    /**
     * Log tag used by the debug and error messages in resizeTextViewInSPGrid.
     */
    private static final String TAG = "ShowTypeSetter";

    public static void set(MenuAdapterViewHolder holder, ClipMeta clipMeta, ItemSize itemSize, Resources res) {

        if (holder.clipNameView != null)
            holder.clipNameView.setText(clipMeta.getName());

        if (holder.clipDescView != null) {
            if (StringUtils.isNotBlank(clipMeta.getDesc())) {
                holder.clipDescView.setText(clipMeta.getDesc());
            } else {
                // Cleared explicitly so text set earlier on this view does not remain when the
                // clip has no description.
                holder.clipDescView.setText("");
            }
        }

        switch (clipMeta.getShowType()) { // 图片的情况，需要强制限定本身的高度
            case 1:
                resizeTextViewInSPGrid(holder.clipNameView, holder.clipDescView, itemSize.getWidth(), res);
                break;

            case 2:
                // textRoot is dereferenced without a null check, so holders used with show type 2
                // must have it.
                holder.textRoot.setVisibility(View.GONE);
                break;

            case 3: // desc不显示
                if (holder.clipDescView != null)
                    holder.clipDescView.setVisibility(View.GONE);
                break;

            default:
                if (holder.dataType != MenuAdapterViewHolderDataType.USER_DEFINE) {
                    resizeTextViewInSPGrid(holder.clipNameView, holder.clipDescView, itemSize.getWidth(), res);
                }

                break;
        }
    }

    private static void resizeTextViewInSPGrid(TextView tvMain, TextView tvDesc, int itemSize, Resources res) {
        // Shrinking needs both views; if either is missing, fonts stay as laid out.
        if (tvMain == null || tvDesc == null) {
            return;
        }
        // The "checked" tag makes the shrink run at most once per name view, so repeated binds do
        // not compound the scaling.
        if (tvMain.getTag() != null && tvMain.getTag().equals("checked")) {
            // already resized
        } else {
            // The tag is set before measuring, so the view counts as done even if the null-text
            // branch below is taken.
            tvMain.setTag("checked");

            // The height budget is 40% of the item width; for example, width 200 px gives 80 px.
            int cHeight = (int) (itemSize * 0.4f);

            CharSequence main = tvMain.getText();
            CharSequence desc = tvDesc.getText();

            if (null != main && null != desc) {
                int mainHeight = SystemManagers.getTextHeight(main.toString(), tvMain.getTextSize(), res.getColor(R.color.font_white));
                int descHeight = SystemManagers.getTextHeight(desc.toString(), tvDesc.getTextSize(), res.getColor(R.color.font_white));
                // For example, with main 60 px and desc 40 px against a budget of 80, the sum of
                // 100 exceeds it. The ratio is then 0.8, and a 30 px font becomes 24 px. Text that
                // already fits is left unchanged.
                if (mainHeight + descHeight > cHeight) {
                    float ratio = (float) cHeight / (mainHeight + descHeight);
                    Log.d(TAG, "ratio:" + ratio);
                    // getTextSize returns pixels, so the scaled value is set back in
                    // COMPLEX_UNIT_PX to avoid being reinterpreted as sp.
                    tvMain.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvMain.getTextSize() * ratio);
                    tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvDesc.getTextSize() * ratio);
                }
                tvMain.setTag("checked");

            } else {
                Log.e(TAG, "null == main || null == desc");
            }
        }
    }
}

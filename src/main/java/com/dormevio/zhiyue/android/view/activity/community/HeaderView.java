/*
 * Finds the header widgets by id in the activity's current layout, sets themed icons on the close,
 * post and refresh buttons, sets the title when one is given, and shows or hides the post button.
 * Getters hand out the found views, including the filter view that CommunityFilterDialogController
 * takes. The activity's content view must already be set before construction, or every lookup
 * returns null.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ThemeUtils;

public class HeaderView {

    final ImageButton closeView;
    final ImageButton postView;
    final ImageButton refreshView;
    final TextView titleView;
    final ProgressBar refreshingView;
    final View filter;

    public HeaderView(Activity activity, String title, boolean needPost) {
        closeView = (ImageButton) activity.findViewById(R.id.header_close);
        postView = (ImageButton) activity.findViewById(R.id.header_post);
        refreshView = (ImageButton) activity.findViewById(R.id.header_refresh);
        titleView = (TextView) activity.findViewById(R.id.header_title);
        refreshingView = (ProgressBar) activity.findViewById(R.id.header_progress);
        filter = activity.findViewById(R.id.filter);

        setImageButtonSrc(activity, closeView, R.drawable.ico_arrowleft);
        setImageButtonSrc(activity, postView, R.drawable.ico_postnew);
        setImageButtonSrc(activity, refreshView, R.drawable.ico_refresh);

        // A blank title leaves the layout's own title text in place.
        if (StringUtils.isNotBlank(title)) {
            titleView.setText(title);
        }

        // GONE also frees the space the post button would take in the header.
        postView.setVisibility(needPost ? View.VISIBLE : View.GONE);
    }

    public View getFilter() {
        return filter;
    }

    public ImageButton getCloseView() {
        return closeView;
    }

    public ImageButton getPostView() {
        return postView;
    }

    public ImageButton getRefreshView() {
        return refreshView;
    }

    public ProgressBar getRefreshingView() {
        return refreshingView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * A button that was not found, or a resource id of zero or less, is skipped. Otherwise the id
     * is passed through ThemeUtils.themingResInFrame for the current theme.
     */
    protected void setImageButtonSrc(Context context, ImageButton ib, int res) {
        if (res > 0 && ib != null)
            ib.setImageResource(ThemeUtils.themingResInFrame(context, res));
    }

}

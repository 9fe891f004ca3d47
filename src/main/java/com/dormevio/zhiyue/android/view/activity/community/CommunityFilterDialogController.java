/*
 * Drives a drop-down filter for the community feed. Tapping the given header view toggles a
 * CommunityFilterDialog whose buttons come from FilterDialogAdapter. Picking a button maps its
 * position to a ContribProvider.ContribType and reports it through OnSwitchListener. The shared
 * selectedIdx remembers the last pick, so picking the same ordinary filter again reports nothing,
 * while the all-activity and block-list entries are reported on every pick. Positions 0 to 6 line
 * up with filterList, mapContriType and mapFilterName, so all three must change together.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.util.LinkedList;
import java.util.List;

public class CommunityFilterDialogController {

    final CommunityFilterDialog filterDialog;
    final Context context;
    final ZhiyueModel zhiyueModel;
    /**
     * Position in filterList of the current choice. It starts at 1, the same position getView
     * draws as active.
     */
    int selectedIdx;
    OnSwitchListener onSwitchListener;

    /**
     * Button labels by position. The array is static, so mapFilterName can read it without an
     * instance.
     */
    private static String[] filterList = {"活跃讨论", "全部帖子", "只看精华", "我发布的", "我参与的", "全部动态", "屏蔽列表"};
    final View filter;
    private final int btnResource = R.drawable.btn_comment_filter_dialog;
    private final int btnActiveResource = R.drawable.btn_comment_filter_dialog_active;

    public CommunityFilterDialogController(Context context, View filter, ZhiyueModel zhiyueModel) {
        this.context = context;
        this.zhiyueModel = zhiyueModel;

        filterDialog = new CommunityFilterDialog.Builder()
                .setAdapter(new FilterDialogAdapter())
                .setMarginTop(SystemManagers.getDimensionPixelSize(context, R.dimen.banner_height))
                .create(context);
        // Runs however the dialog closes and passes its showing state to setFilterStyle, so the
        // arrow animation follows the dialog's state after it closes.
        filterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                setFilterStyle(filterDialog.isShowing());
            }
        });

        this.filter = filter;
        // Each tap flips the dialog between shown and cancelled and plays the matching arrow
        // animation.
        this.filter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (filterDialog.isShowing()) {
                    filterDialog.cancel();
                    setFilterStyle(false);
                } else {
                    filterDialog.show();
                    setFilterStyle(true);
                }
            }
        });

        this.onSwitchListener = null;
        this.selectedIdx = 1;
    }

    public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
        this.onSwitchListener = onSwitchListener;
    }

    /**
     * Goes through the same path as a button tap, so the listener is notified under the same
     * repeat rule; for example, with the default selectedIdx of 1, calling setSelectedIdx(1)
     * reports nothing.
     */
    public void setSelectedIdx(int selectedIdx) {
        switch2filter(selectedIdx, false);
    }

    /**
     * Forwards straight to the listener, skipping selectedIdx and the repeat check.
     */
    public void switchTo(ContribProvider.ContribType contriType, boolean forceRefresh) {
        if (onSwitchListener != null) {
            onSwitchListener.onSwitch(contriType, forceRefresh);
        }
    }

    private void setFilterStyle(boolean open) {
        if (open) {
            filter.findViewById(R.id.filter_arrow).startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.comment_filter_open));
        } else {
            filter.findViewById(R.id.filter_arrow).startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.comment_filter_close));
        }
    }

    private final String[] getFilterList() {
        return filterList;
    }

    /**
     * A missing user counts as anonymous, which limits the dialog to three entries in getCount.
     */
    private final boolean isUserAnonymous() {
        User user = this.zhiyueModel.getUser();
        return user == null || user.isAnonymous();
    }

    /**
     * The previous type is read before selectedIdx is overwritten, and idx is stored even when no
     * listener is set, so a listener added later compares against it. From 1 (ALL), picking 2
     * reports ESSENCE, and picking 2 again reports nothing; picking 5 twice reports ALL_MESSAGE
     * twice.
     */
    private void switch2filter(int idx, boolean forceRefresh) {
        ContribProvider.ContribType previousContribType = mapContriType(selectedIdx);
        this.selectedIdx = idx;

        if (onSwitchListener == null) {
            return;
        }

        // idx must be 0 to 6. Any other value makes mapContriType return null, and the switch then
        // throws a NullPointerException.
        ContribProvider.ContribType contriType = mapContriType(idx);
        switch (contriType) {
            case ALL_MESSAGE:
            case BLACK_LIST:
                onSwitchListener.onSwitch(contriType, forceRefresh);
                break;
            default:
                if (contriType != previousContribType) {
                    onSwitchListener.onSwitch(contriType, forceRefresh);
                }
        }
    }

    /**
     * Builds one button per position. btns keeps every button built so far, so setBtnsColor can
     * reset the others.
     */
    class FilterDialogAdapter implements CommunityFilterDialog.Builder.Adapter {

        private final List<Button> btns = new LinkedList<Button>();

        @Override
        public View getView(final int filterIdx) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertView = inflater.inflate(R.layout.dialog_community_filter_item, null);

            final Button btn = (Button) convertView.findViewById(R.id.btn_item);
            btns.add(btn);
            btn.setText(getFilterList()[filterIdx]);
            // Position 1 starts highlighted, matching the initial selectedIdx.
            btn.setBackgroundResource(filterIdx == 1 ? btnActiveResource : btnResource);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch2filter(filterIdx, false);
                    filterDialog.cancel();
                    setFilterStyle(false);
                    // Positions 5 and 6 are reported but leave the highlight on the previously
                    // chosen button.
                    if (filterIdx != 5 && filterIdx != 6) {
                        setBtnsColor(btn);
                    }

                }
            });

            return convertView;
        }

        /**
         * Buttons are matched by label text rather than identity, so any button sharing the tapped
         * label is left as it is.
         */
        private void setBtnsColor(Button btn) {
            for (Button b : btns) {
                if (!btn.getText().equals(b.getText())) {
                    b.setBackgroundResource(btnResource);
                }
            }
            btn.setBackgroundResource(btnActiveResource);
        }

        @Override
        public int getCount() {
            // Anonymous users see only positions 0 to 2; everyone else sees all seven entries.
            return isUserAnonymous() ? 3 : getFilterList().length;
        }
    }

    public interface OnSwitchListener {

        public void onSwitch(ContribProvider.ContribType contriType, boolean forceRefresh);
    }

    /**
     * Returns the label for the given type. Any type not listed, such as ALL, returns the passed
     * title unchanged.
     */
    public static String mapFilterName(ContribProvider.ContribType contriType, String title) {
        switch (contriType) {
            case ALL_MESSAGE:  //全部动态
                title = filterList[5];
                break;
            case BLACK_LIST: //屏蔽列表
                title = filterList[6];
                break;
            case ACTIVE:
                title = filterList[0];
                break;
            case ESSENCE:
                title = filterList[2];
                break;
            case MYPOST:
                title = filterList[3];
                break;
            case MYPARTAKE:
                title = filterList[4];
        }
        return title;
    }

    /**
     * Returns null for any index outside 0 to 6.
     */
    private static ContribProvider.ContribType mapContriType(int idx) {
        ContribProvider.ContribType contriType = null;
        switch (idx) {
            case 0:
                contriType = ContribProvider.ContribType.ACTIVE;
                break;
            case 1:
                contriType = ContribProvider.ContribType.ALL;
                break;
            case 2:
                contriType = ContribProvider.ContribType.ESSENCE;
                break;
            case 3:
                contriType = ContribProvider.ContribType.MYPOST;
                break;
            case 4:
                contriType = ContribProvider.ContribType.MYPARTAKE;
                break;
            case 5:
                contriType = ContribProvider.ContribType.ALL_MESSAGE;
                break;
            case 6:
                contriType = ContribProvider.ContribType.BLACK_LIST;
                break;
        }

        return contriType;
    }
}

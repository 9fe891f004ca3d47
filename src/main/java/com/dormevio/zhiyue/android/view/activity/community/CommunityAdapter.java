/*
 * List adapter that renders each ContribItem of a ContribList as a CommunityItemView row. Every
 * bound row receives the click, like, comment and share callbacks that the owner set. The valid
 * flag follows whether a list is present, so a null list yields a count of 0 and null items.
 * Recycled rows are found through the view's tag, have their image views recycled, and are wrapped
 * in a new holder. Delete and block-user callbacks update the model and refresh the list, whether
 * they come from a row's menu or from onDeleted and onUserBlocked.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.commen.PostCommentItemViewFactory;

public class CommunityAdapter extends BaseAdapter {

    static final String TAG = "CommunityAdapter";

    final CommunityItemView.Context context;
    final PostCommentItemViewFactory postCommentItemViewFactory;
    ContribList contribList;
    CommunityItemView.LikeOnNotBindedListener likeOnNotBindedlistener;
    VenderLoader.AnonymousCheckCallback commentOnVenderCheckCallback;
    View.OnClickListener contentOnClickListener;
    View.OnClickListener imageOnClickListener;
    ShareAction.WeiboNotBindOnShareCallback weiboNotBindOnShareCallback;
    /**
     * Kept in step with contribList by the constructor and resetContribList.
     */
    boolean valid;

    public CommunityAdapter(ContribList contribList, CommunityItemView.Context context) {
        super();
        this.context = context;
        this.postCommentItemViewFactory = new PostCommentItemViewFactory(context.getContext(),
                context.getZhiyueModel(), context.getPlayers());
        this.contribList = contribList;
        // Callbacks stay null until their setters run; rows bound earlier get null callbacks.
        likeOnNotBindedlistener = null;
        commentOnVenderCheckCallback = null;
        contentOnClickListener = null;
        imageOnClickListener = null;
        weiboNotBindOnShareCallback = null;

        valid = (contribList != null);
    }

    /**
     * 重新设置帖子列表，并通知更新
     *
     * @param list
     *            帖子列表
     */
    public void resetContribList(ContribList list) {
        contribList = list;
        valid = (contribList != null);
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public int getCount() {
        // A null list reports 0 rows, so the list never asks getView for a position.
        return valid ? contribList.size() : 0;
    }

    public Object getItem(int position) {
        return valid ? contribList.get(position) : null;
    }

    public long getItemId(int position) {
        // Ids are positions, so an item's id shifts when an earlier item is removed.
        return position;
    }

    class DeleteCallback implements CommunityItemView.DeleteCallback {
        public void onDeleteSuccess(ContribItem item) {
            // The item is removed by id, and the list refreshes only when the delete reports that
            // something was removed.
            if (contribList.delete(item.getId()))
                notifyDataSetChanged();
        }
    }

    class BlockUserCallback implements MoreDialog.BlockUserCallback {
        public void onBlockUser(String userId) {
            // Removes the user's posts through the model's contrib managers rather than through
            // this adapter's list, and then refreshes without any condition.
            context.getZhiyueModel().getContribManagers().removeContribByUser(userId);
            notifyDataSetChanged();
        }
    }

    public void setImageOnClickListener(View.OnClickListener imageOnClickListener) {
        this.imageOnClickListener = imageOnClickListener;
    }

    public void setLikeOnNotBindedCallback(CommunityItemView.LikeOnNotBindedListener callback) {
        likeOnNotBindedlistener = callback;
    }

    public void setCommentOnVenderCheckCallBack(VenderLoader.AnonymousCheckCallback commentOnVenderCheckCallback) {
        this.commentOnVenderCheckCallback = commentOnVenderCheckCallback;
    }

    public void setWeiboNotBindOnShareCallback(ShareAction.WeiboNotBindOnShareCallback callback) {
        this.weiboNotBindOnShareCallback = callback;
    }

    /**
     * 点击文章或者分享内容，进入文章详情
     */
    public void setContentOnClickListener(View.OnClickListener contentOnClickListener) {
        this.contentOnClickListener = contentOnClickListener;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CommunityItemView holder = getView(convertView, parent);

        // No valid check here; this relies on getCount returning 0 when there is no list.
        ContribItem item = contribList.get(position);
        holder.setData(item, contentOnClickListener, imageOnClickListener);
        holder.setLikeOnNotBindedCallback(likeOnNotBindedlistener);
        // Fresh callback objects are attached on every bind, so each row reports to this adapter's
        // current list.
        holder.setMoreListener(new DeleteCallback(), new BlockUserCallback());
        holder.setCommentOnVenderCheckCallBack(commentOnVenderCheckCallback);
        holder.setWeiboNotBindOnShareCallback(weiboNotBindOnShareCallback);

        View view = holder.getRootView();
        ImageWorker.hasRecycledImageViewChilds(view);
        return view;
    }

    /**
     * 删除帖子成功，刷新列表视图
     */
    public void onDeleted(ContribItem contribItem) {
        // Uses the same path as a row's delete menu.
        new DeleteCallback().onDeleteSuccess(contribItem);
    }

    public void onUserBlocked(String userId) {
        new BlockUserCallback().onBlockUser(userId);
    }

    private CommunityItemView getView(View convertView, ViewGroup parent) {
        CommunityItemView holder;
        if (convertView == null) {
            holder = new CommunityItemView(context, R.layout.community_item, parent,
                    postCommentItemViewFactory);
        } else {
            // A reused row must carry its CommunityItemView as its tag; the old row's image views
            // are recycled before the new holder is built from it.
            CommunityItemView convertHolder = (CommunityItemView) convertView.getTag();
            ImageWorker.recycleImageViewChilds(convertHolder.getChilds().getImageViewGroup());
            holder = new CommunityItemView(convertHolder);
        }
        return holder;
    }
}

/*
 * Drives one feed frame. load resets the list and starts a fetch; pull-to-refresh, the footer and
 * an article change start further fetches, each with a new Loader whose callbacks act only while
 * it is still the current loader. The Loader copies the returned link into atoms, stamps the
 * clip's update time after a remote first page, and sets the footer to no data, no more or more.
 * endLoading clears the IMainFrameStatus flag shared by the frames, together with the loading view
 * and the refresh spinner. Subclasses override the row count, row view, row layout and image
 * width.
 */
package com.dormevio.zhiyue.android.view.activity.main.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.LastUpdateTime;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkFetcher;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the feed that metaData names as a pull-to-refresh list with a "more" footer, one article a row,
 * the picture on the left (on the right for RIGHTPIC_LIST). The card and grid frames change the rows
 * only.
 */
public class MainListFrameEvent extends IMainFrameEvent implements View.OnClickListener,
        LoadMoreListView.OnLoadMoreListener, PullToRefreshBase.OnRefreshListener<ListView> {

    protected final MainFrameContext context;
    protected final MainMeta metaData;
    // the atoms shown, copied from the feed when it loads, so the rows do not change under the list
    protected final List<CardMetaAtom> atoms = new ArrayList<CardMetaAtom>();
    /**
     * The last link returned; handle reads its noMore to choose the footer.
     */
    private CardLink cardLink;
    /**
     * Does the loading and reports back through a Loader.
     */
    private final CardLinkFetcher dataFetcher;
    private final ViewGroup contentRoot;
    /**
     * Shared with the other frames; set here only by pull-to-refresh and cleared only by
     * endLoading.
     */
    private final IMainFrameStatus frameStatus;
    /**
     * Created on the first load and then reused for the frame's life.
     */
    private LoadMoreListView listView;
    // the load running now; null when none
    private Loader loader;

    /**
     * Delegates to getRowCount and getRow, so a subclass can change the rows without its own
     * adapter; getItem returns null because rows are read from atoms.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        public int getCount() {
            return getRowCount();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return getRow(position, convertView, parent);
        }
    };

    public MainListFrameEvent(SlidingMenu menu, CardLinkFetcher dataFetcher, MainMeta metaData,
            MainFrameContext context, ViewGroup contentRoot, IMainFrameStatus frameStatus) {
        this.dataFetcher = dataFetcher;
        this.metaData = metaData;
        this.context = context;
        this.contentRoot = contentRoot;
        this.frameStatus = frameStatus;
    }

    /**
     * A new show type puts this frame's list into contentRoot; the same one keeps it. The list is
     * emptied and the feed loaded from the start.
     */
    @Override
    public void load(boolean sameShowType, boolean isRemote) {
        if (listView == null) {
            listView = new LoadMoreListView(context.getActivity());
            listView.setAdapter(adapter);
            listView.setOnRefreshListener(this);
        }
        // With the same show type the list already sits in contentRoot, so it is not removed and
        // added again.
        if (!sameShowType) {
            contentRoot.removeAllViews();
            contentRoot.addView(listView);
        }
        // Emptying atoms before the fetch shows a blank list, not the previous feed, while the
        // load runs.
        atoms.clear();
        adapter.notifyDataSetChanged();
        // The label shows the time stored for this clip until a remote first page replaces it.
        listView.getLoadingLayoutProxy().setLastUpdatedLabel(getLastUpdateTime().toString());
        fetch(isRemote, false);
    }

    @Override
    public void refresh(boolean isRemote) {
        // Fetches the first page again without clearing atoms, so the rows stay visible until the
        // result arrives.
        fetch(isRemote, false);
    }

    @Override
    public void loadMore() {
        // The Loader gets remote true, but since more is true handle does not stamp the update
        // time.
        fetch(true, true);
    }

    /**
     * The liked feed changed on the article screen: shown again from memory.
     */
    @Override
    public void onArticleStatChanged() {
        // isRemote is false, so the update time is not stamped again.
        fetch(false, false);
    }

    @Override
    public void destroy(boolean sameShowType) {
        // Ending a running load clears the shared flag and the loading view, so another frame can
        // start; the Loader's later callbacks then find loader null and do nothing.
        if (loader != null)
            endLoading();
    }

    @Override
    public void gotoArticle(CardMetaAtom cardMetaAtom) {
        // The article's flags set the article screen's switches: likeAble 1, share non-zero, href
        // 1 and cmtAble 1 turn them on.
        Article article = cardMetaAtom.getArticle();
        ArticleActivityFactory.startForResult(context.getActivity(), metaData.getTitle(), cardMetaAtom,
                article.getLikeAble() == 1, article.getShare() != 0, article.getHref() == 1,
                article.getCmtAble() == 1, context.getApplication().showAd(), article.getAction(),
                context.getArticleRequestCode());
    }

    // 点击文章
    @Override
    public void onClick(View v) {
        // bind stored the atom as the tag of every row or cell.
        gotoArticle((CardMetaAtom) v.getTag());
    }

    @Override
    public boolean onLoadMore() {
        // While any load runs the footer request is refused with false, so a second fetch does not
        // take the place of the running one.
        if (loader != null)
            return false;
        loadMore();
        return true;
    }

    // 下拉刷新
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Only one pull-to-refresh runs among the frames sharing frameStatus; a second pull just
        // stops its own spinner.
        if (frameStatus.ifNotRefreshingThenSetRefreshing())
            refresh(true);
        else
            listView.onRefreshComplete();
    }

    protected int getRowCount() {
        return atoms.size();
    }

    protected int getRowLayout() {
        return R.layout.in_article_item;
    }

    protected View getRow(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = context.getInflater().inflate(getRowLayout(), parent, false);
            // Done only when a row is inflated, so a recycled row already has the picture at its
            // end.
            if (metaData.getShowType() == CardLink.ShowType.RIGHTPIC_LIST) {
                // 右图：图片移到行尾
                View img = row.findViewById(R.id.img_frame);
                ((ViewGroup) row).removeView(img);
                ((ViewGroup) row).addView(img);
            }
        }
        bind(row, atoms.get(position));
        return row;
    }

    /**
     * Width of a picture whose layout does not fix it.
     */
    protected int getImageWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Fills a row or cell; the grid cells have no time or comment count.
     */
    protected void bind(View view, CardMetaAtom atom) {
        Article article = atom.getArticle();
        view.setTag(atom);
        view.setOnClickListener(this);
        setText(view, R.id.article_item_title, article.getTitle());
        setText(view, R.id.article_item_time, DateUtils.friendDate(article.getArticleTime()));
        // A hot count of 0 shows as an empty label, not as 0.
        setText(view, R.id.hit_count_num, atom.getHotCount() == 0 ? "" : String.valueOf(atom.getHotCount()));
        // With no image id the picture frame is hidden and no image is fetched.
        boolean hasImage = StringUtils.isNotBlank(article.getImageId());
        view.findViewById(R.id.img_frame).setVisibility(hasImage ? View.VISIBLE : View.GONE);
        if (hasImage) {
            ImageView img = (ImageView) view.findViewById(R.id.article_item_img);
            ViewGroup.LayoutParams lp = img.getLayoutParams();
            // A positive width fixed in the layout wins; MATCH_PARENT (-1) or WRAP_CONTENT (-2)
            // falls back to getImageWidth, the screen width for the list.
            context.getImageFetcher().loadImage(article.getImageId(), lp.width > 0 ? lp.width : getImageWidth(),
                    lp.height, img);
        }
    }

    private static void setText(View view, int id, String text) {
        TextView textView = (TextView) view.findViewById(id);
        // A view without this id is skipped instead of failing.
        if (textView != null)
            textView.setText(text);
    }

    private LastUpdateTime getLastUpdateTime() {
        // Each clip keeps its own last update time, looked up by the name that metaData gives.
        return context.getApplication().grabClipLastUpdateTime(metaData.getCurLastUpdateName());
    }

    /**
     * A new load takes the place of one still running; its end ends the loading state.
     */
    private void fetch(boolean isRemote, boolean more) {
        // Assigning the new Loader first makes callbacks from any earlier one stale, because each
        // callback compares itself with loader.
        loader = new Loader(isRemote, more);
        if (more)
            dataFetcher.loadMore(metaData.isPrivated(), metaData.getShowType(), metaData.getDataType(),
                    metaData.getClipId(), loader);
        else
            dataFetcher.loadNew(isRemote, metaData.isPrivated(), metaData.getShowType(), metaData.getDataType(),
                    metaData.getClipId(), loader);
    }

    /**
     * loader is cleared first so that later callbacks from the same load are ignored; then the
     * shared flag, the loading view and the pull spinner are released.
     */
    private void endLoading() {
        loader = null;
        frameStatus.setNotRefreshing();
        context.getLoadingView().onEndLoading();
        listView.onRefreshComplete();
    }

    /**
     * Callbacks of a load that was taken over or whose frame was destroyed are ignored.
     */
    private class Loader implements CardLinkFetcher.Callback {
        /**
         * remote and more decide whether the update time is stamped, whether the list scrolls to
         * the top and which footer is shown.
         */
        final boolean remote;
        final boolean more;

        Loader(boolean remote, boolean more) {
            this.remote = remote;
            this.more = more;
        }

        @Override
        public void beforeLoad(CardLinkFetcher.Query query) {
            // Only the current load shows the loading view; a load that was taken over stays
            // silent.
            if (loader == this)
                context.getLoadingView().onBeginLoading();
        }

        @Override
        public void handle(CardLink link, int newCount, Exception ex) {
            if (loader != this)
                return;
            // The load is over whatever the outcome, so loading ends before the result is handled.
            endLoading();
            if (ex instanceof NetworkUnusableException) {
                Notice.notifyNetWorkUnusable(context.getActivity());
            } else if (ex != null) {
                Notice.notice(context.getActivity(), "获取文章失败");
            } else if (link != null) {
                // atoms is replaced, not appended to, with every atom of the link.
                cardLink = link;
                atoms.clear();
                for (int i = 0, n = link.atomSize(); i < n; i++)
                    atoms.add(link.getAtom(i));
                // Only a remote first page stamps the clip's time with now, stores it in the
                // application and shows it in the label.
                if (remote && !more) {
                    LastUpdateTime updateTime = getLastUpdateTime();
                    updateTime.setTime(System.currentTimeMillis());
                    context.getApplication().restoreLastUpdateTimes(updateTime);
                    listView.getLoadingLayoutProxy().setLastUpdatedLabel(updateTime.toString());
                }
            }
            // Called even on error, so the adapter stays in step with atoms.
            adapter.notifyDataSetChanged();
            // A first page scrolls back to the top; a more page keeps the position.
            if (!more)
                listView.getRefreshableView().setSelection(0);
            // An empty list shows no data. Otherwise the link's noMore, or a more page that added
            // nothing (newCount of 0 or less), ends paging; if neither holds, the footer offers
            // more with this frame as its listener.
            if (atoms.isEmpty())
                listView.setNoData();
            else if (cardLink.noMore() || (more && ex == null && newCount <= 0))
                listView.setNoMoreData();
            else
                listView.setMore(MainListFrameEvent.this);
        }

        @Override
        public void onCancelled() {
            // A cancelled current load ends loading like a finished one, but leaves the rows and
            // the footer as they were.
            if (loader == this)
                endLoading();
        }
    }
}

/*
 * Inflates a list footer and moves it through four states: no data, more available, no more, and
 * loading. The current state is kept in the holder's stat field. It is shown by swapping a text
 * label against a progress bar: loading hides the label and shows the bar, and every other state
 * does the reverse. The outer class forwards to the holder, lets callers override the no-data and
 * no-more messages, and maps a FooterStat back onto the matching setter in setStat.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.StringUtils;

public class LoadMoreListFooterView {

    
    private class FooterHolder {
		final TextView loadMoreTextView;
		final ProgressBar loadMoreProgress;
		/**
		 * Starts as NODATA while the constructor shows the "more" text and hides the progress bar.
		 * The label and the state only agree once a setter runs.
		 */
		FooterStat stat = FooterStat.NODATA;
		
		public FooterHolder(TextView loadMoreTextView, ProgressBar loadMoreProgress) {
			super();
			this.loadMoreTextView = loadMoreTextView;
			this.loadMoreTextView.setText(R.string.more);
			this.loadMoreProgress = loadMoreProgress;
			this.loadMoreProgress.setVisibility(View.GONE);
		}
		
		/**
		 * Brings back the visible label and hides the progress bar. The setters for more, no more
		 * and no data all call this first, so the label reappears after loading.
		 */
		public void reset(){
			stat = FooterStat.NODATA;
			loadMoreTextView.setText(R.string.no_article_message);
			loadMoreTextView.setVisibility(View.VISIBLE);
			loadMoreProgress.setVisibility(View.GONE);
		}
		
		/**
		 * Only the label and bar are swapped here, so the text from before loading stays on the
		 * hidden label.
		 */
		public void setLoadingMore() {
			stat = FooterStat.LOADING;
			loadMoreTextView.setVisibility(View.GONE);
			loadMoreProgress.setVisibility(View.VISIBLE);
		}
		
		/**
		 * LoadMoreListView checks this to skip a second request while one is in flight.
		 */
		public boolean isLoadingMore() {
			return stat == FooterStat.LOADING;
		}
		
		public FooterStat getStat(){
			return stat;
		}
		
		public void setMore() {
			// reset writes NODATA and the no-article text first; both are overwritten just below.
			reset();
			stat = FooterStat.HAS_MORE;
			loadMoreTextView.setText(R.string.more);
		}
		
		public void setNoMoreData() {
			reset();
			stat = FooterStat.NO_MORE;
			// noMoreText is read from the outer instance at call time, so setNoMoreText shows only
			// on the next setNoMoreData. A null or blank value falls back to the resource string.
			if(StringUtils.isBlank(noMoreText))
				loadMoreTextView.setText(R.string.no_more);
			else
				loadMoreTextView.setText(noMoreText);
		}
		
		public void setNoData() {
			reset();
			stat = FooterStat.NODATA;
			// Same fallback as above: a null or blank noDataText uses no_article_message.
			if(StringUtils.isBlank(noDataText))
				loadMoreTextView.setText(R.string.no_article_message);
			else
				loadMoreTextView.setText(noDataText);
		}
	}
    
    final View footer;
    final FooterHolder footerHolder;
    String noDataText;
    String noMoreText;

	public LoadMoreListFooterView(Context context, int footerResId,
			ViewGroup viewGroup) {
		// With a non-null parent, View.inflate attaches the layout and returns the parent rather
		// than the layout root. LoadMoreListView passes null, so it gets the footer root back.
		footer = View.inflate(context, footerResId, viewGroup);
		// The layout must contain load_more and load_more_img, or the holder's constructor throws.
		footerHolder = new FooterHolder((TextView) footer.findViewById(R.id.load_more), (ProgressBar) footer.findViewById(R.id.load_more_img));
	}
	
	public void setOnClickListener(View.OnClickListener clickListener) {
		footer.setOnClickListener(clickListener);
	}
    
    public void setNoDataText(String text){
    	this.noDataText = text;
    }

    public void setNoMoreText(String text){
    	this.noMoreText = text;
    }
    
    public void setLoadingMore() {
		footerHolder.setLoadingMore();
	}

	public void reset(){
		footerHolder.reset();
	}
	
    public void setNoData() {
		footerHolder.setNoData();
	}
    
    public void setMore() {
		footerHolder.setMore();
	}
    
    public void setNoMoreData() {
		footerHolder.setNoMoreData();
	}
    
    public View getRootView() {
    	return footer;
    }

    public boolean isLoading(){
        return footerHolder.isLoadingMore();
    }
    
    public FooterStat getStat(){
    	return footerHolder.getStat();
    }
    
    /**
     * Each enum value goes to its setter. A null stat throws when the switch reads it.
     */
    public void setStat(FooterStat stat){
		switch (stat) {
		case NODATA:
			setNoData();
			break;
		case HAS_MORE:
			setMore();
			break;
		case NO_MORE:
			setNoMoreData();
			break;
		case LOADING:
			setLoadingMore();
			break;
		}
    }
    
    public static enum FooterStat {

		NODATA, HAS_MORE, NO_MORE, LOADING

	}
	
}

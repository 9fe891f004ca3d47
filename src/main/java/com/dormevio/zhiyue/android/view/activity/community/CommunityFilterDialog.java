/*
 * Dialog that stacks filter option views from a Builder.Adapter inside an inflated layout, puts a
 * thin divider between neighboring options, and sits near the top of the window. The Builder holds
 * the adapter and the top margin. create inflates the layout, sets it as the content, adds the
 * adapter's views and then sets the window attributes. The builder's public setAdapter and
 * setMarginTop must therefore be called before create.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;

public class CommunityFilterDialog extends Dialog{
	
	/**
	 * Assigned by Builder.create and filled with option views and dividers there.
	 */
	ViewGroup root;

	public CommunityFilterDialog(Context context, int theme) {
		super(context, theme);
	}

	protected CommunityFilterDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public CommunityFilterDialog(Context context) {
		super(context);
	}
	
	static public class Builder {
		
		public interface Adapter {
			public View getView(int position);
			public int getCount();
		}
		
		final static int gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		
		CommunityFilterDialog dialog;
		Adapter adapter;
		/**
		 * Default vertical offset of the window; with TOP gravity it is measured from the top
		 * edge.
		 */
		int marginTop = 40;
		
		public CommunityFilterDialog create(Context context) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialog = new CommunityFilterDialog(context, R.style.common_dialog);
			dialog.root = (ViewGroup) inflater.inflate(R.layout.dialog_community_filter, null);  
			
			dialog.setContentView(dialog.root);
			
			// The adapter must be set before create, since it is read here without a null check.
			setAdapter();
			setMarginTop();
			
			return dialog;
		}
		
		public Builder setMarginTop(int marginTop) {
			this.marginTop = marginTop;
			return this;
		}
		
		public Builder setAdapter(Adapter adapter) {
			this.adapter = adapter;
			return this;
		}

		private void setMarginTop() {
			WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
			// Width is a fixed 380 pixels and is not scaled by the display density.
			p.width = 380;
			p.height = WindowManager.LayoutParams.WRAP_CONTENT;
			p.gravity = gravity;
			p.y = marginTop;
		}

		/**
		 * 设置适配器
		 * 
		 * 增加item之间的分割条，view数量为adapter#getCount() * 2 - 1
		 */
		private void setAdapter() {
			if (dialog.root != null) {
				DisplayMetrics dm = new DisplayMetrics();
				WindowManager wm = (WindowManager) dialog.root.getContext().getSystemService(Context.WINDOW_SERVICE);
				wm.getDefaultDisplay().getMetrics(dm);
				
				// Three option views give five children: view, divider, view, divider, view; an
				// adapter with a count of 0 adds nothing.
				for (int i = 0; i < adapter.getCount(); i ++) {
					View v = adapter.getView(i);
					dialog.root.addView(v);
					
					if (i != adapter.getCount() - 1) {
						ImageView iv = createSpliter(dm);
						dialog.root.addView(iv);
					}
				}
			}
		}
		
		/**
		 * 创建分割条
		 */
		private ImageView createSpliter(DisplayMetrics dm) {
			ImageView iv = new ImageView(dialog.getContext());
			ViewGroup.LayoutParams p = iv.getLayoutParams();
			// One density-independent pixel, truncated: density 1.5 gives 1 pixel and density 3
			// gives 3.
			int size = (int) (1 * dm.density);
			// A newly created ImageView has no layout params yet, so new ones are made with full
			// width and the divider height.
			if (p == null) {
				p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, size);
				iv.setLayoutParams(p);
			} else {
				p.width = ViewGroup.LayoutParams.FILL_PARENT;
				p.height = size;
			}
			iv.setImageResource(R.color.comment_filter_border);
			return iv;
		}
	}

}

package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.HashMap;

/**
 * Menu row view whose layout is chosen by its MenuItemType.
 */
public class MenuItemView extends RelativeLayout {
	public enum MenuItemType {
		MENU_HOME,

		MENU_SEP,

		MENU_CHAT,

		MENU_DISCUSS,

		MENU_POSTNEW,

		MENU_LIKE,

		PRIVATED,

		SEARCH,

		MENU_ITEM

	}

	/**
	 * Only MENU_SEP has its own layout; every other type uses the default item layout.
	 */
	static HashMap<MenuItemType, Integer> menuTypeMap = new HashMap<MenuItemType, Integer>();
	static int defaultMenuItemId = R.layout.in_menu_list_item;
	static int seprateMenuItemId = R.layout.in_menu_list_item_fixed;

	private MenuItemType type = MenuItemType.MENU_ITEM;
	private boolean selected = false;
	/**
	 * setTag and getTag are overridden with this field, so the tag is held here, not by the View
	 * tag mechanism.
	 */
	Object tag;

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	static {
		// Runs after the static fields above it are initialised, so seprateMenuItemId already
		// holds its value here.
		menuTypeMap.put(MenuItemType.MENU_SEP, seprateMenuItemId);
	}

	public MenuItemView(Context context) {
		super(context);
	}

	/**
	 * The type must be set before inflating, because the inflated layout depends on it.
	 */
	public MenuItemView(Context context, MenuItemType type) {
		this(context);
		this.type = type;
		LayoutInflater layInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate(layInflater, type);
	}

	public void setTitle(String title) {
		TextView titleTextView = (TextView) findViewById(R.id.item_title);

		// The layout may lack a title view; in that case nothing happens.
		if (titleTextView != null) {
			if (StringUtils.isNotBlank(title))
				titleTextView.setText(title);
			else {
				// A blank title hides the view but never makes it visible again; a later non-blank
				// title only sets the text.
				titleTextView.setVisibility(View.GONE);
			}
		}
	}

	public void setDescription(String description) {
		TextView descriptionView = (TextView) findViewById(R.id.item_desc);
		if (descriptionView != null) {
			if (StringUtils.isNotBlank(description))
				descriptionView.setText(description);
			else {
				// Same as the title: a blank value hides the view, and only showDesc makes it
				// visible again.
				descriptionView.setVisibility(View.GONE);
			}
		}
	}

	public void hideDesc() {
		TextView descriptionView = (TextView) findViewById(R.id.item_desc);
		if (descriptionView != null) {
			descriptionView.setVisibility(View.GONE);
		}
	}

	public void showDesc() {
		TextView descriptionView = (TextView) findViewById(R.id.item_desc);
		if (descriptionView != null) {
			descriptionView.setVisibility(View.VISIBLE);
		}
	}

	public MenuItemType getType() {
		return type;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Inflates into this view, so the chosen layout's root becomes child 0, which MenuView relies
	 * on.
	 */
	private void inflate(LayoutInflater inflater, MenuItemType type) {
		Integer menuId = menuTypeMap.get(type);
		if (menuId != null) {
			inflater.inflate(menuId, this);
		} else {
			inflater.inflate(defaultMenuItemId, this);
		}
	}

}

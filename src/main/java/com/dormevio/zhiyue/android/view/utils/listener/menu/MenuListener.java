package com.dormevio.zhiyue.android.view.utils.listener.menu;

import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;

/**
 * Base of the menu button listeners: holds the action they forward to.
 */
public abstract class MenuListener {

	/**
	 * Set once in the constructor and shared by every subclass.
	 */
	protected final IMenuAction menuAction;

	public MenuListener(IMenuAction menuAction) {
		this.menuAction = menuAction;
	}
}

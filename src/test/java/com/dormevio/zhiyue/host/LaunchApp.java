package com.dormevio.zhiyue.host;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppTestSupport;
import com.slidingmenu.lib.SlidingMenu;

import org.junit.Test;

/**
 * The host's part of a start: the server stand-in on this machine, the application from the manifest, the
 * launcher's MAIN intent, and each screen the app starts, until the first screen after the splash shows.
 * Not a test: run it by name (README).
 */
public class LaunchApp extends AppTestSupport {

	@Test
	public void launch() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The first launch starts the launcher's screen; the screen that one starts next is
		// launched in turn, and that second screen is the one printed.
		launch(launcher);
		Activity screen = launch(nextStarted()).get();
		run(3000);
		System.out.println("== " + screen.getClass().getSimpleName());
		View root = screen.getWindow().getDecorView();
		print(root, "");
		SlidingMenu menu = find(root, SlidingMenu.class);
		// Toggle only when the menu is closed, so the second print shows the menu opened rather
		// than closing it.
		if (menu != null && !menu.isMenuShowing()) {
			menu.toggle();
			run(2000);
			System.out.println("== menu");
			print(root, "");
		}
	}

	/**
	 * Depth-first search, starting with the view itself; returns the first match, or null when
	 * there is none.
	 */
	static <T> T find(View view, Class<T> cls) {
		if (cls.isInstance(view))
			return cls.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), cls);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Prints the text of every shown text view, indented by depth. */
	static void print(View view, String indent) {
		// A hidden view hides its whole subtree, so no child is visited.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + " ");
	}
}

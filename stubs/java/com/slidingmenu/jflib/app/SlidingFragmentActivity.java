/*
 * Stand-in for Jeremy Feinstein's SlidingMenu library, renamed to com.slidingmenu.jflib (not
 * served by any registry): an ActionBarSherlock fragment activity whose window content is a
 * SlidingMenu. setContentView fills the sliding content, setBehindContentView the menu under it;
 * they may be called in either order.
 */
package com.slidingmenu.jflib.app;

import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.jflib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu mSlidingMenu;
	private boolean mSlidingMenuInstalled;

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
		}
		return mSlidingMenu;
	}

	/** Makes the SlidingMenu the window content, once. */
	private SlidingMenu installSlidingMenu() {
		SlidingMenu slidingMenu = getSlidingMenu();
		if (!mSlidingMenuInstalled) {
			mSlidingMenuInstalled = true;
			super.setContentView(slidingMenu, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		installSlidingMenu().setContent(layoutResID);
	}

	@Override
	public void setContentView(View view) {
		installSlidingMenu().setContent(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		installSlidingMenu().setContent(view, params);
	}

	public void setBehindContentView(int layoutResID) {
		installSlidingMenu().setMenu(layoutResID);
	}

	public void setBehindContentView(View view) {
		installSlidingMenu().setMenu(view);
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}

	public void showContent() {
		getSlidingMenu().showContent();
	}

	public void showMenu() {
		getSlidingMenu().showMenu();
	}
}

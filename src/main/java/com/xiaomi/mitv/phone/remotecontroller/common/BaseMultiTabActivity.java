/*
 * Base for tabbed screens with a search action bar. onCreate inflates an edit bar and a search bar
 * and shows the search bar. Subclasses supply the pages through the inner TabPagerAdapter, plus
 * loadData, onTabChanged and onSearchModeChanged. Search actions reach the page for currentTab
 * through the adapter's cache: cancel calls the page's onSearchCancel, while exit, or Back in
 * searchMode, calls onSearchExit and switches back to the search bar; both also hide the keyboard.
 * A failed-load tap or a pull-down refresh calls loadData(true), and the pull path first sets
 * pullRefreshing.
 */
package com.xiaomi.mitv.phone.remotecontroller.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.evlerio.phone.remotecontroller.widget.PagerBaseTitle;
import com.evlerio.phone.remotecontroller.widget.ViewPagerEx;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.EditActionBar;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.IconTextLoadingView;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.SearchBar;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.PullDownRefreshListView;
import com.xiaomi.mitv.socialtv.common.ui.BasePagerAdapter;
import com.xiaomi.mitv.socialtv.common.ui.ViewPager;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import valdezo.valdezo.R;

public abstract class BaseMultiTabActivity extends BaseActivity implements TextWatcher,
		SearchBar.SearchListener {

	protected ViewPagerEx viewPager;
	protected int tabCount;

	protected CharSequence[] tabTitles;
	protected CharSequence[] tabLabels;
	/**
	 * currentTab is the index of the selected top tab and starts at the first tab. isCurrentTab
	 * compares against it, and the search actions use it to look up their page.
	 */
	protected int currentTab = 0; // 当前顶部Tab索引

	protected boolean searchMode = false;

	public SearchBar searchBar;
	protected EditActionBar editActionBar;

	protected boolean pendingRefresh = false;

	protected PagerBaseTitle.OnTitleClickListener pagerTitleListener;

	protected ViewPager.OnPageChangeListener pageChangeListener;

	/**
	 * Only the load-failed tap acts: it reloads with dataChanged true. A tap while loading does
	 * nothing.
	 */
	protected IconTextLoadingView.LoadingClickListener loadingListener = new IconTextLoadingView.LoadingClickListener() {

		@Override
		public void onLoadingClick() {
		}

		@Override
		public void onLoadFailClick() {
			loadData(true);
		}
	};

	/**
	 * 判断指定TAB索引是否为当前TAB索引
	 * 
	 * @param currentTab
	 * @return boolean true 指定TAB索引为当前TAB索引 false 指定TAB索引不是当前TAB索引
	 */
	public boolean isCurrentTab(int currentTab) {
		return this.currentTab == currentTab;
	}

	protected abstract void onTabChanged(int currentTab, boolean dataChanged);

	public abstract void onSearchModeChanged(boolean searchMode);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		editActionBar = (EditActionBar) View
				.inflate(this, R.layout.action_bar_edit, null);
		editActionBar.setBackgroundResource(R.color.v5_blue_color);
		// The edit bar's first listener leaves search entirely, while the second only cancels the
		// current input.
		editActionBar.setListeners(v -> exitSearch(), v -> cancelSearchInput());

		searchBar = (SearchBar) View.inflate(this, R.layout.epg_search_bar, null);
		searchBar.setBackgroundResource(R.color.v5_blue_color);

		switchActionBar(searchBar);
	}

	@Override
	public void onBackPressed() {
		// While searchMode is true, Back leaves search instead of closing the activity. This class
		// reads the flag but never sets it.
		if (searchMode) {
			onSearchBack();
		} else {
			super.onBackPressed();
		}
	}

	private void cancelSearchInput() {
		// getCachedPage returns null when the page for currentTab was never instantiated, and then
		// only the keyboard is hidden.
		TabPageView page = (TabPageView) pagerAdapter
				.getCachedPage(currentTab);
		if (page != null) {
			page.onSearchCancel();
		}
		hideSoftInput();
	}

	private void onSearchBack() {
		exitSearch();
	}

	private void exitSearch() {
		TabPageView page = (TabPageView) pagerAdapter
				.getCachedPage(currentTab);
		if (page != null) {
			page.onSearchExit();
		}
		switchActionBar(searchBar);
		hideSoftInput();
	}

	public final void hideSoftInput() {
		// Both keyboard helpers do nothing until the search bar and its edit text exist, because
		// the keyboard is tied to that edit text.
		if (null != searchBar && null != searchBar.editText) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchBar.editText.getWindowToken(), 0);
		}
	}

	public final void showSoftInput2() {
		if (null != searchBar && null != searchBar.editText) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			// SHOW_FORCED asks the input method to show the keyboard even without an explicit user
			// request.
			imm.showSoftInput(searchBar.editText, InputMethodManager.SHOW_FORCED);
		}
	}

	protected PullDownRefreshListView.OnRefreshListener pullDownListener = new PullDownRefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// pullRefreshing is set before loadData runs, so the implementation can see that this
			// reload came from a pull-down.
			pullRefreshing = true;
			loadData(true);
		}
	};

	protected abstract void loadData(boolean dataChanged);

	public boolean pullRefreshing = false;

	public void refreshSearchTab() {
		// Refreshes the page cached at position 4 only if it has already been built; no page is
		// created here.
		TabPageView searchTab = (TabPageView) pagerAdapter
				.getCachedPage(4);
		if (null != searchTab) {
			searchTab.refresh();
		}
	}

	/**
	 * Pages are views cached by position in a concurrent map. instantiateItem builds a page with
	 * createPage the first time a position is shown and reuses it afterwards. destroyItem only
	 * detaches the view from the container and keeps it cached, so a page keeps its state when
	 * swiped away and back.
	 */
	public abstract class TabPagerAdapter extends BasePagerAdapter {
		protected ConcurrentHashMap<Integer, View> viewCache = new ConcurrentHashMap<Integer, View>();

		protected Activity activity;
		protected int pageCount;

		/**
		 * The private no-argument constructor leaves subclasses only the constructor that sets the
		 * activity and the page count, which getCount returns.
		 */
		private TabPagerAdapter() {
		}

		public TabPagerAdapter(Activity activity, int pageCount) {
			this.activity = activity;
			this.pageCount = pageCount;
		}

		@Override
		public final int getCount() {
			return pageCount;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			View view = viewCache.get(position);
			if (view == null) {
				view = createPage(position);
				viewCache.put(position, view);
			}
			container.addView(view);
			return view;
		}

		public abstract View createPage(int position);

		@Override
		public final void destroyItem(ViewGroup container, Object object) {
			container.removeView((View) object);
		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			// A page object matches a view only when it is that same view instance.
			return object instanceof View && view == object;
		}

		@Override
		public final int getItemPosition() {
			return -2;
		}

		public final View getCachedPage(int position) {
			return viewCache.get(position);
		}
	}

	public TabPagerAdapter pagerAdapter;
	public ArrayList<View> pageViews;

}

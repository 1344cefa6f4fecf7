/*
 * setViewPager builds one CustomTabView per adapter page, each holding its index, and makes this
 * strip the pager's page-change listener. onPageSelected marks only the matching child as
 * selected, and every page event is then passed on to the listener given to
 * setOnPageChangeListener. Tab taps go through one shared handler, which moves the pager and then
 * calls the listener given to setOnClickListener. Because of this, that setter no longer sets a
 * click listener on the strip itself.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valromex.R;

/**
 * Tab strip over a ViewPager: one tab per page title, the current page's tab selected. A tab tap
 * selects its page and hands the tab to the click listener; the pager's page events go on to the
 * page change listener.
 */
public class CustomPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageListener;
	private OnClickListener tabListener;
	/**
	 * One handler serves every tab and reads the page to show from the tapped tab's index, so it
	 * must only be set on CustomTabView children.
	 */
	private final OnClickListener tabClick = new OnClickListener(){
		@Override
		public void onClick(View view){
			viewPager.setCurrentItem(((CustomTabView) view).getIndex());
			if(tabListener != null){
				tabListener.onClick(view);
			}
		}
	};

	public CustomPageIndicator(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	/**
	 * Call this only after the pager has its adapter. Calling it again rebuilds the tabs from the
	 * adapter's current count and titles.
	 */
	public void setViewPager(ViewPager pager){
		viewPager = pager;
		// This replaces any listener set on the pager directly, so outside code listens through
		// setOnPageChangeListener instead.
		pager.setOnPageChangeListener(this);
		removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for(int i = 0; i < adapter.getCount(); i++){
			CustomTabView tab = new CustomTabView(getContext(), i);
			tab.setText(adapter.getPageTitle(i));
			tab.setOnClickListener(tabClick);
			// A width of 0 with weight 1 shares the strip's width equally among the tabs.
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Selects the starting tab, and also tells the page listener if one is already set.
		onPageSelected(pager.getCurrentItem());
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener){
		pageListener = listener;
	}

	/**
	 * The listener is told of tab taps, with the tapped CustomTabView.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener){
		tabListener = listener;
	}

	@Override
	public void onPageSelected(int position){
		// The children are only tabs, so each child's index equals its page index.
		for(int i = 0; i < getChildCount(); i++){
			getChildAt(i).setSelected(i == position);
		}
		if(pageListener != null){
			pageListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
		if(pageListener != null){
			pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state){
		if(pageListener != null){
			pageListener.onPageScrollStateChanged(state);
		}
	}

	public static class CustomTabView extends TextView {
		private final int index;

		public CustomTabView(Context context, int index){
			super(context);
			this.index = index;
			setGravity(Gravity.CENTER);
			// Converts 12 dp to pixels: 24 pixels at density 2.0.
			int padding = (int) (12 * getResources().getDisplayMetrics().density);
			setPadding(padding, padding, padding, padding);
			// A color state list, so the text color follows the selected state that onPageSelected
			// sets.
			setTextColor(getResources().getColorStateList(R.color.tab_text));
		}

		public int getIndex(){
			return index;
		}
	}
}

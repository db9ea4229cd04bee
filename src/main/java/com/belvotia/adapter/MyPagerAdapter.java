/*
 * Pager adapter over a fixed list of prebuilt views: each page is added to the pager when needed
 * and removed when dropped, and it is never recreated.
 */
package com.belvotia.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 登录盒子的页面（登录、注册）
 */
public class MyPagerAdapter extends PagerAdapter {

	private ArrayList<View> mViews;

	public MyPagerAdapter(ArrayList<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view itself is returned as the page key, and isViewFromObject matches that key by
		// identity.
		container.addView(mViews.get(position));
		return mViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

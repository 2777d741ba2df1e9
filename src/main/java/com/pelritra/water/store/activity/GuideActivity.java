/*
 * Runs a three-page image walkthrough in a ViewPager, with a row of gray dots and a red marker
 * that slides between them as the pages scroll. onCreate builds one ImageView per drawable in
 * guideImages and one dot per image, then attaches the adapter and the page listener. The enter
 * button shows only on the last page. Tapping it opens MainActivity, closes this screen and stores
 * has_finish_guide as true in the config preferences.
 */
package com.pelritra.water.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelritra.water.store.R;
import com.pelritra.water.store.utils.DebugLog;
import com.pelritra.water.store.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 引导页
 */

@ContentView(R.layout.activity_guide)
public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	@ViewInject(R.id.vp)
	private ViewPager vp;
	@ViewInject(R.id.bt_enter_main)
	private Button bt_enter_main;

	@ViewInject(R.id.ll_point)
	private LinearLayout ll_point;

	@ViewInject(R.id.red_point)
	private View red_point;

	/**
	 * One page view per entry of guideImages, filled in onCreate before the adapter is set. The
	 * adapter hands out these same instances every time.
	 */
	private List<ImageView> pageViews;
	private int[] guideImages = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };

	private void setListeners() {
		bt_enter_main.setOnClickListener(this);
	}

	/**
	 * The pages are created in advance, so instantiateItem only attaches the prepared view and
	 * destroyItem only detaches it.
	 */
	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = pageViews.get(position);
			vp.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = pageViews.get(position);
			vp.removeView(view);
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// 按滑动比例移动红点
		int distance = ll_point.getChildAt(1).getLeft() - ll_point.getChildAt(0).getLeft();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(10, 10);
		params.leftMargin = (int) (distance * positionOffset + position * distance);
		red_point.setLayoutParams(params);
	}

	@Override
	public void onPageSelected(int position) {
		// The last index is guideImages.length - 1. With three images, the button appears on page
		// 2 and hides again when the user swipes back.
		if (position == guideImages.length - 1) {
			bt_enter_main.setVisibility(View.VISIBLE);
		} else {
			bt_enter_main.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_enter_main:
			startActivity(new Intent(this, MainActivity.class));
			finish();
			DebugLog.log("GuideActivity", "enter");
			// The flag is saved after finish(). finish only schedules the teardown, so this line
			// still runs.
			PreferenceStore.putBoolean(this, "config", "has_finish_guide", true);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this); // 注入view和事件
		pageViews = new ArrayList<ImageView>();
		for (int imageid : guideImages) {
			ImageView image = new ImageView(this);
			image.setBackgroundResource(imageid);
			pageViews.add(image);
		}
		
		for (int i = 0; i < guideImages.length; i++) {
			// 准备灰色圆点
			View point = new View(this);
			point.setBackgroundResource(R.drawable.point_gray);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
			// Every dot except the last gets a 20 px gap. The literal 2 matches the three entries
			// in guideImages.
			if (i < 2) {
				params.rightMargin = 20;
			}
			ll_point.addView(point, params);
		}
		GuidePagerAdapter pagerAdapter = new GuidePagerAdapter();
		vp.setAdapter(pagerAdapter);
		vp.setOnPageChangeListener(this);

		setListeners();

	}

}

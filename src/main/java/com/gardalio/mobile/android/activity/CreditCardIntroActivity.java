/*
 * Credit card demo made of a ViewPager of three images, with a dot indicator and left and right
 * arrows. Arrow clicks move currentPage and the pager. onPageSelected fires for swipes and clicks
 * alike; it stores the page and recalculates which arrows show. The left arrow is therefore hidden
 * on the first page and the right arrow on the last.
 */
package com.gardalio.mobile.android.activity;

import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.aol.mobile.onepoint.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.gardalio.mobile.android.tracking.Tracker;
import com.gardalio.mobile.android.views.pagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class CreditCardIntroActivity extends WSActivity implements ViewPager.OnPageChangeListener, View.OnClickListener
{
	@Override
	public void onCreateActivity(Bundle savedInstanceState)
{
	setContentView(R.layout.fragment_pager);
	viewPager = (ViewPager) findViewById(R.id.viewpager);
	// Keeps one page on each side of the current page alive.
	viewPager.setOffscreenPageLimit(1);
	viewPager.setOnPageChangeListener(this);
	
	List<Integer> picSources = new ArrayList<Integer>();
	
	picSources.add(R.drawable.cc_demo_1);
	picSources.add(R.drawable.cc_demo_2);
	picSources.add(R.drawable.cc_demo_3);
	
	DataPagerAdapter contentAdapter = new DataPagerAdapter(this, getSupportFragmentManager(), picSources);
	viewPager.setAdapter(contentAdapter);
	
	CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
	indicator.setViewPager(viewPager);
	
	rightArrow=(ImageView)findViewById(R.id.right_arrow);
	rightArrow.setOnClickListener(this);
	
	leftArrow=(ImageView)findViewById(R.id.left_arrow);
	// Hidden at start because the pager opens on page 0; onPageSelected takes over afterwards.
	leftArrow.setVisibility(View.GONE);
	leftArrow.setOnClickListener(this);
	
	// the left arrow is the right arrow image turned around
	Matrix matrix=new Matrix();
	leftArrow.setScaleType(ImageView.ScaleType.MATRIX);
		
	// Rotates 180 degrees about the drawable's centre; for example, a 40x20 image turns about (20,
	// 10). Integer division drops the half pixel on odd sizes.
	matrix.postRotate(180f, leftArrow.getDrawable().getIntrinsicWidth()/2, leftArrow.getDrawable().getIntrinsicHeight()/2);
	leftArrow.setImageMatrix(matrix);

	Tracker.getInstance().trackCreditCardDemo();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	// page scrolled
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}
	
	// page selected
	@Override
	public void onPageSelected(int position) 
	{
		currentPage=position;
		updateArrowVisibility();
	}

	// page scroll state changed
	@Override
	public void onPageScrollStateChanged(int state)
	{
	}
	
	@Override
	public void onClick(View view) 
	{
		switch(view.getId())
		{
			case R.id.left_arrow:
				// The pre-decrement updates currentPage at once. Each arrow is hidden at its own
				// end, so clicks keep the index within the pages.
				viewPager.setCurrentItem(--currentPage, true);
			break;
			case R.id.right_arrow:
				viewPager.setCurrentItem(++currentPage, true);
			break;
		}
	}

	private void updateArrowVisibility() {
		// The last-page test comes first, so with a single page only the left arrow would show.
		// With three pages, page 0 shows only the right arrow, page 1 shows both and page 2 shows
		// only the left.
		if (currentPage >= (viewPager.getAdapter().getCount() - 1)) {
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.GONE);
		} else if (currentPage == 0) {
			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.VISIBLE);
		} else
		{
			rightArrow.setVisibility(View.VISIBLE);
			leftArrow.setVisibility(View.VISIBLE);
		}
	}
	
	private ViewPager viewPager;
	private int currentPage=0;
	private ImageView rightArrow;
	private ImageView leftArrow;
}

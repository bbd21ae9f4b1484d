package com.gardalio.mobile.android.views.pagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot filled. The pager's
 * page listener belongs to the activity, so the dots follow the pager's scrolling instead.
 */
public class CirclePageIndicator extends View implements ViewTreeObserver.OnScrollChangedListener {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager viewPager;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 4 dp. At density 2 the radius is 8 px and each dot takes a 32 px square.
		radius = 4 * getResources().getDisplayMetrics().density;
		paint.setColor(Color.GRAY);
		// A quarter of the radius, i.e. 1 dp.
		paint.setStrokeWidth(radius / 4);
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		// Redraws on any scroll in the view tree, because the pager's page listener belongs to the
		// activity.
		getViewTreeObserver().addOnScrollChangedListener(this);
		// The measured width depends on the pager's page count.
		requestLayout();
	}

	@Override
	public void onScrollChanged() {
		invalidate();
	}

	private int getCount() {
		return (viewPager == null || viewPager.getAdapter() == null) ? 0 : viewPager.getAdapter().getCount();
	}

	/**
	 * Each dot takes a square of four radii.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With 5 pages and an 8 px radius: 5 × 32 = 160 px plus padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + getCount() * 4 * radius);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 4 * radius);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		// Centres the row, with the first dot's centre 2 radii into it. Width 200, 5 dots, radius
		// 8: (200 − 160) / 2 + 16 = 36.
		float x = (getWidth() - count * 4 * radius) / 2 + 2 * radius;
		for (int i = 0; i < count; i++) {
			// viewPager is non-null here, because getCount() returns 0 without it.
			paint.setStyle(i == viewPager.getCurrentItem() ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
			canvas.drawCircle(x + i * 4 * radius, getHeight() / 2f, radius, paint);
		}
	}
}

package com.gardalio.mobile.android.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.aol.mobile.onepoint.R;
import com.gardalio.mobile.android.WSApplication;
import com.gardalio.mobile.android.action.ActionDispatcher;
import com.gardalio.mobile.android.action.DispatchAction;

/**
 * First-run intro: one page and one dot per entry of dotIds, the current page's dot selected. The
 * last page swaps the dots for the sign-in button, which goes on to authentication.
 */
public class IntroActivity extends WSActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	static ViewPager pager;
	final int[] dotIds = { R.id.dot1, R.id.dot2, R.id.dot3 };

	@Override
	public void onCreateActivity(Bundle savedInstanceState) {
		setContentView(R.layout.intro_activity);
		getSupportActionBar().hide();

		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new IntroPagerAdapter(this, getSupportFragmentManager()));
		pager.setOnPageChangeListener(this);
		findViewById(R.id.signInButton).setOnClickListener(this);
		onPageSelected(pager.getCurrentItem());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < dotIds.length; i++) {
			findViewById(dotIds[i]).setSelected(i == position);
		}
		if (position == dotIds.length - 1) {
			pager.post(new ShowSignInRunnable(this));
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		WSApplication.getInstance().setShouldDisplayIntroScreen(false);
		ActionDispatcher.getInstance().dispatch(DispatchAction.AUTHENTICATE, this);
		finish();
	}
}

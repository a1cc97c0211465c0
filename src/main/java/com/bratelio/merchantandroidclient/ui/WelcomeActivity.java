/*
 * Inflates one page for each guide layout up front and shows them in a ViewPager whose adapter
 * only adds and removes those same kept views. The start button is in the last guide layout. The
 * KEY_WITH_START_BTN extra decides whether that button is shown and whether tapping it finishes
 * the activity.
 */
package com.bratelio.merchantandroidclient.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bratelio.merchantandroidclient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide pages, swiped in a pager. With the KEY_WITH_START_BTN extra the last page shows a
 * start button that closes the guide; the caller decides where to go next.
 */
public class WelcomeActivity extends Activity {
	public static final String KEY_WITH_START_BTN = "KEY_WITH_START_BTN";

	private static final int[] GUIDES = { R.layout.welcome_guide_1, R.layout.welcome_guide_2,
			R.layout.welcome_guide_3, R.layout.welcome_guide_4 };

	List<View> pages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to be called before any content is set, so it runs ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		for (int guide : GUIDES) {
			pages.add(getLayoutInflater().inflate(guide, null));
		}
		// The last guide layout has to contain welcome_start_btn; if it does not, findViewById
		// returns null and the next lines throw.
		View startBtn = pages.get(pages.size() - 1).findViewById(R.id.welcome_start_btn);
		if (getIntent().getBooleanExtra(KEY_WITH_START_BTN, false)) {
			startBtn.setVisibility(View.VISIBLE);
			startBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			startBtn.setVisibility(View.GONE);
		}

		ViewPager viewPager = (ViewPager) findViewById(R.id.welcome_viewpager);
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page View itself as its key object, so identity is
				// the test.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removing the view on destroy lets instantiateItem add the same kept view again
				// when the pager comes back to it, since a view that still has a parent cannot be
				// added twice.
				container.removeView((View) object);
			}
		});
	}
}

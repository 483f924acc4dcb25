/*
 * Shows a nine-page introduction in a ViewPager with a circle indicator. The adapter builds one
 * IntroTabsFrag per CONTENT entry and passes it the title, the page index and the language id. The
 * language id comes from the launching intent on a fresh start and from the saved bundle after
 * recreation. Pages call back through onNextPage to advance and onExit to leave; both the close
 * button and onExit store "first" as "True" before finishing.
 */
package com.garvonex.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garvonex.R;
import com.garvonex.classes.DBAccess;
import com.viewpagerindicator.CirclePageIndicator;

public class IntroTabsActivity extends FragmentActivity implements IntroTabsFrag.OnIntroActionListener {

	/**
	 * Page titles in display order; the array length is the page count, and each index is the
	 * position the fragment uses to pick its database row and layout.
	 */
	private final static String[] CONTENT = new String[] { "Welcome", "Why it works", "Learn a word", "Associations", "Check your memory", "Word features", "Review features", "Phrases", "Jump in" };
	/**
	 * Static so the static adapter can read it in getItem; it must be set before setAdapter lets
	 * the pager create pages.
	 */
	private static String langId;
	private SharedPreferences prefs;
	private static DBAccess db;
	ViewPager pager = null;
	private static Fragment frag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// A null bundle means a first launch, so the id comes from the intent; otherwise the value
		// saved in onSaveInstanceState is used.
		if (savedInstanceState == null) {
			langId = getIntent().getStringExtra("langId");

		} else {

			langId = savedInstanceState.getString("langId");

		}

		setContentView(R.layout.intro_tab_act);

		FragmentPagerAdapter adapter = new myAdapter(getSupportFragmentManager());

		pager = (ViewPager) findViewById(R.id.tabPager);

		pager.setAdapter(adapter);

		CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

		mIndicator.setViewPager(pager);

		// All three callbacks are empty, so a page change does no extra work here.
		ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {

			}
		};

		mIndicator.setOnPageChangeListener(listener);

		ImageButton bClose = (ImageButton) findViewById(R.id.exitButton);

		
		bClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {			
				// The commit is synchronous, so the flag is written before the activity finishes.
				prefs.edit().putString("first", "True").commit();

				finish();
			}
		});

	}
	
	public void showWebsite(View v) {
		
		Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.vendor-site.example"));
		startActivity(intent);
	}

	private static class myAdapter extends FragmentPagerAdapter {
		public myAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {

			// getCount is CONTENT.length, so the position is already in range and the modulo
			// leaves it unchanged, e.g. 8 % 9 = 8.
			return IntroTabsFrag.newInstance(CONTENT[position % CONTENT.length],
					position, langId);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position % CONTENT.length];
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

	
	@Override
	public void onNextPage(int currPos) {
	
		// On the last page, 8 + 1 = 9 is past the count, and ViewPager clamps it to the last item.
		pager.setCurrentItem(currPos+1);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// Lets onCreate restore the language when the activity is recreated.
		outState.putString("langId", langId);

		

	}

    @Override
    public void onExit() {
        prefs.edit().putString("first", "True").commit();

        finish();
    }
	}

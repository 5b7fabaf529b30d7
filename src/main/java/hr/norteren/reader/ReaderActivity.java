/*
 * Shows a subreddit's cached posts in a swipeable pager, starting at a given index. The subreddit
 * and start index come from intent extras, and after recreation the saved index replaces the
 * extra. Opening counts the start post as read by click; each later page selection counts the new
 * post as read by swipe and turns off the swipe hint. findCachedView memoizes view lookups.
 */
package hr.norteren.reader;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import hr.norteren.AnalyticsLogger;
import hr.norteren.AppSettings;
import hr.norteren.Post;
import hr.norteren.R;
import hr.norteren.StatType;
import hr.norteren.ThemeUtils;
import hr.norteren.ViewIds;
import hr.norteren.surfer.PostCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public final class ReaderActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
	public static final ReaderCompanion companion = new ReaderCompanion((byte) 0);
	/**
	 * Filled once in onCreate from PostCache and read by PostPagerAdapter through getPosts.
	 */
	private final ArrayList posts = new ArrayList();
	private AppSettings values;
	private String subreddit;
	/**
	 * Index of the shown post in posts; saved and restored under BUNDLE_READER_POS.
	 */
	private int currentPosition;
	private HashMap viewCache;

	/**
	 * Left empty; in this class only onPageSelected(int) reacts.
	 */
	@Override
	public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
	}

	@Override
	public final void onPageScrollStateChanged(final int state) {
	}

	public static final ArrayList getPosts(
			final ReaderActivity readerActivity) {
		return readerActivity.posts;
	}

	@Override
	protected final void onCreate(final Bundle bundle) {
		com.crashlytics.android.Crashlytics.log("onCreate of ReaderActivity");
		final Context context = (Context) this;
		final AppSettings settings = AppSettings.getInstance(context);
		this.values = settings;
		// The theme is applied before super.onCreate and setContentView, so the layout inflates
		// with it.
		ThemeUtils.applyTheme(context);
		super.onCreate(bundle);
		this.setContentView(R.layout.activity_reader);
		final String stringExtra = this.getIntent().getStringExtra("BUNDLE_READER_SR");
		this.subreddit = stringExtra;
		final ReaderActivity readerActivity = this;
		int currentPosition;
		// Saved state wins over the intent extra; with neither, the pager starts at index 0.
		if (bundle != null) {
			currentPosition = bundle.getInt("BUNDLE_READER_POS");
		} else {
			currentPosition = this.getIntent().getIntExtra("BUNDLE_READER_POS", 0);
		}
		readerActivity.currentPosition = currentPosition;
		final ArrayList<Post> posts = this.posts;
		final PostCache instance = PostCache.instance;
		final String subreddit = this.subreddit;
		// Posts are loaded before the adapter is set, because its count and items read this list.
		posts.addAll((Collection) instance.getPosts(subreddit));
		final ViewPager viewPager = (ViewPager) this.findCachedView(ViewIds.readerPagerId);
		final FragmentManager fragmentManager = this.getSupportFragmentManager();
		viewPager.setAdapter(new PostPagerAdapter(this, fragmentManager));
		((ViewPager) this.findCachedView(ViewIds.readerPagerId)).setCurrentItem(this.currentPosition, false);
		// Called before the page listener is added, so the initial jump to currentPosition does
		// not also fire onPageSelected and count the post twice.
		this.markPostRead(false);
		((ViewPager) this.findCachedView(ViewIds.readerPagerId)).addOnPageChangeListener((ViewPager.OnPageChangeListener) this);
		View.OnClickListener onClickListener;
		// The hint shows on every open until onPageSelected(int) sets this flag.
		if (!this.values.getFlag("flag_skip_tutorial_for_swiping")) {
			final ViewPager viewPager2 = (ViewPager) this.findCachedView(ViewIds.readerPagerId);
			onClickListener = NoOpClickListener.INSTANCE;
			// Indefinite length, so the hint does not time out.
			Snackbar
					.make(viewPager2, "You can swipe between posts and subreddits. Try it now!", Snackbar.LENGTH_INDEFINITE)
					.setAction("Got it", (View.OnClickListener) onClickListener)
					.show();
		}
	}

	private final void markPostRead(final boolean bySwipe) {
		((Post) this.posts.get(currentPosition)).markRead();
		hr.norteren.AnalyticsLogger.logEvent(bySwipe ? "read_post_by_swipe" : "read_post_by_click");
		AnalyticsLogger.logViewPost(this.subreddit);
		this.values.addStat(StatType.POSTS_VIEWED);
	}

	@Override
	public final void onPageSelected(final int currentPosition) {
		this.currentPosition = currentPosition;
		this.markPostRead(true);
		// After any swipe, the hint in onCreate is no longer shown.
		this.values.setFlag("flag_skip_tutorial_for_swiping");
	}

	@Override
	protected final void onSaveInstanceState(final Bundle bundle) {
		if (bundle != null) {
			bundle.putInt("BUNDLE_READER_POS", this.currentPosition);
		}
		super.onSaveInstanceState(bundle);
	}

	private View findCachedView(final int id) {
		if (this.viewCache == null) {
			this.viewCache = new HashMap();
		}
		View viewById = (View) this.viewCache.get(id);
		// A null lookup result is stored but retried on the next call, since get also returns null
		// for it.
		if (viewById == null) {
			viewById = this.findViewById(id);
			this.viewCache.put(id, viewById);
		}
		return viewById;
	}
}

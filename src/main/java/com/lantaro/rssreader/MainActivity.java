/*
 * Hosts the reader's main screen: a ViewPager with four tab fragments (ranking, latest, bookmarks,
 * blogs) under a title indicator, plus full-screen fragments for articles, blog feeds, search
 * results and settings, each pushed over the whole content area with a back-stack entry. Fragments
 * call back through the implemented listener interfaces, and the activity fans each event out to
 * every tab fragment the adapter holds. Settings are read once in onCreate into fields, then kept
 * current by the OnSettingChangedListener callbacks. Closing the activity goes through a
 * confirmation dialog carrying a banner, which is built only after the ad lookup started in
 * onCreate reports back through onFinish.
 */
package com.lantaro.rssreader;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.obrenex.AdNendViewDialog;
import com.obrenex.SelfAdManager;
import com.lantaro.rssreader.data.BlogData;
import com.lantaro.rssreader.data.BookmarkImportExport;
import com.lantaro.rssreader.data.DBManager;
import com.lantaro.rssreader.data.DataManager;
import com.lantaro.rssreader.data.FeedData;
import com.lantaro.rssreader.fragment.BlogListFragment;
import com.lantaro.rssreader.fragment.BlogRssListFragment;
import com.lantaro.rssreader.fragment.BookmarkListFragment;
import com.lantaro.rssreader.fragment.CustomWebViewFragment;
import com.lantaro.rssreader.fragment.LatestRssListFragment;
import com.lantaro.rssreader.fragment.RankingRssListFragment;
import com.lantaro.rssreader.fragment.SearchResultRssListFragment;
import com.lantaro.rssreader.fragment.SettingsFragment;
import com.lantaro.rssreader.fragment.base.RssListFragment;
import com.lantaro.rssreader.fragment.dialog.SearchTitleDialogFragment;
import com.lantaro.rssreader.http.Requests;
import com.lantaro.rssreader.listener.OnMyKeyEventListener;
import com.lantaro.rssreader.listener.OnSettingChangedListener;
import com.lantaro.rssreader.listener.OnUserEventListener;
import com.lantaro.rssreader.listener.onFragmentListener;
import com.viewpagerindicator.TitlePageIndicator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Tab fragments reach this activity as their onFragmentListener, and the settings screen reaches
 * it as its OnSettingChangedListener, so each flag change takes effect without a restart.
 */
public class MainActivity extends SherlockFragmentActivity
		implements onFragmentListener, ViewPager.OnPageChangeListener, OnSettingChangedListener,
		SelfAdManager.OnEventListener, View.OnClickListener {

	/**
	 * {@link ViewPager}の対応関係を管理するアダプタ. 各フラグメントを描画します。
	 */
	FragmentPagerAdapter mAdapter;

	/**
	 * Created while the activity is constructed, so posted runnables run on that thread's looper;
	 * onFinish relies on this to touch the dialog from the ad lookup's callback.
	 */
	private Handler mHandler = new Handler();

	/** 初期設定 定数 */

	/**
	 * 通常時のスキン
	 */
	private static final boolean DEFAULT_SKIN_THEME_FLG = false;

	/**
	 * マスタアクセス用
	 */
	public static boolean SKIN_THEME_FLG = DEFAULT_SKIN_THEME_FLG;

	/**
	 * スクロール量の係数(Volキー)
	 */
	public static final int SCROLL_DISTANCE_COEF = 1;

	/**
	 * スクロール速度(単位はミリ秒)
	 */
	public static final int SCROLL_DURATION_MS = 200;

	/**
	 * ActionMode
	 */
	private ActionMode mMode;

	/**
	 * ボリュームキーでのスクロールの可不可(一覧処理)
	 */
	private boolean mIsEnableVolScrollWhenList;

	/**
	 * ボリュームキーでのスクロールの可不可(ブラウザ処理)
	 */
	private boolean mIsEnableVolScrollWhenWeb;

	/**
	 * 左右スクロールの可不可(ブラウザ処理)
	 */
	public boolean mIsEnableFlingHorizonWhenWeb;

	/**
	 * 左右スクロールでのタブ移動の可不可(ブラウザ処理)
	 */
	public boolean mIsEnableFlingHorizonSwitchWhenWeb;

	/**
	 * ダウンロードダイアログ表示の有無
	 */
	public boolean mIsEnableShowDownloadDialog;

	/**
	 * ブラウザの説明ダイアログ表示の有無
	 */
	public boolean mIsEnableShowBrowserHelpDialog;

	/**
	 * 全更新ボタンを表示するか否か
	 */
	public boolean mIsEnableShowAllRefreshButton;

	/**
	 * nend バナーのAPI KEY
	 */
	private static final String NEND_BANNER_API_KEY = "YOUR_NEND_API_KEY";

	/**
	 * nend バナーのSPOT ID
	 */
	private static final int NEND_BANNER_SPOT_ID = 168265;

	/**
	 * AdMobの広告ユニットID
	 */
	private static final String AD_MOB_UNIT_ID = "YOUR_ADMOB_UNIT_ID";

	/**
	 * Stays null until the ad lookup answers or finish() first needs it; each cancel replaces it
	 * with a freshly built dialog.
	 */
	private AdNendViewDialog mFinishDialog;

	/**
	 * 自社広告を取得できたか否か
	 */
	private boolean mIsGetSelfAd = false;

	/*
	 * (非 Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.
	 * Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// タイトルプログレスバーをセットする
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// Reads stored preferences; only its getters are used here.
		DataManager dm = new DataManager(this);

		// setTheme has to run before super.onCreate and setContentView, or the views are inflated
		// with the default theme.
		if (dm.getSkinTheme()) {
			setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		}

		/* マスタアクセス */
		SKIN_THEME_FLG = dm.getSkinTheme();

		// Runs after the window feature request and the theme choice, because both must be in
		// place before any view exists.
		super.onCreate(savedInstanceState);

		if (dm.getAutoOrientationEnabled()) {
			// 360度モードの指定
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}


		// These flags are copies of the stored settings; later changes come in through the
		// onChanged callbacks rather than fresh reads.
		mIsEnableVolScrollWhenList = dm.getEnableVolKeyWhenList();

		mIsEnableVolScrollWhenWeb = dm.getEnableVolKeyWhenWeb();

		mIsEnableFlingHorizonWhenWeb = dm.getEnableFlingHorizonWhenWeb();

		mIsEnableFlingHorizonSwitchWhenWeb = dm.getEnableFlingHorizonSwitchWhenWeb();

		mIsEnableShowDownloadDialog = dm.getEnableShowDownloadDialog();

		mIsEnableShowBrowserHelpDialog = dm.getEnableShowBrowserHelpDialog();

		mIsEnableShowAllRefreshButton = dm.getEnableShowAllRefreshButton();

		// プログレスバーの表示/非表示を指定
		setSupportProgressBarIndeterminateVisibility(false);

		setContentView(R.layout.activity_main);

		// Viewの取得
		mAdapter = new RssListAdapter(this, getSupportFragmentManager());

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// The adapter must be set before the indicator is linked to the pager, since the indicator
		// reads page titles from it.
		pager.setAdapter(mAdapter);

		TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Triangle);
		indicator.setOnPageChangeListener(this);

		// Colors come from the active theme's text attributes, so the indicator follows whichever
		// theme was chosen above.
		indicator.setSelectedColor(getResources().getColor(getAndroidAttributeResId(android.R.attr.textColorPrimary)));
		indicator.setTextColor(getResources().getColor(getAndroidAttributeResId(android.R.attr.textColorSecondary)));

		// Opens on the latest-articles tab (index 1) rather than on the first page.
		indicator.setCurrentItem(RssListAdapter.TAB_POSITION_LATEST);

		Button allRefreshButton = (Button) findViewById(R.id.allRefreshButton);
		allRefreshButton.setOnClickListener(this);


		// 自社広告を取得する
		SelfAdManager selfAdManager = new SelfAdManager(this);
		// The answer arrives later in onFinish, and that is what first builds the exit dialog.
		selfAdManager.getSelfAd(this);

		/**
		 * ブックマークデータの保存ディレクトリ作成
		 */
		BookmarkImportExport.mkBookmarkDir();

		/**
		 * FeedTableに存在しないフィードの既読データのうち、6ヶ月以上前のものを削除する
		 */
		Calendar cal = Calendar.getInstance();
		// Sets the cutoff six months before now; rows read before it are candidates for removal.
		cal.add(Calendar.MONTH, -6);
		// A fixed-width year-first pattern makes string order match time order, so the SQL "<"
		// comparison on read_datetime works. For example, a cutoff of 20240105093000 sorts after
		// 20231231235959.
		SimpleDateFormat simple = new SimpleDateFormat("yyyyMMddHHmmss");
		String deleteTargetDatetime = simple.format(new Date(cal.getTimeInMillis()));

		// Removes read marks older than the cutoff only for feeds no longer in FeedTable; read
		// marks of feeds still listed are kept whatever their age.
		String deleteWhere = "";
		deleteWhere = deleteWhere + "read_datetime < ? ";
		deleteWhere = deleteWhere + "AND ";
		deleteWhere = deleteWhere + "feed_id NOT IN ( ";
		deleteWhere = deleteWhere + "select feed_id FROM FeedTable";
		deleteWhere = deleteWhere + ")";

		getContentResolver().delete(DBManager.FeedAlreadyReadTables.CONTENT_URI, deleteWhere, new String[] { deleteTargetDatetime });

	}

	@Override
	protected void onPause() {

		// Forwards the lifecycle to the dialog; it may still be null if the ad lookup has not
		// answered.
		if (mFinishDialog != null) {
			mFinishDialog.onPause();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Called after super.onResume so the dialog resumes once the activity is active again.
		if (mFinishDialog != null) {
			mFinishDialog.onResume();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.activity_main, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_search: {
			SearchTitleDialogFragment dialogFragment = new SearchTitleDialogFragment();
			dialogFragment.show(getSupportFragmentManager(), "SearchTitleDialogFragment");
			break;
		}
		case R.id.menu_settings: {
			// Any open action mode is closed first so its bar does not stay over the settings
			// screen.
			this.onFinishActionMode();

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			// Replaces the whole content area; with the back-stack entry, Back returns to the
			// tabs.
			ft.replace(android.R.id.content, new SettingsFragment(), "SettingsFragment");
			ft.commit();
			break;
		}
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays true, so each early return below reports the key as consumed.
		boolean retRes = true;
		// An open article view takes priority over every other screen when choosing which fragment
		// gets the key.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("CustomWebViewFragment");

		if (fragment != null) {
			int keyEvent = event.getKeyCode();
			// With volume scrolling off for the browser, the fragment is dropped so volume keys
			// fall through to the system (volume change).
			if (!mIsEnableVolScrollWhenWeb && (keyEvent == KeyEvent.KEYCODE_VOLUME_UP || keyEvent == KeyEvent.KEYCODE_VOLUME_DOWN)) {
				fragment = null;
			}

		} else {

			// When no article is open, overlay screens are checked in this order before falling
			// back to the visible tab.
			String[] tagNameList = {
					"SettingsFragment",
					"SearchResultRssListFrag",
					"BlogRssListFragment" };

			// With volume scrolling off for lists, no fragment is chosen and every key goes to the
			// default handling.
			if (mIsEnableVolScrollWhenList) {
				for (String tag : tagNameList) {
					fragment = getSupportFragmentManager().findFragmentByTag(tag);
					if (fragment != null) {
						break;
					}
				}

				if (fragment == null) {
					if (mAdapter != null) {
						ViewPager pager = (ViewPager) findViewById(R.id.pager);
						fragment = mAdapter.getItem(pager.getCurrentItem());
					}
				}
			}
		}

		// The chosen fragment can claim the key by returning true; any exception it throws also
		// counts as consumed.
		if (fragment != null && fragment instanceof OnMyKeyEventListener) {
			try {
				boolean res = ((OnMyKeyEventListener) fragment).onMyKeyDown(event);
				if (res) {
					return retRes;
				}
			} catch (Throwable e) {
				return retRes;
			}
		}

		retRes = super.onKeyDown(keyCode, event);
		return retRes;
	}

	@Override
	public void onFeedClick(FeedData feed) {

		onFinishActionMode();

		// A feed id of -1 marks an entry without a stored feed, which is handed to an external
		// browser instead of the in-app view.
		if (feed.getFeedId() == -1) {
			// フィードIDがない場合は外部ブラウザで開く
			startWebActivity(feed.getFeedUrl());

		} else {

			// Marks the feed read in every list tab and refreshes the bookmark tab, so all tabs
			// show the new state when the user returns.
			for (int i = 0; i < mAdapter.getCount(); i++) {
				Fragment f = mAdapter.getItem(i);
				if (f instanceof BookmarkListFragment) {
					((BookmarkListFragment) f).adapterNotifyDataSetChanged();

				} else if (f instanceof RssListFragment) {
					((RssListFragment) f).setAlreadyRead(feed.getFeedId());
					((RssListFragment) f).adapterNotifyDataSetChanged();

				}
			}

			final int feedId = feed.getFeedId();
			// The access notice goes out on its own thread to keep network work off the UI thread;
			// failures are only printed.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Requests.notifyAccess(feedId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}).start();

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			// The tag "CustomWebViewFragment" is what onKeyDown looks up to route keys to the
			// article view.
			ft.replace(android.R.id.content, CustomWebViewFragment.newInstance(feed), "CustomWebViewFragment");
			ft.commit();

		}
	}

	@Override
	public void onBlogClick(BlogData blog) {

		onFinishActionMode();

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(null);
		// Tagged so onKeyDown can find it and route volume keys to it.
		ft.replace(android.R.id.content, BlogRssListFragment.newInstance(blog), "BlogRssListFragment");
		ft.commit();

	}

	@Override
	public void onSearchTitle(String keyword) {

		onFinishActionMode();

		// The tag is "SearchResultRssListFrag", matching the name in onKeyDown's list.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("SearchResultRssListFrag");

		if (fragment != null) {
			// Pops the earlier search entry so repeated searches leave one result screen on the
			// back stack, not a chain of them.
			getSupportFragmentManager().popBackStack();
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(null);
		ft.replace(android.R.id.content, SearchResultRssListFragment.newInstance(keyword), "SearchResultRssListFrag");
		ft.commit();

	}

	@Override
	public void onStartActionMode(ActionMode.Callback callback) {
		// Kept so it can be finished later from navigation, page changes or other screens.
		mMode = startActionMode(callback);
	}

	@Override
	public void onFinishActionMode() {
		// Clears the field after finishing, so repeated calls are harmless.
		if (mMode != null) {
			mMode.finish();
			mMode = null;
		}
	}

	@Override
	public ActionMode getActionMode() {
		return mMode;
	}

	@Override
	public void onFinishGetLatestRss() {
		// Lets the ranking tab fetch again once the latest-articles fetch has finished.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			Fragment f = mAdapter.getItem(i);
			if (f instanceof RankingRssListFragment) {
				RankingRssListFragment fragment = (RankingRssListFragment) f;
				fragment.unlockGetRss();
			}
		}
	}

	@Override
	public void addBookmark(List<Integer> addFeedIdList) {
		// Each tab implementing OnUserEventListener receives the ids, with true meaning added.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			Fragment f = mAdapter.getItem(i);
			if (f instanceof OnUserEventListener) {
				OnUserEventListener listener = (OnUserEventListener) f;
				listener.bookmarkListener(addFeedIdList, true);
			}
		}
	}

	@Override
	public void deleteBookmark(List<Integer> deleteFeedIdList) {
		// Same fan-out as addBookmark, with false meaning removed.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			Fragment f = mAdapter.getItem(i);
			if (f instanceof OnUserEventListener) {
				OnUserEventListener listener = (OnUserEventListener) f;
				listener.bookmarkListener(deleteFeedIdList, false);
			}
		}
	}

	@Override
	public void invisibleSiteListener() {
		for (int i = 0; i < mAdapter.getCount(); i++) {
			Fragment f = mAdapter.getItem(i);
			if (f instanceof OnUserEventListener) {
				OnUserEventListener listener = (OnUserEventListener) f;
				listener.invisibleSiteListener();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {

		// The all-refresh button shows only when the setting is on and the ranking (0) or latest
		// (1) tab is selected; every other case hides it.
		int visibility = View.GONE;

		/**
		 * 全更新ボタンの表示不可可
		 */
		if (mIsEnableShowAllRefreshButton) {
			/**
			 * 表示する場合のみ、position を確認し表示出来るポジションを限定させる
			 */
			if (position == RssListAdapter.TAB_POSITION_RANKING || position == RssListAdapter.TAB_POSITION_LATEST) {
				visibility = View.VISIBLE;
			}
		}

		findViewById(R.id.allRefreshButton).setVisibility(visibility);

		// Leaving a tab ends any action mode started on it.
		onFinishActionMode();
	}

	private int getAndroidAttributeResId(int attrId) {

		// resolveAttribute with resolveRefs true follows attribute references down to a concrete
		// resource id.
		TypedValue typedValue = new TypedValue();

		// テーマから属性値を取得
		getTheme().resolveAttribute(attrId, typedValue, true);

		// 属性値からResIDを取得
		return typedValue.resourceId;
	}

	private void setupFinishDialog() {
		mFinishDialog = new AdNendViewDialog(this);
		mFinishDialog.setTitle(getString(R.string.label_finish_title));

		DataManager dm = new DataManager(this);

		// The expression yields a whole number from 0 to 99, each with equal chance:
		// random*100+0.5 lies in [0.5, 100.5), rounding gives 1–100, minus 1 gives 0–99. With a
		// show percent of 30, values 0–29 pass, about 30% of the time. The own banner is tried
		// only if the lookup succeeded.
		if (mIsGetSelfAd && Math.round(Math.random() * 100 + 0.5) - 1 < dm.getSelfAdShowPercent()) {
			mFinishDialog.setupBannerView(SelfAdManager.getBannerFilePath(this), dm.getSelfAdUrlString());

		} else if (Math.round(Math.random() * 100 + 0.5) - 1 < dm.getNendAdShowPercent()) {
			mFinishDialog.setupBannerView(NEND_BANNER_SPOT_ID, NEND_BANNER_API_KEY, null);

		} else {
			try {
				// If this banner cannot be set up, the NEND_BANNER banner is used instead so the
				// dialog still has one.
				mFinishDialog.setupBannerView(AD_MOB_UNIT_ID);

			} catch (Throwable e) {
				mFinishDialog.setupBannerView(NEND_BANNER_SPOT_ID, NEND_BANNER_API_KEY, null);
			}
		}

		mFinishDialog.setCancelable(true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// On cancel the old dialog is released and a new one built, so the next Back shows
				// a fresh dialog with a fresh random banner choice.
				mFinishDialog.recycle();
				setupFinishDialog();
			}
		});
		mFinishDialog.setPositiveButton(getString(R.string.label_finish_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mFinishDialog.recycle();
				// Calls the real finish; the overridden finish() would only show this dialog
				// again.
				superFinish();
			}
		});
		mFinishDialog.setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mFinishDialog.recycle();
				// Cancelling triggers the cancel listener above, which rebuilds the dialog.
				dialog.cancel();
			}
		});
	}

	@Override
	public void finish() {

		// Builds the dialog on demand if the ad lookup has not answered yet.
		if (mFinishDialog == null) {
			setupFinishDialog();
		}

		// Back and any other finish() call only show the confirmation; the activity closes through
		// superFinish.
		mFinishDialog.show();
	}

	private void superFinish() {
		super.finish();
	}

	@Override
	public void onChangedEnableVolKeyWhenList(boolean enabled) {
		mIsEnableVolScrollWhenList = enabled;
	}

	@Override
	public void onChangedEnableVolKeyWhenWeb(boolean enabled) {
		mIsEnableVolScrollWhenWeb = enabled;
	}

	@Override
	public void onChangedEnableFlingHorizonWhenWeb(boolean enabled) {
		mIsEnableFlingHorizonWhenWeb = enabled;
	}

	@Override
	public void onChangedEnableFlingHorizonSwitchWhenWeb(boolean enabled) {
		mIsEnableFlingHorizonSwitchWhenWeb = enabled;
	}

	@Override
	public void onChangedEnableShowDownloadDialog(boolean enabled) {
		mIsEnableShowDownloadDialog = enabled;
	}

	@Override
	public void onChangedEnableShowBrowserHelpDialog(boolean enabled) {
		mIsEnableShowBrowserHelpDialog = enabled;
	}

	@Override
	public void onChangedEnableShowAllRefreshButton(boolean enabled) {
		// Unlike onPageSelected, this applies the new visibility to the tab already showing, with
		// the same rule: visible only on ranking or latest.
		mIsEnableShowAllRefreshButton = enabled;

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		if (pager == null) {
			return;
		}

		int position = pager.getCurrentItem();

		int visibility = View.GONE;

		if (mIsEnableShowAllRefreshButton) {
			/**
			 * 表示する場合のみ、position を確認し表示出来るポジションを限定させる
			 */
			if (position == RssListAdapter.TAB_POSITION_RANKING || position == RssListAdapter.TAB_POSITION_LATEST) {
				visibility = View.VISIBLE;
			}
		}
		findViewById(R.id.allRefreshButton).setVisibility(visibility);
	}

	@Override
	public void onFinish(final boolean isSuccess) {
		// The ad result may arrive off the UI thread, so the flag and dialog setup are posted to
		// mHandler.
		mHandler.post(new Runnable() {

			@Override
			public void run() {

				mIsGetSelfAd = isSuccess;
				// Builds a new dialog each time, replacing any built earlier by finish().
				setupFinishDialog();

			}
		});

	}

	private void startWebActivity(String url) {
		Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(webIntent);
	}

	private static class RssListAdapter extends FragmentPagerAdapter {

		/**
		 * Page indexes; the array below holds one fragment per index, 0 through 3.
		 */
		private static final int TAB_POSITION_RANKING = 0;
		private static final int TAB_POSITION_LATEST = 1;
		private static final int TAB_POSITION_BOOKMARK = 2;
		private static final int TAB_POSITION_BLOG = 3;

		private final Fragment[] mTabFragment = new Fragment[TAB_POSITION_BLOG + 1];
		private final String[] mTabArray;

		public RssListAdapter(Context context, FragmentManager fm) {
			super(fm);

			mTabArray = context.getResources().getStringArray(R.array.main_tab_name_array);

			// After recreation the FragmentManager restores fragments under
			// "android:switcher:<pager id>:<index>", the FragmentPagerAdapter naming scheme;
			// reusing them keeps the array pointing at the instances actually attached.
			for (int i = 0; i < mTabFragment.length; i++) {
				// 復元済みのフラグメントがあれば再利用する
				Fragment f = fm.findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
				if (f != null) {
					mTabFragment[i] = f;

				} else {

					switch (i) {
					case TAB_POSITION_RANKING:
						mTabFragment[i] = new RankingRssListFragment();
						break;
					case TAB_POSITION_LATEST:
						mTabFragment[i] = new LatestRssListFragment();
						break;
					case TAB_POSITION_BOOKMARK:
						mTabFragment[i] = new BookmarkListFragment();
						break;
					case TAB_POSITION_BLOG:
						mTabFragment[i] = new BlogListFragment();
						break;

					default:
						break;
					}
				}
			}
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the same instance on every call, which is why the activity can call getItem
			// to reach and update live tabs.
			return mTabFragment[position];
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the title array.
			return mTabArray[position % mTabArray.length];
		}

		@Override
		public int getCount() {
			// The tab count follows the title array from resources.
			return mTabArray.length;
		}

	}

	@Override
	public void onClick(View v) {
		// Asks the current tab to run its bottom-button action; tabs not implementing
		// OnMyKeyEventListener ignore it.
		if (v.getId() == R.id.allRefreshButton) {
			ViewPager pager = (ViewPager) findViewById(R.id.pager);

			if (pager == null || mAdapter == null) {
				return;
			}

			Fragment fragment = mAdapter.getItem(pager.getCurrentItem());

			if (fragment != null && fragment instanceof OnMyKeyEventListener) {
				((OnMyKeyEventListener) fragment).onClickUnderButton();
			}
		}
	}

	/**
	 * Pushes a bookmark change for one feed into every list tab and redraws each.
	 */
	public void reflectionBookmarkCheck(FeedData data) {
		for (int i = 0; i < mAdapter.getCount(); i++) {
			Fragment f = mAdapter.getItem(i);
			if (f instanceof RssListFragment) {
				((RssListFragment) f).setBookmark(data);
				((RssListFragment) f).adapterNotifyDataSetChanged();
			}
		}

	}

}

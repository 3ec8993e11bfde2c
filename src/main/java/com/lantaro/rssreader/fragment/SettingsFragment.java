/*
 * Shows the app's settings as a grid of thirteen rows: the first ten toggle boolean preferences
 * kept by DataManager, and the last three start bookmark import, bookmark export and a store page.
 * init builds the rows once, and each toggle row carries its stored value and a checkbox listener.
 * That listener saves a change and, for seven of the ten toggles, passes it to the host activity
 * through OnSettingChangedListener. Tapping a row opens a dialog targeted at this fragment, whose
 * answer returns through onActivityResult keyed by one of three request codes. A confirmed toggle
 * flips that row's checkbox, import runs at once, and export restarts loader 0 so onLoadFinished
 * writes the bookmark cursor out.
 */
package com.lantaro.rssreader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lantaro.rssreader.MainActivity;
import com.lantaro.rssreader.R;
import com.lantaro.rssreader.data.BookmarkImportExport;
import com.lantaro.rssreader.data.DBManager;
import com.lantaro.rssreader.data.DataManager;
import com.lantaro.rssreader.fragment.base.SherlockGridFragment;
import com.lantaro.rssreader.fragment.dialog.BookmarkImportExportDialogFragment;
import com.lantaro.rssreader.fragment.dialog.SettingDialogFragment;
import com.lantaro.rssreader.listener.OnMyKeyEventListener;
import com.lantaro.rssreader.listener.OnSettingChangedListener;
import com.lantaro.rssreader.listener.onFragmentListener;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Grid fragment that also takes forwarded key events for volume-key scrolling and owns the cursor
 * loader that export reads from.
 */
public class SettingsFragment extends SherlockGridFragment implements
	OnMyKeyEventListener, LoaderManager.LoaderCallbacks<Cursor> {
	public final static String FRAGMENT_TAG = "SettingsFragment";
	/**
	 * The three request codes are how onActivityResult tells the toggle dialogs, the import dialog
	 * and the export dialog apart; the toggle case also expects a "position" int and a "chk"
	 * boolean in the result.
	 */
	private final static int REQUEST_CODE_SETTING = 1000;
	private final static int REQUEST_CODE_BOOKMARK_IMPORT = 1001;
	private final static int REQUEST_CODE_BOOKMARK_EXPORT = 1002;
	/**
	 * Holds the thirteen Item rows in display order; a row's index here is the position that
	 * onListItemClick switches on and that onActivityResult uses to find the row.
	 */
	private SettingsListAdapter mAdapter;
	/**
	 * Created in init and, if still null, in onActivityResult; every toggle listener reads and
	 * writes preferences through it.
	 */
	private DataManager mDataManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The up arrow stays on while this screen exists; onDestroy turns it off again, and
		// onOptionsItemSelected pops the back stack when it is tapped.
		getSherlockActivity().getSupportActionBar()
				.setDisplayHomeAsUpEnabled(true);
		this.setHasOptionsMenu(true);
		// A retained instance does not get onCreate again on a configuration change, so init runs
		// once and the adapter and its Item objects survive rotation.
		setRetainInstance(true);
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getSherlockActivity().getSupportActionBar()
				.setDisplayHomeAsUpEnabled(false);
	}

	/**
	 * Each toggle Item starts from the value stored in DataManager, and its listener writes the
	 * new value and copies it into the Item's flag so later getView calls redraw the row in its
	 * saved state.
	 */
	private void init() {
		mDataManager = new DataManager(getActivity());
		mAdapter = new SettingsListAdapter(getActivity(),
				R.layout.list_item_settings);
		final Item adremove = new Item(getString(R.string.label_settings_adremove),
				R.drawable.setting_adremove, mDataManager.getAdRemoveEnabled());
		adremove.listener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The same edit, setter, commit and flag-update steps repeat in every toggle
				// listener below.
				mDataManager.edit();
				mDataManager.setAdRemoveEnabled(isChecked);
				mDataManager.commit();
				adremove.flag = isChecked;
			}
		};

		final Item orientation = new Item(getString(R.string.label_settings_auto_orientation),
				R.drawable.setting_orientation, mDataManager.getAutoOrientationEnabled());
		orientation.listener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mDataManager.edit();
				mDataManager.setAutoOrientationEnabled(isChecked);
				mDataManager.commit();
				orientation.flag = isChecked;
				// Checked lets the system choose the orientation and unchecked pins the activity
				// to portrait; either is applied to the running activity at once.
				if (isChecked) {
					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				} else {
					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		};

		final Item skin = new Item(getString(R.string.label_settings_skin_theme),
				R.drawable.setting_skin, mDataManager.getSkinTheme());
		skin.listener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mDataManager.edit();
				mDataManager.setSkinTheme(isChecked);
				mDataManager.commit();
				skin.flag = isChecked;
			}
		};

		final Item showAllRefreshButton = new Item(
				getString(R.string.label_settings_show_all_refresh_button),
				R.drawable.setting_show_all_refresh_button,
				mDataManager.getEnableShowAllRefreshButton());
		showAllRefreshButton.listener = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mDataManager.edit();
				mDataManager.setEnableShowAllRefreshButton(isChecked);
				mDataManager.commit();
				showAllRefreshButton.flag = isChecked;
				Activity activity = getActivity();
				// Only a host implementing OnSettingChangedListener hears of the change; otherwise
				// the value is just saved. The toggles from here to showBrowserHelpDialog all
				// notify this way, while adremove, orientation and skin do not.
				if (activity instanceof OnSettingChangedListener) {
					OnSettingChangedListener changedListener = (OnSettingChangedListener) activity;
					changedListener.onChangedEnableShowAllRefreshButton(isChecked);
				}
			}
		};

		final Item volkeyWhenList = new Item(
				getString(R.string.label_settings_volkey_when_list),
				R.drawable.setting_volkey_when_list,
				mDataManager.getEnableVolKeyWhenList());
		volkeyWhenList.listener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mDataManager.edit();
				mDataManager.setEnableVolKeyWhenList(isChecked);
				mDataManager.commit();
				volkeyWhenList.flag = isChecked;
				Activity activity = getActivity();
				if (activity instanceof OnSettingChangedListener) {
					OnSettingChangedListener changedListener = (OnSettingChangedListener) activity;
					changedListener.onChangedEnableVolKeyWhenList(isChecked);
				}
			}
		};

		final Item volkeyWhenWeb = new Item(
				getString(R.string.label_settings_volkey_when_web),
				R.drawable.setting_volkey_when_web,
				mDataManager.getEnableVolKeyWhenWeb());
		volkeyWhenWeb.listener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mDataManager.edit();
				mDataManager.setEnableVolKeyWhenWeb(isChecked);
				mDataManager.commit();
				volkeyWhenWeb.flag = isChecked;
				Activity activity = getActivity();
				if (activity instanceof OnSettingChangedListener) {
					OnSettingChangedListener changedListener = (OnSettingChangedListener) activity;
					changedListener.onChangedEnableVolKeyWhenWeb(isChecked);
				}
			}
		};

		final Item flingHorizonWhenWeb = new Item(
				getString(R.string.label_settings_fling_horizon),
				R.drawable.setting_fling_horizon_when_web,
				mDataManager.getEnableFlingHorizonWhenWeb());
		flingHorizonWhenWeb.listener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mDataManager.edit();
				mDataManager.setEnableFlingHorizonWhenWeb(isChecked);
				mDataManager.commit();
				flingHorizonWhenWeb.flag = isChecked;
				Activity activity = getActivity();
				if (activity instanceof OnSettingChangedListener) {
					OnSettingChangedListener changedListener = (OnSettingChangedListener) activity;
					changedListener.onChangedEnableFlingHorizonWhenWeb(isChecked);
				}
			}
		};

		final Item flingHorizonSwitchWhenWeb = new Item(
				getString(R.string.label_settings_fling_horizon_switch),
				R.drawable.setting_fling_horizon_switch_when_web,
				mDataManager.getEnableFlingHorizonSwitchWhenWeb());
		flingHorizonSwitchWhenWeb.listener = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mDataManager.edit();
				mDataManager.setEnableFlingHorizonSwitchWhenWeb(isChecked);
				mDataManager.commit();
				flingHorizonSwitchWhenWeb.flag = isChecked;
				Activity activity = getActivity();
				if (activity instanceof OnSettingChangedListener) {
					OnSettingChangedListener changedListener = (OnSettingChangedListener) activity;
					changedListener.onChangedEnableFlingHorizonSwitchWhenWeb(isChecked);
				}
			}
		};

		final Item showDownloadDialog = new Item(
				getString(R.string.label_settings_show_download_dialog),
				R.drawable.setting_show_download_dialog,
				mDataManager.getEnableShowDownloadDialog());
		showDownloadDialog.listener = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mDataManager.edit();
				mDataManager.setEnableShowDownloadDialog(isChecked);
				mDataManager.commit();
				showDownloadDialog.flag = isChecked;
				Activity activity = getActivity();
				if (activity instanceof OnSettingChangedListener) {
					OnSettingChangedListener changedListener = (OnSettingChangedListener) activity;
					changedListener.onChangedEnableShowDownloadDialog(isChecked);
				}
			}
		};

		final Item showBrowserHelpDialog = new Item(
				getString(R.string.label_settings_show_browser_help_dialog),
				R.drawable.setting_show_browser_help_dialog,
				mDataManager.getEnableShowBrowserHelpDialog());
		showBrowserHelpDialog.listener = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mDataManager.edit();
				mDataManager.setEnableShowBrowserHelpDialog(isChecked);
				mDataManager.commit();
				showBrowserHelpDialog.flag = isChecked;
				Activity activity = getActivity();
				if (activity instanceof OnSettingChangedListener) {
					OnSettingChangedListener changedListener = (OnSettingChangedListener) activity;
					changedListener.onChangedEnableShowBrowserHelpDialog(isChecked);
				}
			}
		};

		// Action rows: flag stays false and no listener is set, so getView hides their checkbox
		// and only a tap on the row does anything.
		final Item bookmarkImport = new Item(getString(R.string.label_bookmark_import_title),
				R.drawable.setting_bookmark_import, false);
		final Item bookmarkExport = new Item(getString(R.string.label_bookmark_export_title),
				R.drawable.setting_bookmark_export, false);
		final Item review = new Item(getString(R.string.label_settings_review),
				R.drawable.setting_review, false);
		
		// Add order fixes positions 0 to 12, which the switches in onListItemClick and
		// onActivityResult depend on; adding or moving a row here means renumbering those cases
		// too.
		mAdapter.add(adremove);
		mAdapter.add(orientation);
		mAdapter.add(skin);
		mAdapter.add(showAllRefreshButton);
		mAdapter.add(volkeyWhenList);
		mAdapter.add(volkeyWhenWeb);
		mAdapter.add(flingHorizonWhenWeb);
		mAdapter.add(flingHorizonSwitchWhenWeb);
		mAdapter.add(showDownloadDialog);
		mAdapter.add(showBrowserHelpDialog);
		mAdapter.add(bookmarkImport);
		mAdapter.add(bookmarkExport);
		mAdapter.add(review);
		setListAdapter(mAdapter);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing removes every item already in the menu, including ones the activity added, so
		// this screen shows no action items.
		menu.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_grid, container, false);
		TypedValue typedValue = new TypedValue();
		// With resolveRefs true the theme's colorBackground is followed to a resource ID, whose
		// color then gives the grid an opaque background matching the current theme.
		getActivity().getTheme().resolveAttribute(android.R.attr.colorBackground, typedValue, true);
        view.setBackgroundColor(getResources().getColor(typedValue.resourceId));
		return view;
	}

	@Override
	public void onListItemClick(GridView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		SettingDialogFragment dialog;
		BookmarkImportExportDialogFragment bookmarkDialog;
		// Cases are list positions: 0 to 9 open a SettingDialogFragment seeded with the stored
		// value, 10 and 11 open the bookmark dialog with the CSV file path appended to its text,
		// and 12 opens the store page.
		switch (position) {
		case 0:
			// AD-REMOVE
			dialog = SettingDialogFragment.newInstance(
					getString(R.string.label_settings_adremove),
					getString(R.string.desc_settings_adremove), position,
					mDataManager.getAdRemoveEnabled());
			// Setting this fragment as target with REQUEST_CODE_SETTING routes the dialog's answer
			// to onActivityResult, which reads a position extra to pick the row, so the position
			// given to newInstance identifies it.
			dialog.setTargetFragment(this, REQUEST_CODE_SETTING);
			dialog.show(getChildFragmentManager(), "adremove");
			break;
		case 1:
			// AUTO_ORIENTATION
			dialog = SettingDialogFragment.newInstance(
					getString(R.string.label_settings_auto_orientation),
					getString(R.string.desc_settings_auto_orientation),
					position, mDataManager.getAutoOrientationEnabled());
			dialog.setTargetFragment(this, REQUEST_CODE_SETTING);
			dialog.show(getChildFragmentManager(), "orientation");
			break;
		case 2:
			// SKIN_THEME
			dialog = SettingDialogFragment.newInstance(
					getString(R.string.label_settings_skin_theme),
					getString(R.string.desc_settings_skin_theme),
					position, mDataManager.getSkinTheme());
			dialog.setTargetFragment(this, REQUEST_CODE_SETTING);
			dialog.show(getChildFragmentManager(), "skin");
			break;
		case 3:
			// SHOW_ALL_REFRESH_BUTTON
			dialog = SettingDialogFragment.newInstance(
					getString(R.string.label_settings_show_all_refresh_button),
					getString(R.string.desc_settings_show_all_refresh_button),
					position, mDataManager.getEnableShowAllRefreshButton());
			dialog.setTargetFragment(this, REQUEST_CODE_SETTING);
			dialog.show(getChildFragmentManager(), "showAllRefreshButton");
			break;
		case 4:
			// VOLKEY_WHEN_LIST
			dialog = SettingDialogFragment.newInstance(
					getString(R.string.label_settings_volkey_when_list),
					getString(R.string.desc_settings_volkey_when_list),
					position, mDataManager.getEnableVolKeyWhenList());
			dialog.setTargetFragment(this, REQUEST_CODE_SETTING);
			dialog.show(getChildFragmentManager(), "volkeyWhenList");
			break;
		case 5:
			// VOLKEY_WHEN_WEB
			dialog = SettingDialogFragment.newInstance(
					getString(R.string.label_settings_volkey_when_web),
					getString(R.string.desc_settings_volkey_when_web),
					position, mDataManager.getEnableVolKeyWhenWeb());
			dialog.setTargetFragment(this, REQUEST_CODE_SETTING);
			dialog.show(getChildFragmentManager(), "volkeyWhenWeb");
			break;
		case 6:
			// FLING_HORIZON_WHEN_WEB
			dialog = SettingDialogFragment.newInstance(
					getString(R.string.label_settings_fling_horizon),
					getString(R.string.desc_settings_fling_horizon),
					position, mDataManager.getEnableFlingHorizonWhenWeb());
			dialog.setTargetFragment(this, REQUEST_CODE_SETTING);
			dialog.show(getChildFragmentManager(), "flingHorizonWhenWeb");
			break;
		case 7:
			// FLING_HORIZON_SWITCH_WHEN_WEB
			dialog = SettingDialogFragment.newInstance(
					getString(R.string.label_settings_fling_horizon_switch),
					getString(R.string.desc_settings_fling_horizon_switch),
					position, mDataManager.getEnableFlingHorizonSwitchWhenWeb());
			dialog.setTargetFragment(this, REQUEST_CODE_SETTING);
			dialog.show(getChildFragmentManager(), "flingHorizonSwitchWhenWeb");
			break;
		case 8:
			// SHOW_DOWNLOAD_DIALOG
			dialog = SettingDialogFragment.newInstance(
					getString(R.string.label_settings_show_download_dialog),
					getString(R.string.desc_settings_show_download_dialog),
					position, mDataManager.getEnableShowDownloadDialog());
			dialog.setTargetFragment(this, REQUEST_CODE_SETTING);
			dialog.show(getChildFragmentManager(), "showDownloadDialog");
			break;
		case 9:
			// SHOW_BROWSER_HELP_DIALOG
			dialog = SettingDialogFragment.newInstance(
					getString(R.string.label_settings_show_browser_help_dialog),
					getString(R.string.desc_settings_show_browser_help_dialog),
					position, mDataManager.getEnableShowBrowserHelpDialog());
			dialog.setTargetFragment(this, REQUEST_CODE_SETTING);
			dialog.show(getChildFragmentManager(), "showBrowserHelpDialog");
			break;
		case 10:
			// BOOKMARK IMPORT
			checkStoragePermission();
			// Storage permission is checked just above; the import reads the file at
			// BookmarkImportExport.getBookmarkCsvFilePath(), the same path named in the dialog
			// text.
			bookmarkDialog = BookmarkImportExportDialogFragment.newInstance(
					getString(R.string.label_bookmark_import_title),
					getString(R.string.desc_bookmark_import) + BookmarkImportExport.getBookmarkCsvFilePath(),
					position);
			bookmarkDialog.setTargetFragment(this, REQUEST_CODE_BOOKMARK_IMPORT);
			bookmarkDialog.show(getChildFragmentManager(), "bookmarkImportDialog");
			break;
		case 11:
			// BOOKMARK EXPORT
			checkStoragePermission();
			bookmarkDialog = BookmarkImportExportDialogFragment.newInstance(
					getString(R.string.label_bookmark_export_title),
					getString(R.string.desc_bookmark_export) + BookmarkImportExport.getBookmarkCsvFilePath(),
					position);
			// The export code sends the answer to the export branch of onActivityResult, though
			// both bookmark dialogs are the same class.
			bookmarkDialog.setTargetFragment(this, REQUEST_CODE_BOOKMARK_EXPORT);
			bookmarkDialog.show(getChildFragmentManager(), "bookmarkImportDialog");
			break;
		case 12:
			// REVIEW
			Uri uri = Uri.parse(getString(R.string.store_url));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The toggle listeners fired below write through mDataManager, so it is created here if it
		// is still null.
		if (mDataManager == null) {
			mDataManager = new DataManager(getActivity());
		}
		// Only confirmed dialogs act, so a cancelled result changes nothing. chk is read for every
		// request code but only the toggle case uses it.
		if (resultCode == Activity.RESULT_OK) {
			boolean isChecked = data.getBooleanExtra("chk", false);
			switch (requestCode) {
			case REQUEST_CODE_SETTING:
				int position = data.getIntExtra("position", -1);
				// A missing position extra gives -1 and the result is dropped. If chk equals the
				// row's flag, setChecked changes nothing and no listener fires. Example: row 1
				// stored true and chk false: the box binds as true, setChecked(false) fires the
				// orientation listener, which saves false and locks portrait.
				if (position != -1) {
					Item item = mAdapter.getItem(position);
					// setChecked on a freshly bound row fires the item's listener, which saves the setting
					View view = mAdapter.getView(position, null, null);
					CheckBox check = (CheckBox) view.findViewById(R.id.check);
					check.setChecked(isChecked);
					// The row from getView(position, null, null) is a detached copy, so the
					// visible grid only shows the new state once this rebinds rows from the
					// updated Item flags.
					mAdapter.notifyDataSetChanged();
				}
				break;
			case REQUEST_CODE_BOOKMARK_IMPORT:
				try {
					// doImport returns the IDs of the bookmarks it added; an empty list is shown
					// with the message for a missing bookmark CSV file.
					ArrayList<Integer> idList = BookmarkImportExport.doImport(getActivity());
					if (idList.size() > 0) {
						Toast.makeText(getActivity(),
								getActivity().getString(R.string.message_finish_bookmark_import),
								Toast.LENGTH_SHORT).show();
						// Only a host implementing onFragmentListener gets the new IDs through
						// addBookmark.
						if (getActivity() instanceof onFragmentListener) {
							onFragmentListener listener = (onFragmentListener)getActivity();
							listener.addBookmark(idList);
						}
					} else {
						Toast.makeText(getActivity(),
								getActivity().getString(R.string.message_not_exist_bookmark_csvfile),
								Toast.LENGTH_SHORT).show();
					}
				} catch (IOException e) {
					// An IOException during import ends in a stack trace and an error toast, and
					// no IDs are passed on.
					e.printStackTrace();
					Toast.makeText(getActivity(),
							getActivity().getString(R.string.error_finish_bookmark_import),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case REQUEST_CODE_BOOKMARK_EXPORT:
				// Export does not run here. It runs in onLoadFinished once loader 0 has delivered
				// the bookmark cursor. Each export gets a fresh cursor, since onLoadFinished
				// destroys the loader, and its cursor with it, once it has exported.
				getLoaderManager().restartLoader(0, null, this);
				break;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home pops this fragment off the activity's back stack; the event still goes to super,
		// whose return value is returned.
		switch (item.getItemId()) {
		case android.R.id.home:
			getSherlockActivity().getSupportFragmentManager().popBackStack();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onMyKeyDown(KeyEvent event) {
		// Both volume keys return true on press and release alike, telling the caller they are
		// handled, but only ACTION_DOWN scrolls. The distance is grid height times
		// MainActivity.SCROLL_DISTANCE_COEF: a 600-pixel grid with a coefficient of 1 would move
		// 600 pixels down, and volume up uses the negated distance.
		int action = event.getAction();
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_DOWN: {
			if (action == KeyEvent.ACTION_DOWN) {
				final GridView gridView = getGridView();
				gridView.smoothScrollBy(gridView.getHeight() * MainActivity.SCROLL_DISTANCE_COEF, MainActivity.SCROLL_DURATION_MS);
			}
			return true;
		}
		case KeyEvent.KEYCODE_VOLUME_UP: {
			if (action == KeyEvent.ACTION_DOWN) {
				final GridView gridView = getGridView();
				gridView.smoothScrollBy(-(gridView.getHeight() * MainActivity.SCROLL_DISTANCE_COEF), MainActivity.SCROLL_DURATION_MS);
			}
			return true;
		}
		default:
		}
		// Any other key returns false so the caller can handle it.
		return false;
	}

	/**
	 * Left empty: this screen does nothing for this callback.
	 */
	@Override
	public void onClickUnderButton() {
	}

	/**
	 * Binds Item rows to list_item_settings; the layout id is kept because getView inflates rows
	 * itself instead of using ArrayAdapter's text binding.
	 */
	private static class SettingsListAdapter extends
			ArrayAdapter<SettingsFragment.Item> {
		private LayoutInflater inflater;
		private int layoutId;

		public SettingsListAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout layout;
			if (convertView == null) {
				layout = (RelativeLayout) inflater.inflate(layoutId, parent,
						false);
			} else {
				layout = (RelativeLayout) convertView;
			}
			TextView title = (TextView) layout.findViewById(R.id.setting_title);
			ImageView image = (ImageView) layout
					.findViewById(R.id.setting_imageView);
			CheckBox check = (CheckBox) layout.findViewById(R.id.check);
			// A recycled row still carries the listener of the row it last showed, so without
			// clearing it, setChecked would fire that listener and save this row's flag into
			// another setting. The listener goes back on only after the box matches item.flag.
			check.setOnCheckedChangeListener(null);
			Item item = getItem(position);
			title.setText(item.title);
			image.setImageResource(item.imageId);
			check.setChecked(item.flag);
			check.setOnCheckedChangeListener(item.listener);
			// A null listener marks an action row, whose checkbox is hidden; VISIBLE is set again
			// because a view recycled from an action row arrives hidden.
			if (item.listener == null) {
				check.setVisibility(View.GONE);
			} else {
				check.setVisibility(View.VISIBLE);
			}
			return layout;
		}
	}

	/**
	 * One grid row: title and icon from resources, flag mirroring the stored value, and a checkbox
	 * listener that is null for action rows.
	 */
	private static class Item {
		public String title;
		public int imageId;
		/**
		 * Kept in step by each toggle listener, so rows redrawn after scrolling or
		 * notifyDataSetChanged show the saved state.
		 */
		public boolean flag;
		public CompoundButton.OnCheckedChangeListener listener;

		public Item(String title, int imageId, boolean flag) {
			this.title = title;
			this.imageId = imageId;
			this.flag = flag;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// id and args are ignored since only loader 0 is used; the query asks for every column and
		// row of the bookmark table, in the provider's default order.
		return new CursorLoader(getActivity(), DBManager.FeedBookMarkTables.CONTENT_URI, null, null, null, null);
	}

	/**
	 * In this class loader 0 is only started by the export branch of onActivityResult, so each
	 * delivery means one export; doExport returning false means there were no bookmarks to write.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		try {
			if (BookmarkImportExport.doExport(cursor)) {
				Toast.makeText(getActivity(), getActivity().getString(R.string.message_finish_bookmark_export),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), getActivity().getString(R.string.message_not_exist_bookmark),
						Toast.LENGTH_SHORT).show();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), getActivity().getString(R.string.error_finish_bookmark_export),
					Toast.LENGTH_SHORT).show();
		}
		// The cursor belongs to the loader, so the loader is destroyed, cursor and all, after the
		// export on the success, empty and IOException paths alike.
		getLoaderManager().destroyLoader(0);
	}

	/**
	 * Nothing to release: no reference to the cursor is kept outside onLoadFinished.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	
	/**
	 * Before API 23 storage permission is granted at install, so only newer systems check.
	 * requestPermissions on the activity starts the system prompt and returns at once; the answer
	 * goes to the activity with request code 0, not to this fragment.
	 */
	private void checkStoragePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Activity activity = getActivity();
			if (activity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
				        == PackageManager.PERMISSION_DENIED) {
				activity.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
			}
		}
	}
}

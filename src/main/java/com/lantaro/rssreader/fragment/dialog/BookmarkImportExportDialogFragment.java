package com.lantaro.rssreader.fragment.dialog;

/**
 * Confirms a bookmark import or export: a SettingDialogFragment without the checkbox. OK returns
 * RESULT_OK to the target fragment.
 */
public class BookmarkImportExportDialogFragment extends SettingDialogFragment {

	public static BookmarkImportExportDialogFragment newInstance(String title, String description, int position) {
		BookmarkImportExportDialogFragment fragment = new BookmarkImportExportDialogFragment();
		fragment.setArguments(arguments(title, description, position));
		return fragment;
	}
}

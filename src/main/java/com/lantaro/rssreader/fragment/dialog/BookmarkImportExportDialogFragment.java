package com.lantaro.rssreader.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lantaro.rssreader.R;

/**
 * Confirms a bookmark import or export. OK returns RESULT_OK to the target fragment with the extra
 * "position" (the settings tile).
 */
public class BookmarkImportExportDialogFragment extends DialogFragment {

	private static final String ARG_TITLE = "title";
	private static final String ARG_DESCRIPTION = "description";
	private static final String ARG_POSITION = "position";

	public static BookmarkImportExportDialogFragment newInstance(String title, String description, int position) {
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_DESCRIPTION, description);
		args.putInt(ARG_POSITION, position);

		BookmarkImportExportDialogFragment fragment = new BookmarkImportExportDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle args = getArguments();
		return new AlertDialog.Builder(getActivity())
				.setTitle(args.getString(ARG_TITLE))
				.setMessage(args.getString(ARG_DESCRIPTION))
				.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent data = new Intent();
						data.putExtra(ARG_POSITION, args.getInt(ARG_POSITION));
						getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
					}
				})
				.setNegativeButton(R.string.label_cancel, null)
				.create();
	}
}

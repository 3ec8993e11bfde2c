/*
 * Carries title, description, tile position and optional checkbox state in the fragment arguments,
 * so they survive a re-creation of the dialog. The OK listener reads them back from those
 * arguments and reports the result by calling the target fragment's onActivityResult directly.
 * Subclasses build their arguments with arguments() and leave out "chk".
 */
package com.lantaro.rssreader.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;

import com.lantaro.rssreader.R;

/**
 * Explains one setting and offers a checkbox set to its current value. OK returns RESULT_OK to the
 * target fragment with the extras "chk" (the checkbox) and "position" (the settings tile).
 */
public class SettingDialogFragment extends DialogFragment {

	/**
	 * The "position" and "chk" keys also name the extras of the result Intent, so the receiver
	 * reads them under the same strings.
	 */
	private static final String ARG_TITLE = "title";
	private static final String ARG_DESCRIPTION = "description";
	private static final String ARG_POSITION = "position";
	private static final String ARG_CHECKED = "chk";

	public static SettingDialogFragment newInstance(String title, String description, int position, boolean checked) {
		SettingDialogFragment fragment = new SettingDialogFragment();
		fragment.setArguments(arguments(title, description, position));
		// getArguments returns the bundle set on the line above, so the flag is added to it. Its
		// presence is what later shows the checkbox.
		fragment.getArguments().putBoolean(ARG_CHECKED, checked);
		return fragment;
	}

	protected static Bundle arguments(String title, String description, int position) {
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_DESCRIPTION, description);
		args.putInt(ARG_POSITION, position);
		return args;
	}

	/**
	 * Without a "chk" argument the dialog has no checkbox.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle args = getArguments();
		// Created even when it is not shown. Without "chk", getBoolean yields false, so OK then
		// reports chk as false.
		final CheckBox check = new CheckBox(getActivity());
		check.setText(args.getString(ARG_TITLE));
		check.setChecked(args.getBoolean(ARG_CHECKED));
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(args.getString(ARG_TITLE))
				.setMessage(args.getString(ARG_DESCRIPTION))
				.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent data = new Intent();
						data.putExtra(ARG_CHECKED, check.isChecked());
						data.putExtra(ARG_POSITION, args.getInt(ARG_POSITION));
						// The request code is the one given with setTargetFragment. Cancel passes
						// null as its listener, so it closes the dialog and reports nothing.
						getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
					}
				})
				.setNegativeButton(R.string.label_cancel, null);
		if (args.containsKey(ARG_CHECKED)) {
			builder.setView(check);
		}
		return builder.create();
	}
}

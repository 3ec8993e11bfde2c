/*
 * Shows an alert with a single-line text field. OK passes the typed text, possibly empty, to the
 * host activity's onSearchTitle. Cancel only closes the dialog.
 */
package com.lantaro.rssreader.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.lantaro.rssreader.R;
import com.lantaro.rssreader.listener.onFragmentListener;

/**
 * Asks for a title keyword; OK hands it to the activity's onSearchTitle.
 */
public class SearchTitleDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Built again on each onCreateDialog. It is final so that the OK listener can read its
		// text when the button is pressed.
		final EditText keyword = new EditText(getActivity());
		keyword.setSingleLine();
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.menu_search)
				.setView(keyword)
				.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// When the host activity does not implement onFragmentListener, OK closes
						// the dialog without a search.
						if (getActivity() instanceof onFragmentListener) {
							((onFragmentListener) getActivity()).onSearchTitle(keyword.getText().toString());
						}
					}
				})
				.setNegativeButton(R.string.label_cancel, null)
				.create();
	}
}

package com.valvinor.datahandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

/**
 * Activity with the two progress dialogs that the splash banner drives: 0 a spinner while the
 * banner loads, 1 a horizontal bar while a file downloads.
 */
public class BaseActivity extends Activity {
	private ProgressDialog progressDialog = null;
	private ProgressDialog downloadDialog = null;

	/**
	 * showDialog calls this once per id until removeDialog, so both getters return null before the
	 * first showDialog of that id.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Loading...");
			return progressDialog;
		case 1:
			downloadDialog = new ProgressDialog(this);
			downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadDialog.setMessage("Downloading...");
			// Not cancelable, so the back key cannot dismiss the bar while a download runs.
			downloadDialog.setCancelable(false);
			return downloadDialog;
		default:
			return super.onCreateDialog(id);
		}
	}

	public ProgressDialog progressDialog() {
		return progressDialog;
	}

	public ProgressDialog downloadDialog() {
		return downloadDialog;
	}

	/** The download is over: the next download starts with a new dialog. */
	public void didFinishdownload() {
		removeDialog(1);
	}

	public void showAlertBox(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("OK", null).show();
	}
}

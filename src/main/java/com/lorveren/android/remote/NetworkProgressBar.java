package com.lorveren.android.remote;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Modal progress box with a message. Every call may come from any thread: off the main thread the
 * work is posted to the main looper. Showing while shown only changes the message, hiding while
 * hidden does nothing, and after cleanup() the next show builds a new box.
 */
public class NetworkProgressBar {

	Context context;
	ProgressDialog progDialog;
	Handler handler;
	// the state asked for by the last show/hide/cleanup, whichever thread called it
	volatile boolean open;

	public NetworkProgressBar(Context context) {
		this.context = context;
		handler = new Handler(Looper.getMainLooper());
		open = false;
	}

	public void show(final String message) {
		open = true;
		runOnMain(new Runnable() {
			public void run() {
				if (progDialog == null) {
					progDialog = new ProgressDialog(context);
					progDialog.setCancelable(false);
				}
				progDialog.setMessage(message);
				if (!progDialog.isShowing()) {
					progDialog.show();
				}
			}
		});
	}

	public void change_message(final String message) {
		runOnMain(new Runnable() {
			public void run() {
				if (progDialog != null) {
					progDialog.setMessage(message);
				}
			}
		});
	}

	public void hide() {
		open = false;
		runOnMain(new Runnable() {
			public void run() {
				if (progDialog != null && progDialog.isShowing()) {
					progDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Hides the box and drops it; the context is kept so show() works again.
	 */
	public void cleanup() {
		open = false;
		runOnMain(new Runnable() {
			public void run() {
				if (progDialog != null) {
					if (progDialog.isShowing()) {
						progDialog.dismiss();
					}
					progDialog = null;
				}
			}
		});
	}

	public boolean is_open() {
		return open;
	}

	private void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			handler.post(r);
		}
	}
}

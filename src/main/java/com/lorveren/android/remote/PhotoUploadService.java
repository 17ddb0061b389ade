package com.lorveren.android.remote;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.lorveren.android.SelectedMetaImage;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.helpers.SelectedPhotoArray;

import java.util.ArrayList;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the current booklet's pages that need it, at most MAX_UPLOADS at a time; the rest wait
 * on a stack, so they start in reverse page order.
 */
public class PhotoUploadService extends Service {
	KindredRemoteInterface kri;
	SelectedPhotoArray selectedArray;
	Service service;
	PrefHelper pHelper;
	ArrayList<SelectedMetaImage> images;
	String booklet_id;
	private static int MAX_UPLOADS = 2;
	int numUploadsOutstanding;
	boolean launched = false;
	Stack<SelectedMetaImage> queue;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (launched == false) {
			service = this;
			pHelper = new PrefHelper(getApplicationContext());
			booklet_id = pHelper.get_curr_booklet_id();
			kri = new KindredRemoteInterface();
			queue = new Stack<>();
			selectedArray = SelectedPhotoArray.getInstance(getApplicationContext());
			numUploadsOutstanding = 0;

			// prime the system with 2 uploads =>as soon as one is finished, it will launch another
			for (int i = 0; i < pHelper.get_curr_pages(); i++) {
				if (selectedArray.get(i).needUpload) {
					if (numUploadsOutstanding >= MAX_UPLOADS) {
						queue.push(selectedArray.get(i));
					} else {
						selectedArray.set_upload_status(i, false);
						numUploadsOutstanding++;
						launch_new_async_upload(i);
					}
				}
			}
		}
		launched = true;
		// If the process is killed, the system does not restart the service, so unfinished uploads
		// are not resumed on their own.
		return START_NOT_STICKY;
	}

	/**
	 * Returns false when nothing is queued; the caller ends the run once nothing is in flight either.
	 */
	private boolean startNextImage() {
		if (!queue.isEmpty()) {
			SelectedMetaImage image = queue.pop();
			selectedArray.set_upload_status(image.orderIndex, false);
			numUploadsOutstanding++;
			launch_new_async_upload(image.orderIndex);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private class UploadImageAsync extends AsyncTask<SelectedMetaImage, Void, JSONObject> {
		SelectedMetaImage image;

		@Override
		protected JSONObject doInBackground(SelectedMetaImage... packages) {
			image = packages[0];
			return kri.send_image_to_server(pHelper.get_user_id(), pHelper.get_auth_key(), booklet_id, image.image.largeurl, image, service);
		}

		protected void onPostExecute(JSONObject serverResponse) {
			// 1) if the image is successfully uploaded, start the next queued image, or finish when none are
			// left queued or in flight
			// 2) if it is not (no reply, or a code other than 200), it stays flagged for the next run, which
			// FinishedActivity starts for the pages the server lacks, and the run goes on as in 1)
			try {
				if (serverResponse == null || serverResponse.getInt("httpcode") != 200) {
					selectedArray.set_upload_status(image.orderIndex, true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Every finished upload frees its slot, whatever the reply.
			numUploadsOutstanding--;
			if (!startNextImage() && numUploadsOutstanding == 0) {
				Intent intent = new Intent("uploadFinished");
				LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
				stopSelf();
			}
		}
	}

	private void launch_new_async_upload(int index) {
		new UploadImageAsync().execute(selectedArray.get(index));
	}
}

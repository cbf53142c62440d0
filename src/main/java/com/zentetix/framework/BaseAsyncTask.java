package com.zentetix.framework;

import android.os.AsyncTask;
import android.os.Looper;

/**
 * Base of the framework's Void/Void/Void background jobs. The optional listener hears the start
 * and the end of the job, on whichever thread the job runs them.
 */
public abstract class BaseAsyncTask extends AsyncTask<Void, Void, Void> {

	public interface OnBaseAsyncTaskListener {
		void onPreExecute();

		void onPostExecute();
	}

	private OnBaseAsyncTaskListener onBaseAsyncTaskListener;

	public BaseAsyncTask() {
	}

	public BaseAsyncTask(OnBaseAsyncTaskListener onBaseAsyncTaskListener) {
		this.onBaseAsyncTaskListener = onBaseAsyncTaskListener;
	}

	/**
	 * From the main thread the job goes to the thread pool and this returns at once. From any
	 * other thread (for example inside another task's doInBackground) the job runs right there:
	 * onPreExecute, doInBackground and onPostExecute in turn, and this returns when it is done.
	 * getStatus() stays PENDING in that case.
	 */
	public void run() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			executeOnExecutor(THREAD_POOL_EXECUTOR);
		} else {
			onPreExecute();
			onPostExecute(doInBackground());
		}
	}

	@Override
	protected void onPreExecute() {
		if (onBaseAsyncTaskListener != null) {
			onBaseAsyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		if (onBaseAsyncTaskListener != null) {
			onBaseAsyncTaskListener.onPostExecute();
		}
	}
}

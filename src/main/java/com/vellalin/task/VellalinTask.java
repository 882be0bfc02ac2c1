/*
 * Each task registers with TaskManager when it is built and removes itself from TaskManager's
 * observers when it ends, by result or by cancel, so a later cancel-all reaches only live tasks.
 * The AsyncTask callbacks run on the main thread and forward to the listener. The listener must be
 * set before execute to see onPreExecute.
 */
package com.vellalin.task;

import android.os.AsyncTask;

import java.util.Observable;
import java.util.Observer;

/**
 * Base of the SDK's background jobs: the work goes in _doInBackground, and each step of the
 * task is handed to its TaskListener. TaskManager.cancelAll cancels every task still running.
 */
public abstract class VellalinTask extends AsyncTask<TaskParams, Object, TaskResult> implements Observer {

	private TaskListener mListener;

	public VellalinTask() {
		TaskManager.getInstance().addTask(this);
	}

	public void setListener(TaskListener listener) {
		mListener = listener;
	}

	protected abstract TaskResult _doInBackground(TaskParams... params);

	@Override
	protected TaskResult doInBackground(TaskParams... params) {
		return _doInBackground(params);
	}

	@Override
	protected void onPreExecute() {
		if (mListener != null) {
			mListener.onPreExecute(this);
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		TaskManager.getInstance().deleteObserver(this);
		if (mListener != null) {
			mListener.onPostExecute(this, result);
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// Only the first progress value reaches the listener, and calls with no values are
		// dropped.
		if (mListener != null && values != null && values.length > 0) {
			mListener.onProgressUpdate(this, values[0]);
		}
	}

	@Override
	protected void onCancelled() {
		TaskManager.getInstance().deleteObserver(this);
		if (mListener != null) {
			mListener.onCancelled(this);
		}
	}

	@Override
	public void update(Observable o, Object arg) {
		// A task that has already finished is left alone. cancel(true) also interrupts the worker
		// thread.
		if (TaskManager.CANCEL_ALL.equals(arg) && getStatus() != AsyncTask.Status.FINISHED) {
			cancel(true);
		}
	}
}

/*
 * Gives empty defaults for every TaskListener callback so that a subclass overrides only what it
 * needs; getName stays abstract and must be supplied.
 */
package com.vellalin.task;

public abstract class TaskAdapter implements TaskListener {

	@Override
	public void onCancelled(VellalinTask task) {
	}

	@Override
	public void onPostExecute(VellalinTask task, TaskResult result) {
	}

	@Override
	public void onPreExecute(VellalinTask task) {
	}

	@Override
	public abstract String getName();

	@Override
	public void onProgressUpdate(VellalinTask task, Object obj) {
	}

}

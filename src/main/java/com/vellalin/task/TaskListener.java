/*
 * Callbacks for a VellalinTask's life cycle (before, progress, after, cancelled) plus a name for
 * the listener.
 */
package com.vellalin.task;

public interface TaskListener {

	public void onPreExecute(VellalinTask task);
    public void onPostExecute(VellalinTask task, TaskResult result);
    public void onProgressUpdate(VellalinTask task, Object obj);
    public void onCancelled(VellalinTask task);
    public String getName();
}

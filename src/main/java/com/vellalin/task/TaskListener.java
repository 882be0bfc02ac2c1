package com.vellalin.task;

public interface TaskListener {

	public void onPreExecute(VellalinTask task);
    public void onPostExecute(VellalinTask result, TaskResult mTaskResult);
    public void onProgressUpdate(VellalinTask task, Object obj);
    public void onCancelled(VellalinTask taskAsyncTask);
    public String getName();
}

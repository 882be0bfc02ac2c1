/*
 * Adds nothing to HashMapUtil; it only types the AsyncTask parameters of VellalinTask.
 */
package com.vellalin.task;

import com.vellalin.mgutil.HashMapUtil;

/**
 * Parameters handed to a VellalinTask, put and read by key.
 */
public class TaskParams extends HashMapUtil {
	private static final long serialVersionUID = 1L;
}

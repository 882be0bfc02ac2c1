/*
 * A process-wide Observable that tells registered tasks to stop: addTask registers an Observer,
 * and cancelAll marks the state as changed and notifies every observer with CANCEL_ALL.
 */
package com.vellalin.task;

import android.util.Log;

import java.util.Observable;
import java.util.Observer;

public class TaskManager extends Observable {
    private static final String TAG = "TaskManager";

    public static final Integer CANCEL_ALL = 1;

    private static TaskManager taskManager;

    public void cancelAll() {
        Log.i(TAG, "All task Cancelled.");
        // Without setChanged, notifyObservers delivers nothing.
        this.setChanged();
        this.notifyObservers(CANCEL_ALL);
    }

    public void addTask(Observer task) {
        super.addObserver(task);
    }

    public static TaskManager getInstance() {
        if (taskManager == null) {
            taskManager = new TaskManager();
        }
        return taskManager;
    }
}

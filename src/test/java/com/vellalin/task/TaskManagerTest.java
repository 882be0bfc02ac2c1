/*
 * Checks that TaskManager.cancelAll cancels a running VellalinTask and leaves a finished one
 * alone. WaitingTask blocks its background work on a latch and sets started. It logs completion or
 * cancellation to the shared events list, so the order of both outcomes can be asserted.
 */
package com.vellalin.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vellalin.StubServerTest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class TaskManagerTest extends StubServerTest {
	private final List<String> events = new ArrayList<>();

	/** A task that runs until released. */
	class WaitingTask extends VellalinTask {
		final CountDownLatch release = new CountDownLatch(1);
		volatile boolean started;

		WaitingTask() {
			setListener(new TaskAdapter() {
				public String getName() {
					return "WaitingTask";
				}

				public void onPostExecute(VellalinTask task, TaskResult result) {
					events.add("done " + result);
				}

				public void onCancelled(VellalinTask task) {
					events.add("cancelled");
				}
			});
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			started = true;
			try {
				// Blocks until release is counted down or the thread is interrupted; an interrupt
				// returns FAILED.
				release.await();
				return TaskResult.OK;
			} catch (InterruptedException e) {
				return TaskResult.FAILED;
			}
		}
	}

	@Test
	public void cancelAllCancelsRunningTasksOnly() {
		WaitingTask finished = new WaitingTask();
		finished.execute();
		finished.release.countDown();
		waitFor(() -> events.contains("done OK"));

		WaitingTask running = new WaitingTask();
		running.execute();
		// Waits until the background work has begun, so cancelAll finds the task running.
		waitFor(() -> running.started);
		TaskManager.getInstance().cancelAll();
		assertTrue(running.isCancelled());
		assertFalse(finished.isCancelled());
		waitFor(() -> events.contains("cancelled"));
		// The finished task's result comes first and only the running task's cancellation follows.
		assertEquals(List.of("done OK", "cancelled"), events);
	}
}

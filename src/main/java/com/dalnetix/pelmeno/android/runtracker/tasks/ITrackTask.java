/*
 * Contract for a track task that can be told to stop.
 */
package com.dalnetix.pelmeno.android.runtracker.tasks;

public interface ITrackTask {

	public void stop();
}

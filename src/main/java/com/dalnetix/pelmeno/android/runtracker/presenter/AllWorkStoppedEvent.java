/*
 * Event object with no fields, so its type alone carries the signal.
 */
package com.dalnetix.pelmeno.android.runtracker.presenter;

public class AllWorkStoppedEvent {
    public AllWorkStoppedEvent() {
    }
}

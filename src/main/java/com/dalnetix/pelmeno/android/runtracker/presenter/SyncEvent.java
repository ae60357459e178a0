/*
 * Empty event with no fields; only its type tells it apart from other events.
 */
package com.dalnetix.pelmeno.android.runtracker.presenter;

public class SyncEvent {
}

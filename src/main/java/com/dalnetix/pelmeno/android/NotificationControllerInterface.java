/*
 * Declares getters and setters for two flags: enabled and location-enabled.
 */
package com.dalnetix.pelmeno.android;

public interface NotificationControllerInterface {
	public boolean isEnabled();
	public void setEnabled(boolean enabled);
	public boolean isLocationEnabled();
	public void setLocationEnabled(boolean enabled);
}

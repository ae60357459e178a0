/*
 * Callback that ToggleButtonGroup calls with itself after each button click.
 */
package com.dalnetix.pelmeno.android.custom;

public interface IToggleButtonGroupHandler {
	
	public abstract void handleToggleButtonGroup(ToggleButtonGroup group);

}

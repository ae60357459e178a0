package com.dalnetix.pelmeno.android;

import android.support.v4.app.FragmentActivity;

/**
 * Common base of the app's activities (LiveBarActivity, the help and account screens). It adds
 * nothing to FragmentActivity; it is the one place to hook behaviour shared by all of them.
 */
public class RootFragmentActivity extends FragmentActivity {
}

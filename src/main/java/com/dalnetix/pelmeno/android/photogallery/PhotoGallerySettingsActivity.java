package com.dalnetix.pelmeno.android.photogallery;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.fragments.settings.PhotoSettingFragment;

/**
 * The photo gallery settings (how many photos to show) on their own screen: hosts
 * PhotoSettingFragment, which saves them in the "photoPreferences" that PhotoGalleryLiveBar reads
 * back when this activity returns.
 */
public class PhotoGallerySettingsActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		setResult(Activity.RESULT_OK);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content_frame, new PhotoSettingFragment(), "PhotoSettingFragment").commit();
		}
	}
}

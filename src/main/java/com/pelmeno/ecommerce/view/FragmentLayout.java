/*
 * LinearLayout that gives itself the R.id.fragment_layout id when constructed, so code can find it
 * by VIEW_ID.
 */
package com.pelmeno.ecommerce.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.pelvivio.rtp.livepasslibrary.R;

public class FragmentLayout extends LinearLayout {

	public static final int VIEW_ID = R.id.fragment_layout;
	
	public FragmentLayout(Context context) {
		super(context);
		setId(VIEW_ID);
	}

}

/*
 * Text view that applies a single bundled font, loaded at most once per process into a static
 * Typeface shared by every instance. Each constructor calls setLeagueGothicTypeFace, which loads
 * the font through getFontResource unless the view is in edit mode, then applies it if loading
 * succeeded.
 */
package com.pelvivio.fnd.mobile.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LeagueGothicTextView extends TextView {
		
	private static final String TAG = "LeagueGothicTextView";
	
	private static Typeface sLeagueGothicFont = null;

    public LeagueGothicTextView(Context context) {
		super(context);
		setLeagueGothicTypeFace(context);
	}

	public LeagueGothicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLeagueGothicTypeFace(context);
	}

	public LeagueGothicTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setLeagueGothicTypeFace(context);
	}

	private void setLeagueGothicTypeFace(Context context) {
		// A failed load leaves the field null, so the next instance tries again.
		if (sLeagueGothicFont == null && !isInEditMode()) {

			sLeagueGothicFont = getFontResource(R.raw.bebasneue, "bebasneue");
		}
		if (sLeagueGothicFont != null)
			setTypeface(sLeagueGothicFont);
	}

	private Typeface getFontResource(int resource, String name) {

		Typeface tempFont = null;
		String path = getContext().getCacheDir().getAbsolutePath() + "/fonts";
		String appFontPath = path + "/" + name + ".raw";
		File appFont = new File(appFontPath);

		// A cached file is reused; otherwise the raw resource is copied into cache/fonts, turned
		// into a Typeface, and the file is deleted again.
		if (appFont.exists()) {
			tempFont = Typeface.createFromFile(appFontPath);
		} else {
			// Create the fonts directory
			// Read in the bundled font resource
			InputStream tmpin = getResources().openRawResource(resource);

			File fp = new File(path);

			if (!fp.exists()) {
				if (!fp.mkdirs()) {
					// The stream opened above has to be closed on this early exit as well as in
					// the finally block.
					closeQuietly(tmpin);
					return null;
				}
			}
			try {
				byte[] readBuf = new byte[tmpin.available()];
				BufferedOutputStream tmpbout = new BufferedOutputStream(new FileOutputStream(appFontPath));
				int read;
				while ((read = tmpin.read(readBuf)) > 0) {
					tmpbout.write(readBuf, 0, read);
				}
				tmpbout.close();
				tempFont = Typeface.createFromFile(appFontPath);
				File fg = new File(appFontPath);
				fg.delete();
			} catch (IOException e) {
				Log.e(TAG, "IOException", e);
				// Returning null makes the caller leave the default typeface in place.
				return null;
			} finally {
				closeQuietly(tmpin);
			}
		}
		return tempFont;
	}

	private static void closeQuietly(InputStream in) {
		try {
			in.close();
		} catch (IOException e) {
			Log.e(TAG, "IOException", e);
		}
	}

}

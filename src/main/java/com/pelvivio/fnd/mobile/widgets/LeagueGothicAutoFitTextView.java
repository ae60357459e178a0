/*
 * Text view that shrinks its font so the current text fits on the available width. Each
 * constructor calls initialise, which sets the search range: the text size at construction as the
 * upper bound and 8 dp in pixels as the lower. Measuring, text changes and width changes all call
 * refitText, which binary-searches that range with a scratch paint and applies the result in
 * pixels. A font loader copies a bundled raw font into the cache directory and keeps one Typeface
 * in a static field shared by every instance.
 */
package com.pelvivio.fnd.mobile.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LeagueGothicAutoFitTextView extends TextView {
		
	private static final String TAG = "LeagueGothicTextView";
	private Paint mTestPaint;
	private static Typeface sLeagueGothicFont = null;
	private float minTextSizePx;
	private float maxTextSizePx;

    public LeagueGothicAutoFitTextView(Context context) {
		super(context);
		initialise();
	}

	public LeagueGothicAutoFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialise();
	}

	public LeagueGothicAutoFitTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initialise();
	}
	
	private void initialise() {

	    // Captured once, so refits never lower this bound, and text can grow back to its starting
	    // size when the width increases.
	    maxTextSizePx = getTextSize();
	    Context context = getContext();
	    Resources r;

	    if (context == null)
	        r = Resources.getSystem();
	    else
	        r = context.getResources();
	    minTextSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics());

		mTestPaint = new Paint();
		mTestPaint.set(this.getPaint());
	}


	private void setLeagueGothicTypeFace(Context context) {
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

		// A cached copy is reused; otherwise the raw resource is written to this path, loaded, and
		// the file is deleted right after, so a later call copies it again.
		if (appFont.exists()) {
			tempFont = Typeface.createFromFile(appFontPath);
		} else {
			// Create the fonts directory
			File fp = new File(path);

			if (!fp.exists()) {
				if (!fp.mkdirs())
					return null;
			}
			// Read in the bundled font resource
			InputStream tmpin = getResources().openRawResource(resource);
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
				return null;
			} finally {
				try {
					tmpin.close();
				} catch (IOException e) {
					Log.e(TAG, "IOException", e);
				}
			}
		}
		return tempFont;
	}


	/**
	 * Re size the font so the specified text fits in the text box
	 * assuming the text box is the specified width.
	 */
	private void refitText (String text, int textWidth){

	    // A width of zero, as getWidth() returns before the first layout, leaves the text size
	    // unchanged.
	    if (textWidth > 0){
	        int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();

	        float trySize = maxTextSizePx;
            float trySizeMin = minTextSizePx;

            // Re-synced on every call so measurements use the view's current typeface and flags.
            mTestPaint.set(this.getPaint());
            // binary search for the largest size that fits
            while((trySize - trySizeMin) > 0.5f) {
                // Example with bounds 40 and 8: 24 fits, so the lower bound rises to 24; 32 is too
                // wide, so the upper bound drops to 32; this repeats until the gap is at most 0.5
                // px.
                float midSize = (trySize + trySizeMin) / 2;
                mTestPaint.setTextSize(midSize);
                if (mTestPaint.measureText(text) >= availableWidth) {
                    trySize = midSize; // too big
                } else {
                    trySizeMin = midSize; // too small
                }
            }
            // The lower bound is the largest size known to fit; if no size fits, it stays at the
            // minimum.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, trySizeMin);
	    }
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The spec size is used as the width whatever the spec mode, and super's measured height
		// is kept.
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int height = getMeasuredHeight();
		
		refitText(this.getText().toString(),parentWidth);

		setMeasuredDimension( parentWidth, height );
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after){
		refitText(text.toString(), this.getWidth());
	}


	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh){
	    // Height-only changes skip refitting, since only the width affects the fit.
	    if (w != oldw){
	        refitText(getText().toString(), w);
	    }
	}
}

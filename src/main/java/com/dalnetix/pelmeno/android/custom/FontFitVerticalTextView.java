/*
 * Draws its text turned a quarter-turn so that it reads bottom to top. It squeezes the glyphs
 * horizontally when the text is longer than the height available. onMeasure measures like a normal
 * TextView with width and height swapped, then narrows the text scale. onDraw rotates the canvas
 * and draws the laid-out text.
 */
package com.dalnetix.pelmeno.android.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class FontFitVerticalTextView extends TextView {
	
	private static final String TAG = "VerticalLabelView";
    private static final int OFFSET_X = -10;
    private static final int ROTATE = -90;
    TextPaint textPaint;
	
	public FontFitVerticalTextView(Context context) {
		super(context);
		initialize();
	}
	
	public FontFitVerticalTextView(Context context, AttributeSet attrs) {
		super(context,attrs);
		initialize();
	}
	
	private void initialize(){
		textPaint=getPaint();
		textPaint.setColor(getCurrentTextColor());
		textPaint.drawableState=getDrawableState();
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure with swapped specs, since the text is drawn rotated
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Swaps the result back, so the view's width is the text's height and its height is the
        // text's length.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        int parentHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        float textSize;
        
        Log.d(TAG, "parentHeight:"+parentHeight);
        Log.d(TAG, "text: " + getText().toString());
        
        // shrink the text horizontally up to three times until it fits
        for(int i = 0 ; i < 3; i++){
        	textSize = textPaint.measureText(getText().toString());
        	// The text's length is compared with the height the parent offers. Each pass
        	// multiplies the scale by 0.9, so three passes bring 1.0 down to 0.729 at most.
        	// Nothing shrinks while the font size is 10 or less.
        	if(textSize>=parentHeight && textPaint.getTextSize() > 10){
        		 setTextScaleX(getTextScaleX()*0.9f);
        		 Log.d(TAG,"text size:"+textSize);
        	} else {
        		break;
        	}
        }
       
    }
	
	@Override
    protected void onDraw(Canvas canvas) {
        if (getLayout() != null) {
        	canvas.save();
            Log.d(TAG, "getHeight():"+getHeight());
            Log.d(TAG, "getExtendedPaddingTop():"+getExtendedPaddingTop());
            Log.d(TAG, "getCompoundPaddingLeft():"+getCompoundPaddingLeft());
            // Moves the origin to the bottom edge, shifted 10 pixels left, so that after the -90
            // degree rotation the text runs upward. The padding offset is then applied in the
            // rotated frame.
            canvas.translate(OFFSET_X, getHeight());
            canvas.rotate(ROTATE);
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            getLayout().draw(canvas);
            Log.d(TAG,"after draw text size:"+textPaint.getTextSize());
            canvas.restore();
        }
    }
	
}

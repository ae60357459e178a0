/*
 * Shows an image that flips in 3D about its vertical axis, alternating between two drawables. A
 * flip first runs the disappear animation, which turns from 0 to 90 degrees while accelerating;
 * its end listener swaps the drawable and starts the appear animation, which turns from -90 to 0
 * degrees while decelerating. In continuous mode, the end of the appear animation posts the next
 * flip through a Handler after the set pause. This loop runs until stopFlipping clears the mode
 * and removes the pending callback. init loads the same drawable resource into both slots and
 * starts flipping at once, so callers replace the drawables through the setters.
 */
package com.dalnetix.pelmeno.android.base.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.pelvivio.rtp.livepasslibrary.R;

public class Flip3dView extends ImageView {

    private static final int DEFAULT_FLIP_DURATION = 750;
    private static final int DEFAULT_FLIP_PAUSE = 0;

    public static class Flip3dAnimation extends Animation{
        private final float mFromDegrees;
        private final float mToDegrees;
        private float mCenterX;
        private float mCenterY;
        private Camera mCamera;

        public Flip3dAnimation( float fromDegrees, float toDegrees ){
            mFromDegrees = fromDegrees;
            mToDegrees = toDegrees;
        }

        @Override
        public void initialize( int width, int height, int parentWidth, int parentHeight ){
            super.initialize( width, height, parentWidth, parentHeight );
            mCamera = new Camera();
            // The centre uses integer division, so a width of 101 gives 50.
            mCenterX = width / 2;
            mCenterY = height / 2;
        }

        @Override
        protected void applyTransformation( float interpolatedTime, Transformation t ){
            final float fromDegrees = mFromDegrees;
            // For example, going from -90 to 0 at an interpolated time of 0.25 gives -67.5
            // degrees.
            float degrees = fromDegrees + ( ( mToDegrees - fromDegrees ) * interpolatedTime );

            final float centerX = mCenterX;
            final float centerY = mCenterY;
            final Camera camera = mCamera;

            final Matrix matrix = t.getMatrix();

            // save and restore undo the rotation after the matrix is read, so each frame starts
            // from an unrotated camera instead of adding to the last frame.
            camera.save();
            camera.rotateY( degrees );
            camera.getMatrix( matrix );
            camera.restore();

            // Moving the centre to the origin before the rotation and back after it makes the flip
            // turn about the view's centre instead of its left edge.
            matrix.preTranslate( -centerX, -centerY );
            matrix.postTranslate( centerX, centerY );
        }
    }

    private int mFlipDuration = DEFAULT_FLIP_DURATION;
    private int mFlipPause = DEFAULT_FLIP_PAUSE;

    private Flip3dAnimation mDisappearAnimation;
    private Flip3dAnimation mAppearAnimation;

    private Drawable mFirstDrawable;
    private Drawable mSecondDrawable;
    private boolean mContinousMode = false;
    private Handler mHandler;
    /**
     * The appear listener posts this to start the next flip, and stopFlipping removes it by this
     * same reference.
     */
    private Runnable mNextFlipTrigger = new Runnable(){
        @Override
        public void run(){
            flip();
        }
    };

    public Flip3dView( Context context, AttributeSet attrs, int defStyle ){
        super( context, attrs, defStyle );
        init( context, attrs, defStyle );
    }

    public Flip3dView( Context context, AttributeSet attrs ){
        super( context, attrs );
        init( context, attrs, 0 );
    }

    public void init( Context context, AttributeSet attrs, int defStyle ){
        boolean autostart =  true;
        mFirstDrawable = context.getResources().getDrawable( R.drawable.rainbow );
        mSecondDrawable = context.getResources().getDrawable( R.drawable.rainbow );
        showFirstDrawable();
        // Created on the constructing thread, so delayed flips run on that thread's looper.
        mHandler = new Handler();
        mDisappearAnimation = new Flip3dAnimation( 0f, 90.f );
        mDisappearAnimation.setDuration( mFlipDuration );
        // Fill-after holds the view at 90 degrees, edge-on, until the appear animation starts, so
        // the drawable swap happens out of sight.
        mDisappearAnimation.setFillAfter( true );
        mDisappearAnimation.setInterpolator( new AccelerateInterpolator() );

        mAppearAnimation = new Flip3dAnimation( -90.f, 0f );
        mAppearAnimation.setDuration( mFlipDuration );
        mAppearAnimation.setFillAfter( true );
        mAppearAnimation.setInterpolator( new DecelerateInterpolator() );

        mDisappearAnimation.setAnimationListener( new Animation.AnimationListener(){
            public void onAnimationStart( Animation animation ){
            }

            public void onAnimationRepeat( Animation animation ){
            }

            public void onAnimationEnd( Animation animation ){
                // The swap happens while the view is edge-on, and then the new drawable turns in
                // from -90 degrees.
                swap();
                startAnimation( mAppearAnimation );
            }
        } );

        mAppearAnimation.setAnimationListener( new Animation.AnimationListener(){
            public void onAnimationStart( Animation animation ){
            }

            public void onAnimationRepeat( Animation animation ){
            }

            public void onAnimationEnd( Animation animation ){
                // Checked at the end of each flip, so calling stopFlipping during a flip lets that
                // flip finish but schedules no more.
                if ( mContinousMode ){
                    mHandler.postDelayed( mNextFlipTrigger, mFlipPause );
                }
            }
        } );

        if ( autostart ){
            startFlipping();
        }
    }

    public void showFirstDrawable(){
        // A null drawable leaves the current image as it is.
        if ( mFirstDrawable != null ){
            setImageDrawable( mFirstDrawable );
        }
    }

    public void setFirstDrawable( Drawable drawable ){
        // Only stored here; it is shown on the next showFirstDrawable call or swap.
        mFirstDrawable = drawable;
    }

    public void setFirstDrawable( int drawableResourceId ){
        setFirstDrawable( this.getContext().getResources().getDrawable( drawableResourceId ) );
    }

    public void showSecondDrawable(){
        if ( mSecondDrawable != null ){
            setImageDrawable( mSecondDrawable );
        }
    }

    public void setSecondDrawable( Drawable drawable ){
        mSecondDrawable = drawable;
    }

    public void setSecondDrawable( int drawableResourceId ){
        setSecondDrawable( this.getContext().getResources().getDrawable( drawableResourceId ) );
    }

    public Drawable getFirstDrawable(){
        return mFirstDrawable;
    }

    public Drawable getSecondDrawable(){
        return mSecondDrawable;
    }

    public void setFlipDuration( int flipDuration ){
        mFlipDuration = flipDuration;
        // Applies to both halves of a flip, so a whole flip takes twice this value; the default of
        // 750 gives 1500 ms.
        mDisappearAnimation.setDuration( mFlipDuration );
        mAppearAnimation.setDuration( mFlipDuration );
    }

    public void setFlipPause( int flipPause ){
        // The delay in milliseconds between the end of one flip and the start of the next in
        // continuous mode; it is read each time a delay is posted.
        this.mFlipPause = flipPause;
    }


    protected void swap(){
        // Compares by identity, so any current drawable other than the second one, including none,
        // switches to the second.
        if ( getDrawable() == mSecondDrawable ){
            setImageDrawable( mFirstDrawable );
        }
        else{
            setImageDrawable( mSecondDrawable );
        }

    }

    public void flip(){
        // Runs a single flip. Without continuous mode, flipping stops once the appear animation
        // ends.
        startAnimation( mDisappearAnimation );
    }

    public void startFlipping(){
        mContinousMode = true;
        flip();
    }

    public void stopFlipping(){
        mContinousMode = false;
        // Removing the callback cancels a flip that is still waiting out its pause.
        mHandler.removeCallbacks( mNextFlipTrigger );
    }
}

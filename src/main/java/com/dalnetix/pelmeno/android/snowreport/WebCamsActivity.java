/*
 * Shows the cameras of an Album, passed as the intent extra "Album", as swipeable pages in a
 * ViewFlipper, with one indicator light per camera. onCreate sets the image options, inflates the
 * layout, wires the gestures and animations, then adds one page and one light per camera. Images
 * download asynchronously through Universal Image Loader. Each ImageView holds its page's root
 * view as its tag, so the callbacks can switch that page's loading and failure views. Swipes move
 * the flipper and the lit indicator in step, both wrapping at the ends.
 */
package com.dalnetix.pelmeno.android.snowreport;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dalnetix.pelmeno.android.ISwipeReactions;
import com.dalnetix.pelmeno.android.LiveBarActivity;
import com.dalnetix.pelmeno.android.SwipeGestureDetector;

public class WebCamsActivity extends Activity
{
    private static final String TAG = "WebCamsActivity";
    
    /**
     * When this boolean extra is true, the header is hidden and the flipper is pinned to the top.
     */
    public static final String EXTTRA_HIDE_TITLE = "hideTitle";

    LinearLayout mGalleryLightBar;

    /**
     * Index of the lit indicator; nextLight keeps it equal to the flipper's displayed child.
     */
    int mCurrentLight = 0;

    /**
     * Number of cameras; -1 until onCreate reads the album, and nextLight does nothing while it is
     * zero or less.
     */
    int mLightCount = -1; 

    Drawable mLightOn;

    Drawable mLightOff;
    
    ViewFlipper mViewFlipper;
    
    Animation leftInAnim;
    
    Animation rightInAnim;
    
    Animation rightOutAnim;
    
    Animation leftOutAnim;
    
    Album mAlbum;

    private GestureDetector gestureDetector;

    View.OnTouchListener gestureListener;
    
    ImageLoader imageLoader = ImageLoader.getInstance();
    
    DisplayImageOptions options;
    
    

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Images are cached in memory and on disk, and decoded as RGB_565, which takes 2 bytes per
        // pixel instead of 4.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        
        this.setContentView(R.layout.weather_webcams_layout);

        TextView tv = (TextView) this.findViewById(R.id.title_text);
        ImageButton minimizeButton = (ImageButton) findViewById(R.id.minimizeButton);
        minimizeButton.setVisibility(View.GONE);

        mViewFlipper = (ViewFlipper) this.findViewById(R.id.webcamsFlipper);

        // Must come after mViewFlipper is found, because initializeGestureDetection attaches its
        // listener to the flipper.
        initializeGestureDetection();

        loadAnimations();

        // Precondition: the intent must carry a Serializable Album under "Album"; without extras
        // this throws before anything is shown.
        mAlbum = (Album) this.getIntent().getExtras().getSerializable("Album");
        // Set before loadImages so that the swipe handlers know how many lights exist.
        mLightCount = mAlbum.getCameras().size();
        tv.setText(mAlbum.getTitle());
        loadImages(mAlbum);

        Intent intent = getIntent();
        if (intent != null
                && intent.getBooleanExtra(EXTTRA_HIDE_TITLE, false) == true) {
            View header = findViewById(R.id.maximizedHeader);
            header.setVisibility(View.INVISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewFlipper
                    .getLayoutParams();
            // The params object is changed in place; the flipper then aligns to the parent's top
            // while the header stays invisible.
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
    }

    private void loadAnimations()
    {
        leftOutAnim = AnimationUtils.loadAnimation(this, R.anim.common_push_left_out);
        leftInAnim = AnimationUtils.loadAnimation(this, R.anim.common_push_left_in);
        rightOutAnim = AnimationUtils.loadAnimation(this, R.anim.common_push_right_out);
        rightInAnim = AnimationUtils.loadAnimation(this, R.anim.common_push_right_in);
    }

    private void initializeGestureDetection()
    {
        // SwipeGestureDetector turns flings into calls on the reactions object, which is a field
        // initializer and so already exists here.
        gestureDetector = new GestureDetector(new SwipeGestureDetector(reactions));
        gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event)
            {
                return gestureDetector.onTouchEvent(event);
            }
        };

        // The same listener goes on the root layout and on the flipper, so a swipe over either one
        // flips pages.
        View view = findViewById(R.id.webcams_layout);
        view.setOnTouchListener(gestureListener);
        mViewFlipper.setOnTouchListener(gestureListener);

    }

    private ISwipeReactions reactions = new ISwipeReactions() {

        @Override
        public void reactToSwipeUp(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY)
        {
        }

        @Override
        public void reactToSwipeDown(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY)
        {
        }

        @Override
        public void reactToSwipeLeft(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY)
        {
            // The animations are set on every swipe because left and right swipes use different
            // pairs.
            mViewFlipper.setInAnimation(leftInAnim);
            mViewFlipper.setOutAnimation(leftOutAnim);
            mViewFlipper.showNext();
            // Advances the light forward to match showNext; ViewFlipper also wraps from the last
            // page to the first.
            nextLight(false);
        }

        @Override
        public void reactToSwipeRight(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY)
        {
            mViewFlipper.setInAnimation(rightInAnim);
            mViewFlipper.setOutAnimation(rightOutAnim);
            mViewFlipper.showPrevious();
            nextLight(true);
        }
    };
    
   

    private void loadImage(final Camera camera)
    {
        Log.w(TAG,"LoadImage:"+camera);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Passing the flipper as parent gives the page matching layout params, and
        // attachToRoot=false defers adding it until addView below.
        View rootView = inflater.inflate(R.layout.weather_webcam_image,
                mViewFlipper, false); // attachToRoot = false

        final ImageView iv = (ImageView) rootView.findViewById(R.id.webcamImage);
        // The page's root view is stored so the asynchronous callbacks can reach its loading and
        // textViewLoadFailed views.
        iv.setTag(rootView);

        TextView tv = (TextView) rootView.findViewById(R.id.caption);
        tv.setText(camera.getCaption());
        
        ViewGroup.LayoutParams params = iv.getLayoutParams();
        // Each page starts at full display width; its height is set once the bitmap's size is
        // known.
        params.width = this.getWindowManager().getDefaultDisplay().getWidth();
        iv.setLayoutParams(params);

        // Pages are added in album order, so child index i matches light index i.
        mViewFlipper.addView(rootView);
        WebCamPhoto photo = new WebCamPhoto(camera.getSource());
        // loadImage, not displayImage, delivers the bitmap to these callbacks, which size the view
        // and set the image themselves.
        imageLoader.loadImage(photo.getNormalSizeSourceUrl(), options,new ImageLoadingListener(){

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				Log.d(TAG,"ImageLoader start download from url: "+ imageUri);
				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// On failure the spinner is hidden and the failure text shown; the ImageView's
				// visibility is not changed.
				Log.d(TAG,"ImageLoader failed: " + failReason.toString());
                ((View) iv.getTag()).findViewById(R.id.loading).setVisibility(View.GONE);
                ((View) iv.getTag()).findViewById(R.id.textViewLoadFailed).setVisibility(View.VISIBLE);
				
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				Log.d(TAG,"ImageLoader loaded from url: "+ imageUri);
                int W = loadedImage.getWidth();
                int H = loadedImage.getHeight();
                                
                // scale the image to the screen width, keeping its aspect ratio
                int windowW = WebCamsActivity.this.getWindowManager().getDefaultDisplay().getWidth();
                // Falls back to 100 px when the bitmap width is 0, which also avoids dividing by
                // zero. Otherwise height keeps the aspect ratio: a 640x480 image on a 1080-wide
                // display gives 1080*480/640 = 810.
                int h = 100;
                if (W != 0) {
                    h = (windowW * H / W);
                }
            
                ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
                layoutParams.width = windowW;
                layoutParams.height = h;
                iv.setLayoutParams(layoutParams);
				 Log.d(TAG, "onLoaded: LayoutParams h=" + h + ",w" + windowW);
				 // The image becomes visible only after a successful load, and both status views
				 // are hidden.
				 iv.setVisibility(View.VISIBLE);
                ((View) iv.getTag()).findViewById(R.id.loading).setVisibility(View.GONE);
                ((View) iv.getTag()).findViewById(R.id.textViewLoadFailed).setVisibility(View.GONE);
                iv.setImageBitmap(loadedImage) ;
				
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
				
			}
        	
        });
        

    }

    /**
     * Only a TextView tag receives the failure string in opaque red (0xffaa3333); the image is
     * cleared in every case.
     */
    public void onFailed(ImageView iv)
    {
        Object tag = iv.getTag();
        if (tag instanceof TextView) {
            TextView txtView = (TextView) tag;
            txtView.setText(getString(R.string.weather_web_cams_failed));
            txtView.setTextColor(0xffaa3333);
        }

        iv.setImageDrawable(null);
    }

    /**
     * With 3 lights, going back from 0 wraps to 2 and going forward from 2 wraps to 0. The old
     * light is switched off before the new one is switched on.
     */
    private void nextLight(boolean prev)
    {
        if (mLightCount <= 0) {
            return;
        }
        // Relies on the light bar holding exactly mLightCount children, one added per camera in
        // loadImages.
        ImageView iv = (ImageView) mGalleryLightBar.getChildAt(mCurrentLight);
        iv.setImageDrawable(mLightOff);
        if (prev) {
            if (mCurrentLight == 0) {
                mCurrentLight = mLightCount - 1;
            } else {
                mCurrentLight--;
            }

        } else {
            if (mCurrentLight == mLightCount - 1) {
                mCurrentLight = 0;
            } else {
                mCurrentLight++;
            }
        }
        ImageView nextImage = (ImageView) mGalleryLightBar
                .getChildAt(mCurrentLight);
        nextImage.setImageDrawable(mLightOn);

    }

    private void loadImages(Album album)
    {

        Resources res = this.getResources();
        // Both drawables are loaded before the loop because each new light needs one of them.
        mLightOff = res.getDrawable(R.drawable.ws_gallerylight_off);
        mLightOn = res.getDrawable(R.drawable.ws_gallerylight_on);

        mGalleryLightBar = (LinearLayout) this
                .findViewById(R.id.gallerylightbar);

        // Only the first light starts on, matching the flipper's initial child 0.
        mCurrentLight = 0;
        boolean first = true;
        for (Camera camera : album.getCameras()) {
            loadImage(camera);

            // Add image light
            ImageView imageView = new ImageView(this.getBaseContext());
            // The padding of 5 on the left and right spaces the lights apart.
            imageView.setPadding(5, 0, 5, 0);
            if (first) {
                imageView.setImageDrawable(mLightOn);
                first = false;

            } else {
                imageView.setImageDrawable(mLightOff);
            }
            mGalleryLightBar.addView(imageView);

        }

    }

    

    


    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }
    
    /**
     * When the activity is hosted in a HomeFragmentActivity, that parent is told first; default
     * back handling still runs afterwards.
     */
    public boolean onKeyDown(int keycCode, KeyEvent event) {
        if (keycCode == KeyEvent.KEYCODE_BACK) {
            if (getParent() instanceof HomeFragmentActivity) {
                HomeFragmentActivity frParent = (HomeFragmentActivity) getParent();
                frParent.onBackKeyDown();
            }

        }
        return super.onKeyDown(keycCode, event);
    }

    
    /**
     * Passes back to a LiveBarActivity parent when there is one, otherwise uses the default; a
     * parent of any other type makes the cast throw.
     */
    public void onBackPressed1() {
        LiveBarActivity parentActivity = (LiveBarActivity) getParent();
        if (parentActivity == null) {
            super.onBackPressed();
        }
        else {
            parentActivity.onBackPressed();
        }
    }
}

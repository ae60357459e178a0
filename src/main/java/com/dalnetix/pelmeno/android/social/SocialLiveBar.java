/*
 * Base for live-bar views that show a social account's profile and posts. It holds the parser,
 * profile, posts and likes flag as fields shared with subclasses. The constructor calls
 * initialize, which wires the minimize button, then the subclass's initHandlers. Account name,
 * display name and feed URL come from the bar's setting. Bind helpers put text and images into
 * views looked up by id, and sendText shares text through ACTION_SEND, optionally aimed at one
 * installed app. Before destruction the parser, if any, is detached.
 */
package com.dalnetix.pelmeno.android.social;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.settings.app.HomeTile;
import com.dalnetix.pelmeno.android.LiveBar;
import com.dalnetix.pelmeno.android.LiveBarActivity;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting_SocialViewControllerInterface;

import java.util.List;

public abstract class SocialLiveBar extends LiveBar
{
    protected static final String TAG = "SocialLiveBar";

    protected SocialNetworkParser parser;
    protected SocialProfile     socialProfile;
    protected List<SocialPost>  socialPosts;
    /**
     * This is a Boolean object defaulting to false, so it is never null unless a subclass assigns
     * null.
     */
    protected Boolean           showLikes = false;
    private static final int    MAX_ITERATIONS = 7;
    private static final int    MAX_POSTS = 25;
    /**
     * senderExists, sendText and chooser all use this MIME type, so they consider the same set of
     * share targets.
     */
    private static final String TEXT_TYPE = "text/*";
    protected boolean           mFirstTime;
    
    public SocialLiveBar(Context context, LiveBarSetting setting,
            int resource, HomeTile homeTile)
    {
        super(context, setting, resource, homeTile);
        
        // Both calls run inside the superclass constructor. Subclass overrides therefore execute
        // before the subclass's own field initializers.
        initialize();
        initHandlers();
    }

    /**
     * Builds a text ACTION_SEND intent whose subject is the application label. With a package name
     * the intent is aimed at the first matching activity. With no name, or no match, it is left
     * for Android to resolve.
     */
    protected void sendText(String message, String packagename)
    {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType(TEXT_TYPE);
        
        if (message != null)
        {
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        }

        ApplicationInfo ai = MainApp.getContext().getApplicationInfo();
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, ai.loadLabel(MainApp.getContext().getPackageManager()).toString());

        if (packagename != null)
        {
            chooser(sharingIntent, packagename);
        }
        
        // The intent is started directly from this bar's context, without a chooser dialog.
        context.startActivity(sharingIntent);
    }

    /**
     * Returns true when any activity accepting a text ACTION_SEND has a class name starting with
     * packagename. The activity class name is tested, not the package name. For example, the
     * prefix "com.example" matches "com.example.share.ShareActivity".
     */
    protected boolean senderExists(String packagename)
    {
        boolean retval = false;
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType(TEXT_TYPE);

        PackageManager pkgmgr = context.getPackageManager();
        List<ResolveInfo> lract = pkgmgr.queryIntentActivities(
                sharingIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : lract)
        {
            Log.d(TAG, "activityInfo:" + ri.activityInfo.packageName + ":" + ri.activityInfo.name);

            if (ri.activityInfo.name.startsWith(packagename))
            {
                retval = true;
                break;
            }
        }
        return retval;
    }

    /**
     * Uses the same class-name prefix test as senderExists. On the first match, setClassName
     * targets that activity explicitly; with no match the intent is left unchanged.
     */
    private void chooser(Intent intent, String packagename)
    {
        PackageManager pkgmgr = context.getPackageManager();
        List<ResolveInfo> lract = pkgmgr.queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : lract)
        {
            Log.d(TAG, "activityInfo:" + ri.activityInfo.packageName + ":" + ri.activityInfo.name);

            if (ri.activityInfo.name.startsWith(packagename))
            {
                intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                break;
            }
        }
    }

    /**
     * These getters cast the setting, so it must implement
     * LiveBarSetting_SocialViewControllerInterface or a ClassCastException is thrown.
     */
    public String getAccountName()
    {
        return (((LiveBarSetting_SocialViewControllerInterface) liveBarSetting).getAccount());
    }

    public String getAccountDisplayName()
    {
        return (((LiveBarSetting_SocialViewControllerInterface) liveBarSetting).getAccountDisplayName());
    }

    public String getFeedURL()
    {
        return (((LiveBarSetting_SocialViewControllerInterface) liveBarSetting).getUrl());
    }

    /**
     * Does nothing when the bar has no view or the id is not found. Otherwise it sets the text and
     * makes the view visible.
     */
    protected void bindTextView(int layoutItem, String text)
    {
        if (view != null)
        {
            TextView socialTv = (TextView) view.findViewById(layoutItem);
            if (socialTv != null)
            {
                socialTv.setText(text);
                socialTv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Requires layoutItem to exist in the bar's view. textSize is given in scale-independent
     * pixels.
     */
    protected void bindTextView(int layoutItem, String text, float textSize)
    {
        if (view != null)
        {
            TextView socialTv = (TextView) view.findViewById(layoutItem);
            socialTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            socialTv.setText(text);
            socialTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * bold applies the default bold typeface. Null text hides the view instead of clearing it, so
     * an absent optional field takes no space.
     */
    protected void bindTextView(View layout, int layoutItem, String text, boolean bold)
    {
        if (layout != null)
        {
            TextView socialTv = (TextView) layout.findViewById(layoutItem);
            if (socialTv != null)
            {
                if (bold)
                {
                    socialTv.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
                }
                
                if (text != null)
                {
                    socialTv.setText(text);
                    socialTv.setVisibility(View.VISIBLE);
                }
                else
                {
                    socialTv.setVisibility(View.GONE);
                }
            }
        }
    }
    
    protected void bindTextView(View layout, int layoutItem, String text)
    {
        bindTextView(layout, layoutItem, text, false);
    }

    /**
     * Alternate method for setting an image into an imageview; accepts drawable object.
     */   
    protected void bindImageView(int layoutItem, Drawable image)
    {
        bindImageView(view, layoutItem, image);
    }

    /**
     * A null drawable hides the ImageView. A non-null one is stretched to the view's bounds with
     * FIT_XY and shown.
     */
    protected void bindImageView(View layout, int layoutItem, Drawable image)
    {
        if (layout != null)
        {
            ImageView imageView = (ImageView) layout.findViewById(layoutItem);

            if (image != null)
            {
                imageView.setImageDrawable(image);
                imageView.setScaleType(ScaleType.FIT_XY);
                imageView.setVisibility(View.VISIBLE);
            }
            else
            {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    protected void bindImageView(int layoutItem, int resourceId)
    {
        bindImageView(view, layoutItem, resourceId);
    }
    
    /**
     * Requires layoutItem to exist in layout. The resource image is always shown, stretched with
     * FIT_XY.
     */
    protected void bindImageView(View layout, int layoutItem, int resourceId)
    {
        if (layout != null)
        {
            ImageView socialImage = (ImageView) layout.findViewById(layoutItem);
            socialImage.setImageResource(resourceId);
            socialImage.setScaleType(ScaleType.FIT_XY);
            socialImage.setVisibility(View.VISIBLE);
        }
    }
    
    
    /**
     * Get the URL for an image that should be displayed if the item's normal image is null.
     */
    public abstract String obtainAlternateImageUrl();

    protected abstract void initHandlers();
    protected abstract void bindProfileSpec();
    
    /**
     * Sets mFirstTime and wires the minimize button if the layout has one. The click handler casts
     * the context to LiveBarActivity, so the bar must be hosted by that activity.
     */
    protected void initialize()
    {
        mFirstTime = true;

    	ImageButton minimizeButton = (ImageButton) findViewById(R.id.minimizeButton);

    	// Initialize the minimize button
    	if (minimizeButton != null)
        {
            minimizeButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View arg0)
                {
                    ((LiveBarActivity)getContext()).doMinimize();
                }
            });
    	}
    }
    
    @Override
    public void prepareForOnDestroy()
    {
        // Only a bar that reads its feed itself has a parser; the tabbed bars' fragments read theirs.
        if (parser != null) {
            parser.detach();
        }
        super.prepareForOnDestroy();
    }
}

/*
 * Activity that shows a Facebook home feed as a list of posts, using both the older Facebook
 * object from FacebookController and the newer Session API. On create, if the older session is
 * invalid, it shows a login button and hides the list; otherwise bindPosts downloads the home feed
 * on a background thread and binds the parsed SocialPost list on the UI thread. Separately,
 * updateUI checks the active Session and fetched user, hides sign-in views, and either fires a
 * Graph request for the user's home feed or records READ_STREAM as pendingAction. pendingAction
 * survives recreation through the saved state bundle and is replayed when the session token is
 * updated.
 */
package com.dalnetix.pelmeno.android.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvivio.rtp.livepasslibrary.R;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.android.Facebook;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.dalnetix.pelmeno.android.MainApp;
import com.dalnetix.pelmeno.android.URLConnector;
import com.dalnetix.pelmeno.android.facebook.FacebookController;
import com.dalnetix.pelmeno.android.util.AsyncImageLoader;
import com.dalnetix.pelmeno.android.util.AsyncImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FacebookMyFeedActivity extends Activity
{
    /**
     * Request code that onActivityResult requires, together with a matching result code, before it
     * rebinds the posts.
     */
    public static final int SOCIAL_ACTIVITY_LOGIN = 3;
    protected static final String TAG = "FacebookMyFeedActivity";
    private static final String SPACE = " ";
    private final int FB_AUTHORIZE_ACTIVITY_CODE = -1;
    /**
     * Sent unchanged to SocialDetailViewActivity as the "ShowLikes" extra.
     */
    protected Boolean showLikes = true;

    /**
     * Replaced by bindPosts: set to an empty list first, then reassigned on the background thread
     * and read on the UI thread.
     */
    protected List<SocialPost> socialPosts;

    /**
     * Set to this in onCreate; used for toasts, inflating rows and building intents.
     */
    Activity context;

    /**
     * Permission list passed in the new-permissions request made by performPublish.
     */
    private static final List<String> PERMISSIONS = Arrays.asList( "read_stream" );
    /**
     * Ensures the list header is added only on the first bind, even if bindPosts runs more than
     * once.
     */
    private boolean mFirstTime = true;
    /**
     * Filled by the login button's user-info callback; updateUI does nothing until it is non-null.
     */
    private GraphUser user;

    private UiLifecycleHelper uiHelper;
    /**
     * Bundle key under which onSaveInstanceState stores pendingAction's name and onCreate reads it
     * back.
     */
    private final String PENDING_ACTION_BUNDLE_KEY = "com.facebook.samples.hellofacebook:PendingAction";
    /**
     * Work deferred until permissions arrive; handlePendingAction resets it to NONE before acting.
     */
    private PendingAction pendingAction = PendingAction.NONE;

    /**
     * Only READ_STREAM leads to work in handlePendingAction; POST_PHOTO is just logged.
     */
    private enum PendingAction
    {
        NONE, POST_PHOTO, READ_STREAM
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        context = this;
        setContentView( R.layout.ft_sociallivebar_max );
        // valueOf needs the name that onSaveInstanceState always writes; a restored bundle without
        // that key would make it throw.
        if( savedInstanceState != null )
        {
            String name = savedInstanceState.getString( PENDING_ACTION_BUNDLE_KEY );
            pendingAction = PendingAction.valueOf( name );
        }
        // callback is a field initializer, so it already exists here; the helper is then fed each
        // lifecycle event below so the Facebook session tracks this activity.
        uiHelper = new UiLifecycleHelper( this, callback );
        uiHelper.onCreate( savedInstanceState );
        initialize( );
    }

    /**
     * Picks a path using the older Facebook object's session: when it is invalid, the sign-in
     * views are shown and the list is hidden until login; when it is valid, the feed is loaded at
     * once.
     */
    private void initialize( )
    {
        FacebookController fbControl = FacebookController.getInstance( );

        if( !fbControl.getFacebook( ).isSessionValid( ) )
        {
            findViewById( R.id.socialSigninMessageTxt ).setVisibility( View.VISIBLE );

            LoginButton loginButton = (LoginButton) findViewById( R.id.settingsFbButton );
            // Once login fetches the user, storing it lets updateUI pass its user check and hide
            // the sign-in views.
            loginButton.setUserInfoChangedCallback( new LoginButton.UserInfoChangedCallback( )
            {

                @Override
                public void onUserInfoFetched( GraphUser user )
                {
                    Log.d( TAG, "FacebookSDK onUserInfoFetched" );
                    FacebookMyFeedActivity.this.user = user;
                    updateUI( );
                }


            } );

            findViewById( R.id.settingsFb ).setVisibility( View.VISIBLE );
            ListView lv = (ListView) findViewById( R.id.social_posts_listview );
            if( lv != null )
                lv.setVisibility( View.GONE );
        }
        else
        {
            bindPosts( );
        }
    }

    private void displayUserMessage( String msg )
    {
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText( context, msg, duration );
        toast.show( );
    }

    /**
     * updateUI runs on every resume, so the signed-in toast appears each time the activity returns
     * while a user and open session exist.
     */
    @Override
    protected void onResume( )
    {
        super.onResume( );
        Log.d( TAG, "onResume()" );
        uiHelper.onResume( );
        updateUI( );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        Log.d( TAG, "Social detail onActivityResult " + requestCode + " " + resultCode );
        // The result code is compared with a resource id; only when it and the request code both
        // match are the sign-in views hidden and the posts bound.
        if( resultCode == R.id.ResultCodeTwitterLoginSuccessful )
        {
            if( requestCode == SOCIAL_ACTIVITY_LOGIN )
            {
                findViewById( R.id.settingsTwitter ).setVisibility( View.GONE );
                findViewById( R.id.socialSigninMessageTxt ).setVisibility( View.GONE );

                bindPosts( );
            }
        }

        // Forwarded for every result so the helper can finish Facebook login flows started from
        // this activity.
        uiHelper.onActivityResult( requestCode, resultCode, data );
        super.onActivityResult( requestCode, resultCode, data );


    }

    /**
     * Reads the home feed with the older object's access token. The download and parse run on a
     * new thread because network access must stay off the main thread; the adapter is bound via
     * runOnUiThread afterwards.
     */
    public void bindPosts( )
    {

        FacebookController fbControl = FacebookController.getInstance( );
        // The empty list set here is what stays bound if the download or parse throws below.
        socialPosts = new ArrayList<SocialPost>( );
        Facebook fb = fbControl.getFacebook( );
        Log.d( "FacebookMyFeedActivity", "accessToken set:" + (fb.getAccessToken( ) != null) );
        Log.d( "FacebookMyFeedActivity", "appId:" + fb.getAppId( ) );
        String url = "https://graph.facebook.com/me/home?access_token=" + fb.getAccessToken( );

        FacebookParser fbparser = new FacebookParser( context, url + "/posts" );
        // The feed is read off the main thread, then the list is bound on it.
        new Thread( )
        {
            @Override
            public void run( )
            {
                try
                {
                    // On IOException or NullPointerException the assignment is skipped, so the UI
                    // step still runs and binds the empty list from above.
                    String data = URLConnector.convertInputStreamToString( URLConnector.getInputStream( getBaseContext( ), url ) );
                    socialPosts = fbparser.getPosts( data );
                }
                catch( IOException e )
                {
                    e.printStackTrace( );
                    Log.e( TAG, "IOException", e );
                }
                catch( NullPointerException e )
                {
                    Log.e( TAG, "NullPointerException", e );
                }

                // Views may only be touched on the main thread, so list setup is posted back to
                // it.
                runOnUiThread( new Runnable( )
                {
                    @Override
                    public void run( )
                    {
                    ListView lv = (ListView) findViewById( R.id.social_posts_listview );
                    lv.setVisibility( View.VISIBLE );

                    if( mFirstTime )
                    {
                        LayoutInflater inflater = LayoutInflater.from( FacebookMyFeedActivity.this );
                        LinearLayout ll = (LinearLayout) inflater.inflate( R.layout.ft_facebook_header, null );
                        // Added before setAdapter, which older ListView versions require; the
                        // header occupies position 0, shifting the posts down by one.
                        lv.addHeaderView( ll );
                        mFirstTime = false;
                    }

                    // A null result from getPosts leaves the list without an adapter, though the
                    // click listener is still set.
                    if( socialPosts != null )
                    {
                        lv.setAdapter( new ArrayAdapter<SocialPost>( FacebookMyFeedActivity.this, R.layout.ft_facebook_list_item, socialPosts )
                        {
                            @Override
                            public View getView( int position, View convertView, ViewGroup parent )
                            {
                                View view;

                                // A recycled row is reused; otherwise the row is inflated from
                                // scratch.
                                if( convertView == null )
                                {
                                    LayoutInflater inflater = LayoutInflater.from( context );
                                    view = inflater.inflate( R.layout.ft_facebook_list_item, null );
                                }
                                else
                                    view = convertView;

                                SocialPost data = getItem( position );
                                // The tag links the row to its post, both for the click handler
                                // and for checking late image callbacks.
                                view.setTag( data );

                                bindTextView( view, R.id.account_name, data.getAccountDisplayName( ), true );
                                String postText = data.postText;
                                // Shorten long posts at the last word boundary
                                if( postText.length( ) > 300 )
                                {
                                    postText = postText.substring( 0, 300 );
                                    int spaceIndex = postText.lastIndexOf( " " );
                                    if( spaceIndex < 0 )
                                        spaceIndex = postText.length( );
                                    postText = postText.substring( 0, spaceIndex ) + getContext( ).getString( R.string.ellipsis );
                                }

                                if( data.accountImageUrl != null )
                                {
                                    final View profileView = view;
                                    MainApp.context.getAsyncImageLoader( ).loadDrawable( data.accountImageUrl, AsyncImageView.ImageSize.ORIGINAL,
                                            new AsyncImageLoader.ImageCallback( )
                                            {
                                                @Override
                                                public void imageLoaded( Drawable imageDrawable, String imageUrl )
                                                {
                                                    // Images load asynchronously; if the row was
                                                    // recycled for another post meanwhile, its tag
                                                    // differs and the stale image is dropped.
                                                    if( profileView.getTag( ) == data )
                                                        bindImageView( profileView, R.id.social_image_profile, imageDrawable );
                                                }
                                            } );
                                }
                                else 
                                    bindImageView( view, R.id.social_image_profile, null );

                                bindTextView( view, R.id.social_post_text, postText, false );
                                bindTextView( view, R.id.social_post_timestamp, data.postTime, false );
                                // Zero or negative likes set an empty string, so a recycled row
                                // does not keep the previous post's count.
                                if( data.likes > 0 )
                                {
                                    bindTextView( view, R.id.social_post_likes, getContext( ).getString( R.string.social_likes ) + ": "
                                            + Integer.toString( data.likes ), false );
                                }
                                else
                                    bindTextView( view, R.id.social_post_likes, "", false );

                                // Name and caption are set on every bind, so recycled rows do not
                                // show old text.
                                bindTextView( view, R.id.social_post_name, data.name );
                                bindTextView( view, R.id.social_post_caption, data.caption );

                                if( data.imageUrl != null )
                                {
                                    final View pictureView = view;
                                    MainApp.context.getAsyncImageLoader( ).loadDrawable( data.imageUrl, AsyncImageView.ImageSize.ORIGINAL,
                                            new AsyncImageLoader.ImageCallback( )
                                            {
                                                @Override
                                                public void imageLoaded( Drawable imageDrawable, String imageUrl )
                                                {
                                                    // Same recycled-row check as the profile image, for
                                                    // the post's picture.
                                                    if( pictureView.getTag( ) == data )
                                                        bindImageView( pictureView, R.id.social_picture, imageDrawable );
                                                }
                                            } );
                                }
                                else 
                                   bindImageView( view, R.id.social_picture, null );
                        

                                return view;
                            }
                        } );
         
                    }

                    lv.setOnItemClickListener( new AdapterView.OnItemClickListener( )
                    {
                        @Override
                        public void onItemClick( AdapterView<?> parent, final View view, int position, long id )
                        {
                            // The post comes from the clicked row's tag rather than the position,
                            // which the header would offset by one.
                            Intent detailPost = new Intent( context, SocialDetailViewActivity.class );
                            SocialPost sp = (SocialPost) view.getTag( );
                            detailPost.putExtra( "SocialPost", sp );
                            detailPost.putExtra( "ShowLikes", showLikes );
                            startActivity( detailPost );
                        }
                    } );
                    }
                } );
            }
        }.start( );
    }

    /**
     * Overloads without a View search the activity layout; those taking a View search inside a
     * list row.
     */
    protected void bindTextView( int id, String text )
    {
        TextView tView = (TextView) findViewById( id );
        tView.setText( text );
    }

    /**
     * textSize is in scaled pixels (sp).
     */
    protected void bindTextView( int id, String text, float textSize )
    {
        TextView tView = (TextView) findViewById( id );
        tView.setTextSize( TypedValue.COMPLEX_UNIT_SP, textSize );
        tView.setText( text );
    }

    protected void bindTextView( View v, int id, String text, boolean fontBold )
    {
        TextView tView = (TextView) v.findViewById( id );
        if( fontBold )
            tView.setTypeface( Typeface.DEFAULT_BOLD, Typeface.BOLD );
        tView.setText( text );
    }

    protected void bindTextView( View v, int id, String text )
    {
        TextView tView = (TextView) v.findViewById( id );
        tView.setText( text );
    }


    protected void bindImageView( int id, Drawable pic )
    {
        ImageView iView = (ImageView) findViewById( id );
        iView.setImageDrawable( pic );
        iView.setScaleType( ImageView.ScaleType.FIT_XY );
    }

    /**
     * A null drawable clears the image, which resets recycled rows with no picture.
     */
    protected void bindImageView( View v, int id, Drawable pic )
    {
        ImageView iView = (ImageView) v.findViewById( id );
        iView.setImageDrawable( pic );
        iView.setScaleType( ImageView.ScaleType.FIT_XY );
    }

    protected void bindImageView( int id, int resId )
    {
        ImageView iView = (ImageView) findViewById( id );
        iView.setImageResource( resId );
        iView.setScaleType( ImageView.ScaleType.FIT_XY );
    }

    protected void bindImageView( View v, int id, int resId )
    {
        ImageView iView = (ImageView) v.findViewById( id );
        iView.setImageResource( resId );
        iView.setScaleType( ImageView.ScaleType.FIT_XY );
    }

    /**
     * Acts only when the active Session is open and a user has been fetched; hides sign-in views,
     * then loads the user's home feed if read_stream was granted, otherwise marks READ_STREAM
     * pending so it can run after the token is updated.
     */
    private void updateUI( )
    {
        Session session = Session.getActiveSession( );
        boolean enableButtons = (session != null && session.isOpened( ));
        Log.d( TAG, "FacebookSDK updateUI, enableButtons = " + enableButtons );

        if( enableButtons && user != null )
        {
            displayUserMessage( context.getString( R.string.social_signed_in ) );
            findViewById( R.id.settingsFb ).setVisibility( View.GONE );
            findViewById( R.id.socialSigninMessageTxt ).setVisibility( View.GONE );

            if( hasReadStreamPermission( ) )
            {
                Log.d( TAG, "Within Read Permission" );

                // The request runs asynchronously; a successful result is only logged, and an
                // error is shown in an alert dialog.
                Request request = new Request( Session.getActiveSession( ), user.getUsername( ) + "/home", null, HttpMethod.GET, new Request.Callback( )
                {
                    @Override
                    public void onCompleted( Response response )
                    {
                        Log.d( TAG, response.toString( ) );

                        if( response.getError( ) == null )
                        {
                            GraphObject result = response.getGraphObject( );
                            Log.d( TAG, "FacebookSDK get my feed succussful: " + result );
                        }
                        else
                        {
                            String title = "Error";
                            String alertMessage = response.getError( ).getErrorMessage( );
                            new AlertDialog.Builder( FacebookMyFeedActivity.this ).setTitle( title ).setMessage( alertMessage )
                                    .setPositiveButton( R.string.ok, null ).show( );
                        }
                    }
                } );

                request.executeAsync( );
            }
            else
            {
                Log.d( TAG, "No Read Permission" );
                pendingAction = PendingAction.READ_STREAM;
            }
        }

    }

    /**
     * If an action is pending and the change came from a cancel or refused authorization, the
     * pending action is dropped and a dialog is shown. A token update instead replays the pending
     * action. Either way the UI is refreshed afterwards.
     */
    private void onSessionStateChange( Session session, SessionState state, final Exception exception )
    {
        if( pendingAction != PendingAction.NONE
                && (exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException) )
        {
            new AlertDialog.Builder( this ).setTitle( "Cancel" ).setMessage( "Permission not granted" ).setPositiveButton( "Ok", null ).show( );
            pendingAction = PendingAction.NONE;
        }
        else if( state == SessionState.OPENED_TOKEN_UPDATED )
        {
            Log.d( TAG, "FacebookSDK handle pending event" );
            handlePendingAction( );
        }
        updateUI( );
    }

    @Override
    public void onDestroy( )
    {
        super.onDestroy( );
        uiHelper.onDestroy( );
    }

    @Override
    public void onPause( )
    {
        super.onPause( );
        uiHelper.onPause( );
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );
        uiHelper.onSaveInstanceState( outState );

        // Saved by name so onCreate can rebuild the enum with valueOf.
        outState.putString( PENDING_ACTION_BUNDLE_KEY, pendingAction.name( ) );
    }

    private boolean hasReadStreamPermission( )
    {
        Session session = Session.getActiveSession( );
        // True only with an active session whose permission list includes read_stream.
        return session != null && session.getPermissions( ).contains( "read_stream" );
    }

    private void handlePendingAction( )
    {
        // Cleared before dispatch so that READ_STREAM, which calls updateUI, can set it again if
        // permission is still missing.
        PendingAction previouslyPendingAction = pendingAction;
        // These actions may re-set pendingAction if they are still pending, but we assume they
        // will succeed.
        pendingAction = PendingAction.NONE;

        switch( previouslyPendingAction )
        {
            case POST_PHOTO:
                Log.e( TAG, "Unsupport action currently" );
                break;
            case READ_STREAM:
                updateUI( );
                break;
            default:
                break;
        }
    }

    /**
     * With no active session nothing happens; otherwise the action runs now if read_stream is
     * granted, or a permission request is made and the action waits in pendingAction for the
     * session callback.
     */
    private void performPublish( PendingAction action )
    {
        Session session = Session.getActiveSession( );
        if( session != null )
        {
            pendingAction = action;
            if( hasReadStreamPermission( ) )
            {
                // We can do the action right away.
                handlePendingAction( );
                return;
            }
            else
            {
                // We need to get new permissions, then complete the action when we get called back.
                session.requestNewPublishPermissions( new Session.NewPermissionsRequest( this, PERMISSIONS ) );
                return;
            }
        }

    }

    /**
     * Session status listener given to UiLifecycleHelper; it forwards to onSessionStateChange
     * first, then logs the state.
     */
    private Session.StatusCallback callback = new Session.StatusCallback( )
    {
        @Override
        public void call( Session session, SessionState state, Exception exception )
        {
            onSessionStateChange( session, state, exception );
            if( exception != null )
            {
                Log.e( "FacebookCallback", exception.getLocalizedMessage( ) );
            }
            Log.d( "FacebookCallback", "FacebookSDK State = " + state );
            Log.d( "FacebookCallback", "FacebookSDK Session = isClosed:" + session.isClosed( ) + ", isOpened:" + session.isOpened( ) );
        }
    };
}

/*
 * Shows one gallery photo at full size and lets the user save or delete it, send it by email
 * through a share intent, or share it on Facebook or Twitter. The fragment arguments supply the
 * photo and a flag that turns the save button into a delete button. The external storage state
 * read in onActivityCreated decides whether save and email do their work or only show a toast. The
 * image loader callback both fills the image view and enables the social buttons, so sharing reads
 * the bitmap already on screen. Twitter login runs in an embedded web view and ends in a tweet
 * dialog, while Facebook session changes flow through the lifecycle helper and the pendingAction
 * field.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.pelvivio.rtp.livepasslibrary.settings.FBLoginButton;
import com.pelvivio.rtp.livepasslibrary.settings.FacebookController;
import com.pelvivio.rtp.livepasslibrary.views.TweetDialog;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.dalnetix.pelmeno.android.photogallery.IPhotoUrl;
import com.dalnetix.pelmeno.android.photogallery.PhotoGalleryLiveBar;
import com.dalnetix.pelmeno.android.twitter.TwitterController;
import com.dalnetix.pelmeno.android.twitter.TwitterDelegate;
import com.dalnetix.pelmeno.android.twitter.TwitterWebViewClient;
import com.dalnetix.pelmeno.android.util.AsyncImageLoader;
import com.dalnetix.pelmeno.android.util.AsyncImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.auth.RequestToken;

public class ShowPhotoFragment extends ActionBarFragment implements TwitterDelegate {

  /**
   * Bundle key under which savePhoto hands the written file's Uri to the handler that sendPhoto
   * passes in.
   */
  private static final String SAVE_PHOTO_URI_KEY = "SAVE_PHOTO_URI_KEY";
  /**
   * MIME type set on the send intent; it matches the JPEG encoding savePhoto uses for the file it
   * attaches.
   */
  private static final String IMAGE_TYPE = "image/jpeg";
  private static final String TAG = "ShowPhotoFragment";
  /**
   * Read from the "IPhotoUrl" argument in onActivityCreated; every action reads it, so the
   * fragment must be created with that argument.
   */
  IPhotoUrl _photo;
  /**
   * When true, the save button shows a trash can and deletes the photo after confirmation instead
   * of saving it.
   */
  private boolean _isDisplayingMyPhotos;

  /**
   * Both flags are set by checkMediaState; only the writeable flag is read, to choose the save and
   * email listeners.
   */
  boolean mExternalStorageAvailable = false;
  boolean mExternalStorageWriteable = false;
  private WebView oauthWebview;
  /**
   * One progress dialog shared by Twitter login, tweet posting and the web view client; its
   * message is rewritten before each show.
   */
  ProgressDialog mSpinner;
  /**
   * Kept so an open tweet dialog can be dismissed when a new one opens or when the photo post
   * result arrives.
   */
  private TweetDialog tweetDialog;
  private UiLifecycleHelper uiHelper;
  /**
   * Records that the user asked to post to Facebook before being logged in; updateFacebookStatus,
   * onSessionStateChange and handlePendingAction read it and reset it to NONE.
   */
  private FacebookController.PendingAction pendingAction = FacebookController.PendingAction.NONE;
  private FBLoginButton fbButton;
  String source;

  /**
   * In my-photos mode the click asks for confirmation before deleting; otherwise it saves with no
   * handler, so the result shows as a toast.
   */
  private View.OnClickListener onSaveButtonClick = new View.OnClickListener() {
    public void onClick(View v) {
      if (_isDisplayingMyPhotos) {
        new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.confirm_delete_photo)).setCancelable(true)
            .setNegativeButton(getString(R.string.cancel), null).setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                deletePhoto(_photo);
              }
            }).show();
      } else {
        savePhoto(_photo, false);
      }
    }
  };
  /**
   * Email first writes a copy of the photo to storage and only then builds the send intent; see
   * sendPhoto.
   */
  private View.OnClickListener onEmailButtonClick = new View.OnClickListener() {
    public void onClick(View v) {
      sendPhoto(_photo);
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.photos_viewimage_layout, container, false);
  }

  @Override
  @SuppressLint("NewApi")
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Not cancelable, so it stays up until a Twitter callback hides it.
    mSpinner = new ProgressDialog(getActivity());
    mSpinner.setCancelable(false);
    mSpinner.setMessage("Sharing photo...");

    Bundle bundle = this.getArguments();
    _photo = (IPhotoUrl) bundle.getSerializable("IPhotoUrl");
    _isDisplayingMyPhotos = bundle.getBoolean("isDisplayingMyPhotos");

    // Find out what the state is for our external storage and set the fields used in this fragment
    checkMediaState();

    ImageButton saveButton = (ImageButton) this.getView().findViewById(R.id.saveButton);
    if (_isDisplayingMyPhotos) {
      saveButton.setImageResource(R.drawable.photos_trashcan);
    }
    ImageButton emailButton = (ImageButton) this.getView().findViewById(R.id.emailButton);

    final ImageButton facebookButton = (ImageButton) this.getView().findViewById(R.id.facebookButton);
    facebookButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onFacebookButtonClick(v);
      }
    });
    // Both share buttons start disabled and are enabled only by the image loader callback, so
    // their handlers read the loaded photo rather than the loading placeholder.
    facebookButton.setEnabled(false);
    final ImageButton twitterButton = (ImageButton) this.getView().findViewById(R.id.twitterButton);
    twitterButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onTwitterButtonClick(v);
      }
    });
    twitterButton.setEnabled(false);
    oauthWebview = (WebView) this.getView().findViewById(R.id.oauthWebview);

    oauthWebview.requestFocus(View.FOCUS_DOWN);

    // Make sure the web view takes focus when touched so its fields accept input
    oauthWebview.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_UP:
          if (!v.hasFocus()) {
            v.requestFocus();
          }
          break;
        }

        // Returning false leaves the event to the web view's own handling; the listener only adds
        // the focus request.
        return false;
      }
    });

    // The web view neither stores passwords nor remembers form data typed into the login page.
    oauthWebview.getSettings().setSavePassword(false);
    oauthWebview.getSettings().setSaveFormData(false);

    // The client reports OAuth progress back to this fragment through the TwitterDelegate methods
    // and shares the fragment's spinner.
    TwitterWebViewClient client = new TwitterWebViewClient();

    client.setDelegate(this);
    client.setmSpinner(mSpinner);

    oauthWebview.setWebViewClient(client);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      oauthWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    // Save and email both write a file first, so without writable storage they only show the
    // no-SD-card toast; this also covers the delete action in my-photos mode.
    if (!mExternalStorageWriteable) {
      saveButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          Toast.makeText(getActivity(), getString(R.string.no_sd_card), Toast.LENGTH_LONG).show();
        }
      });
      emailButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          Toast.makeText(getActivity(), getString(R.string.no_sd_card), Toast.LENGTH_LONG).show();
        }
      });
    } else {
      saveButton.setOnClickListener(onSaveButtonClick);
      emailButton.setOnClickListener(onEmailButtonClick);
    }
    final ImageView iv = (ImageView) this.getView().findViewById(R.id.currentImage);
    iv.setImageResource(R.drawable.common_webcam_loading_background);
    Log.d(TAG, "ShowPhoto url = " + _photo.getNormalSizeSourceUrl());
    // Until this callback runs, the view keeps the loading placeholder and both share buttons stay
    // disabled.
    MainApp.getUniqueInstance().getAsyncImageLoader().loadDrawable(_photo.getNormalSizeSourceUrl(), AsyncImageView.ImageSize.NORMAL, new AsyncImageLoader.ImageCallback() {
      public void imageLoaded(Drawable imageDrawable, String imageUrl) {
        iv.setImageDrawable(imageDrawable);
        facebookButton.setEnabled(true);
        twitterButton.setEnabled(true);
      }
    });
    
    source = _photo.getNormalSizeSourceUrl();
    
    fbButton = (FBLoginButton) this.getView().findViewById(R.id.fbLoginButton);
    // SUPPRESS_SSO makes the Facebook login run in a web dialog instead of handing off to an
    // installed app.
    fbButton.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
    fbButton.setPublishPermissions(FacebookController.PERMISSIONS);
    // Once user info arrives, it is stored in the controller and updateFacebookStatus replays a
    // Facebook post that was waiting on login.
    fbButton.setUserInfoChangedCallback(new FBLoginButton.UserInfoChangedCallback() {
      public void onUserInfoFetched(GraphUser user) {
        Log.d(TAG, "FacebookSDK onUserInfoFetched: " + user);
        FacebookController.sharedInstance().setUser(user);
        updateFacebookStatus();
      }
      public void onUserInfoFetching() {
      }
    });
  }

  /**
   * When not logged in, offers a login prompt that remembers the request. When logged in, encodes
   * the displayed bitmap as PNG and opens the status update screen with the bytes under "photo"
   * and the title "Status Update".
   */
  public void onFacebookButtonClick(View v) {
    Log.d(TAG, "onFacebookButtonClick");
    if (!FacebookController.sharedInstance().hasFBLogginedIn()) {
    	   showAlert(getActivity(), getActivity().getString(R.string.social_signin_message));
    } else {
      final ImageView iv = (ImageView) this.getView().findViewById(R.id.currentImage);
    	
    	Bitmap bitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
    	ByteArrayOutputStream stream = new ByteArrayOutputStream();
    	// PNG is lossless, so the quality argument has no effect on the output bytes.
    	bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
    	byte[] bitmapByteArray = stream.toByteArray();
    	
    	
    	Log.d(TAG, "RTPMOB-652, get shared photo: " + bitmap);
    	
    	Bundle data = new Bundle();
    	
    	data.putString("title", "Status Update");
    	data.putByteArray("photo", bitmapByteArray);
    	
    	FacebookStatusUpdateFragment f = new FacebookStatusUpdateFragment();
    	f.setArguments(data);
 
    	// Navigation goes through the activity's current instance rather than through this
    	// fragment's own host reference.
    	HomeFragmentActivity am = HomeFragmentActivity.getCurrentInstance();
    	am.navigateTo(f, "FacebookStatusUpdateFragment");
    }
  }

  /**
   * When logged in, the tweet dialog opens at once. Otherwise login starts, and
   * twitterGetRequestToken followed by twitterLoginned carry the flow on to the same dialog.
   */
  public void onTwitterButtonClick(View v) {
    Log.d(TAG, "onTwitterButtonClick");
    if (TwitterController.sharedApp().isLogged()) {
      final ImageView iv = (ImageView) this.getView().findViewById(R.id.currentImage);
      Drawable image = iv.getDrawable();
      showTweetDialog(image);
    } else {
      mSpinner.setMessage("logging...");
      mSpinner.show();
      TwitterController.sharedApp().login(this);
    }
  }

  /**
   * Dismisses any dialog still showing before building a new one, so at most one tweet dialog is
   * open and tweetDialog always points to the latest.
   */
  private void showTweetDialog(Drawable image) {

    if (tweetDialog != null && tweetDialog.isShowing()) {
      tweetDialog.dismiss();
    }

    tweetDialog = new TweetDialog(getActivity());
    tweetDialog.setText("");
    tweetDialog.setLimitation(true);
    tweetDialog.setImage(image);
    tweetDialog.setTweetListener(new TweetDialog.TweetListener() {

      // Re-encodes the image as JPEG at quality 100 and streams the bytes to postPhoto under the
      // photo's file name; twitterPhoto later hides the spinner and closes this dialog.
      public void onSendClick(TweetDialog dialog, String text, final Drawable image) {
        mSpinner.setMessage("Sharing...");
        mSpinner.show();
        Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] imageInByte = stream.toByteArray();
        ByteArrayInputStream bis = new ByteArrayInputStream(imageInByte);
        TwitterController.sharedApp().postPhoto(_photo.getFileName(), bis, text, ShowPhotoFragment.this);
      }

      public void onCancelClick(TweetDialog dialog) {
      }
    });

    tweetDialog.show();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  /**
   * Maps the storage state to the two flags: MEDIA_MOUNTED sets both true, MEDIA_MOUNTED_READ_ONLY
   * makes storage available but not writeable, and any other state sets both false.
   */
  private void checkMediaState() {
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      // We can read and write the media
      mExternalStorageAvailable = mExternalStorageWriteable = true;
    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
      // We can only read the media
      mExternalStorageAvailable = true;
      mExternalStorageWriteable = false;
    } else {
      // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
      mExternalStorageAvailable = mExternalStorageWriteable = false;
    }
  }

  private void sendPhoto(IPhotoUrl photo) {
    sendPhoto(photo, null);
  }

  /**
   * Saves to the fixed email file, then handles the save result message. A Uri in the data starts
   * an ACTION_SEND intent with it as EXTRA_STREAM; the empty message sent on failure carries no
   * Uri and yields the error toast.
   */
  private void sendPhoto(IPhotoUrl photo, final String packagename) {
    savePhoto(photo, true, new Handler() {
      @Override
      public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        Uri photoUri = msg.getData().getParcelable(SAVE_PHOTO_URI_KEY);
        if (photoUri != null) {
          Intent picMessageIntent = new Intent(android.content.Intent.ACTION_SEND);
          picMessageIntent.setType(IMAGE_TYPE);
          picMessageIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
 
          // With a package prefix, chooser may pin the intent to one matching activity; without a
          // match, or with no prefix, the system resolves the intent.
          if (packagename != null) {
        	  chooser(picMessageIntent, packagename);
          }
          startActivity(picMessageIntent);
        } else {
          Toast.makeText(getActivity(), getString(R.string.error_email), Toast.LENGTH_LONG).show();
        }
      }
    });
  }
  
  /**
   * Lists the activities that can handle the send intent with MATCH_DEFAULT_ONLY and makes the
   * intent explicit for the first whose class name starts with the prefix. For example, the prefix
   * "x.mail" selects "x.mail.Compose". With no match, the intent is left unchanged.
   */
  private void chooser(Intent intent, String packagename) {
	  
	  List<ResolveInfo> resolveInfos = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	  
      for(ResolveInfo ri: resolveInfos) {

          Log.d(TAG, "activityInfo:" + ri.activityInfo.packageName + ":" + ri.activityInfo.name);


          if(ri.activityInfo.name.startsWith(packagename)) {

              intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);

              break;
          }

      }
  }

  /**
   * Photos go to the shared public Pictures directory, where media-scanned files become visible to
   * gallery apps.
   */
  private File getImageFileDirectory() {
    return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
  }

  private void savePhoto(IPhotoUrl photo, boolean forEmail) {
    savePhoto(photo, forEmail, null);
  }

  /**
   * Fetches the drawable again through the loader and writes it as JPEG at quality 100. Email
   * copies overwrite one fixed file name and are not scanned. Gallery saves get the next gallery
   * file name and a media scan. Success reports by toast or by a handler message carrying the file
   * Uri; failure reaches the report after the try block.
   */
  private void savePhoto(IPhotoUrl photo, final boolean forEmail, final Handler handler) {
    MainApp.getUniqueInstance().getAsyncImageLoader().loadDrawable(photo.getNormalSizeSourceUrl(), AsyncImageView.ImageSize.NORMAL, new AsyncImageLoader.ImageCallback() {
      public void imageLoaded(Drawable imageDrawable, String imageUrl) {
        OutputStream fOut = null;
        try {
          File file;
          if (forEmail) {
            file = new File(getImageFileDirectory(), "email_photo.jpg");
          } else {
            file = new File(getImageFileDirectory(), PhotoGalleryLiveBar.getNextPictureFileName());
          }
          fOut = new FileOutputStream(file);
          Bitmap b = ((BitmapDrawable) imageDrawable).getBitmap();
          // Returning here still closes fOut in the finally block.
          if (b == null)
            return;
          b.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
          // The getActivity check covers the callback arriving after the fragment has detached,
          // since the scan needs a context.
          if (!forEmail && getActivity() != null) {
            MediaScannerConnection.scanFile(getActivity(), new String[] { file.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {
              public void onScanCompleted(String path, Uri uri) {
                Log.i("ExternalStorage", "Scanned " + path + ":");
                Log.i("ExternalStorage", "-> uri=" + uri);
              }
            });
          }
          if (handler == null) {
            if (getActivity() != null)
              Toast.makeText(getActivity(), getString(R.string.image_saved), Toast.LENGTH_SHORT).show();
          } else {
            Message msg = handler.obtainMessage();
            Uri uri = Uri.fromFile(file);
            Bundle data = new Bundle();
            data.putParcelable(SAVE_PHOTO_URI_KEY, uri);
            msg.setData(data);
            handler.sendMessage(msg);
          }
          // Returning skips the failure report below; the finally block still closes the stream.
          return;

        } catch (FileNotFoundException e) {
          Log.e(TAG, "Save Photo", e);
        } catch (NullPointerException e) {
          Log.e(TAG, "Save Photo", e);
        } finally {
          if (fOut != null) {
            try {
              fOut.close();
            } catch (IOException e) {
              Log.e(TAG, "Save Photo", e);
            }
          }
        }
        // Only reached when saving failed
        if (handler == null) {
          if (getActivity() != null)
            Toast.makeText(getActivity(), getString(R.string.image_save_failed), Toast.LENGTH_SHORT).show();
        } else {
          // The empty message has no data bundle, so sendPhoto's handler finds no Uri and treats
          // it as a failure.
          handler.sendEmptyMessage(0);
        }
      }
    });
  }

  private void deletePhoto(IPhotoUrl photo) {
    try {
      URI uri = new URI(photo.getNormalSizeSourceUrl());
      File f = new File(uri);
      f.delete();
      getActivity().setResult(R.id.ResultCodeViewImageActivityImageDeleted);
    } catch (URISyntaxException e) {
      e.printStackTrace();
      Toast.makeText(getActivity(), getString(R.string.error_delete), Toast.LENGTH_LONG).show();
    } catch (Exception e) {
      e.printStackTrace();
      Toast.makeText(getActivity(), getString(R.string.error_delete), Toast.LENGTH_LONG).show();
    }
    getActivity().getSupportFragmentManager().popBackStack();
  }

  @Override
  public void twitterGetRequestToken(final RequestToken requestToken) {
    if (requestToken == null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          mSpinner.hide();
          TwitterController.sharedApp().showAlertDialog(getActivity(), "Twitter API Error",
            "Twitter API raised Exception, can't binding your account now.");
        }
      });
    } else {
      final String oauthUrl = requestToken.getAuthenticationURL();
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          oauthWebview.setVisibility(View.VISIBLE);
          oauthWebview.loadUrl(oauthUrl);
        }
      });
    }

  }

  @Override
  public void twitterLoginned(twitter4j.User user) {
    oauthWebview.setVisibility(View.GONE);
    mSpinner.hide();
    final ImageView iv = (ImageView) this.getView().findViewById(R.id.currentImage);
    Drawable image = iv.getDrawable();
    showTweetDialog(image);

  }

  @Override
  public void twitterLogout() {
    oauthWebview.setVisibility(View.GONE);
    mSpinner.hide();
  }

  @Override
  public void twitterTweet(TwitterException ex) {
  }

  @Override
  public void twitterHomeTimeline(ResponseList<Status> posts) {
  }

  @Override
  public void twitterRetweet(TwitterException ex) {

  }

  @Override
  public void twitterFavorite(TwitterException ex) {
  }

  @Override
  public void twitterPhoto(TwitterException ex) {
    if (ex == null) {
      showAlert("Twitter", "Sharing photo by twitter successful");
    } else {
      showAlert("Twitter", "Sharing photo by twitter failed. " + ex.getErrorMessage());
    }
    mSpinner.hide();
    if (tweetDialog != null && tweetDialog.isShowing()) {
      tweetDialog.dismiss();
    }

  }

  /**
   * Shows nothing when the fragment is detached, because the dialog needs the activity as its
   * context.
   */
  private void showAlert(String title, String message) {
    if (getActivity() != null) {
      new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, null).show();
    }
  }

  @Override
  public void twitterFindUser(User user, TwitterException ex) {
  }

  @Override
  public void twitterFollow(TwitterException ex) {
  }

  @Override
  public void twitterIsFollowing(Boolean isFollowing, TwitterException ex) {
  }

  @Override
  public Context twitterContext() {
    return null;
  }

  /**
   * The login choice marks POST_PHOTO as pending and clicks the hidden Facebook login button.
   * After login, the user info callback calls updateFacebookStatus, which clicks the Facebook
   * share button again.
   */
  private void showAlert(Context context, String message) {
    String login = getResources().getString(R.string.com_facebook_loginview_log_in_button);
    String cancel = getResources().getString(R.string.com_facebook_loginview_cancel_action);
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setMessage(message).setCancelable(true).setPositiveButton(login, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        pendingAction = FacebookController.PendingAction.POST_PHOTO;
        fbButton.performClick();
      }
    }).setNegativeButton(cancel, null);
    builder.create().show();
  }

  /**
   * Runs after user info arrives and on every resume. Once logged in with a post pending, it
   * clicks the Facebook button, which now takes the logged-in branch and opens the status update
   * screen, and then clears the pending action.
   */
  private void updateFacebookStatus() {
    if (FacebookController.sharedInstance().hasFBLogginedIn() && (pendingAction == FacebookController.PendingAction.POST_PHOTO)) {
      ImageButton facebookButton = (ImageButton) this.getView().findViewById(R.id.facebookButton);
      facebookButton.performClick();
      pendingAction = FacebookController.PendingAction.NONE;
    }
  }

  

  /**
   * A cancelled or refused authorization while an action is pending shows "Permission not granted"
   * and clears the action, but only while attached; a detached fragment keeps it pending. A token
   * update state runs the pending action instead.
   */
  private void onSessionStateChange(Session session, SessionState state, Exception exception) {
    if ((pendingAction != FacebookController.PendingAction.NONE)
        && (exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException)) {
      if (getActivity() != null) {
        new AlertDialog.Builder(getActivity()).setTitle("Cancelled").setMessage("Permission not granted").setPositiveButton("OK", null).show();
        pendingAction = FacebookController.PendingAction.NONE;
      }

    } else

    if (state == SessionState.OPENED_TOKEN_UPDATED) {
      handlePendingAction();
    }
  }

  /**
   * True only when an active session exists and its permission list contains "photo_upload".
   */
  private boolean hasUploadPhotoPermission() {

    Session session = Session.getActiveSession();
    return session != null && session.getPermissions().contains("photo_upload");
  }

  /**
   * Clears the field before acting, so the pending action is consumed exactly once even if another
   * session change arrives during it.
   */
  private void handlePendingAction() {
    FacebookController.PendingAction previouslyPendingAction = pendingAction;
    pendingAction = FacebookController.PendingAction.NONE;

    switch (previouslyPendingAction) {
    case POST_PHOTO:
      postPhotoByFacebook();
      break;
    default:
      break;
    }
  }

  /**
   * The helper is created here with the session callback, so Facebook session changes reach
   * onSessionStateChange; the other lifecycle methods forward to it in step.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    uiHelper = new UiLifecycleHelper(getActivity(), callback);
    uiHelper.onCreate(savedInstanceState);

    
  }

  @Override
  public void onResume() {
    super.onResume();
    uiHelper.onResume();

    // Registers this fragment with the parent activity for Facebook handling; onDestroy clears the
    // registration.
    getParentActivity().setFacebookFragment(this);
    updateFacebookStatus();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    uiHelper.onSaveInstanceState(outState);
  }

  /**
   * Forwarding the result lets the Facebook login activity's result update the session.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d(TAG, "public void onActivityResult(int requestCode, int resultCode, Intent data) {");
    uiHelper.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onPause() {
    super.onPause();
    uiHelper.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    uiHelper.onDestroy();

    getParentActivity().setFacebookFragment(null);
  }

  /**
   * Initialized at construction, before onCreate hands it to the helper; it forwards every state
   * change and then logs the session state.
   */
  private Session.StatusCallback callback = new Session.StatusCallback() {

    @Override
    public void call(Session session, SessionState state, Exception exception) {
      ShowPhotoFragment.this.onSessionStateChange(session, state, exception);
      if (exception != null) {
        Log.e("FacebookCallback", exception.getLocalizedMessage());
      }
      Log.d("FacebookCallback", "FacebookSDK State = " + state);
      Log.d("FacebookCallback", "FacebookSDK Session = " + "isClosed:" + session.isClosed() + ", isOpened:" + session.isOpened());
    }
  };
  
  private void postPhotoByFacebook() {
    Log.d(TAG, "RTPMOB-652 post photo by Facebook");
  }
}

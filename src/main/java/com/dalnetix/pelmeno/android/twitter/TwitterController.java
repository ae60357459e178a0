/*
 * Wraps twitter4j for an Android app as a lazily created singleton. Each public call cancels any
 * earlier task of the same kind and starts an AsyncTask that talks to Twitter off the main thread,
 * then reports through a TwitterDelegate callback. Sign-in takes two steps that share the twitter
 * and requestToken fields: login fetches a request token, and checkRequestToken later turns the
 * callback URI's verifier into an access token saved to private preferences. The other tasks each
 * build their own client from the stored token and secret, so they depend only on the preferences.
 * The preferences also hold the login flag, the user name and a FOLLOWED flag written by the
 * follow and friendship checks.
 */
package com.dalnetix.pelmeno.android.twitter;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;

import java.io.InputStream;

import twitter4j.Friendship;
import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;

public class TwitterController
{

   private static final String URL_TWITTER_AUTH = "auth_url";
   private static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
   private static final String URL_TWITTER_OAUTH_TOKEN = "oauth_token";
   private static final String LOGTAG = "TwitterController";

   /**
    * Preference key for the signed-in user's display name; it is written after the access token is
    * obtained and removed on logout.
    */
   public static final String PREF_KEY_TWITTER_USER = "twitter_username";
   private static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
   private static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
   /**
    * Boolean flag behind isLogged. It is set true once the access token is saved and set to false,
    * not removed, on logout.
    */
   private static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";

   /**
    * All three are read from string resources in init. Every task configures its client with the
    * key and secret, and checkRequestToken matches incoming URIs against the callback URL as a
    * prefix.
    */
   private String consumerKey, consumerSecret, callbackUrl = null;
   private static String PREFERENCE_NAME = "twitter_oauth";
   /**
    * Client and request token from the last LoginTask. RequestAccessTokenTask needs both, so
    * checkRequestToken only works after a login in the same process; logout clears the token.
    */
   private Twitter twitter;
   private RequestToken requestToken;
   private SharedPreferences mSharedPreferences;
   private ConnectionDetector cd;
   private AlertDialogManager alert = new AlertDialogManager();

   /**
    * Only one task of each kind is tracked, and starting a new one cancels the previous. A
    * cancelled AsyncTask skips onPostExecute, so the delegates of tasks that report from
    * onPostExecute get no callback.
    */
   private LoginTask loginTask;
   private RequestAccessTokenTask accessTokenTask;
   private TweetTask tweetTask;
   private RetweetTask retweetTask;
   private FavoriteTask favoriteTask;
   private HomeTimelineTask homeTimelineTask;
   private TweetPhotoTask photoTask;
   private UserIdTask userIdTask;
   private FollowTask followTask;
   private FriendShipTask friendTask;

   /**
    * Application from MainApp, used only for its application context (preferences, resources,
    * toasts); this field is unrelated to the static sharedApp() method.
    */
   private Application sharedApp = MainApp.getUniqueInstance();



   public String getCallbackUrl()
   {
      return callbackUrl;
   }

   /**
    * Returns the process-wide controller, creating it and running init on the first call. Get the
    * controller here rather than constructing it, because only init sets the preferences field.
    */
   public static TwitterController sharedApp()
   {
      if (mInstance == null)
      {
         synchronized (TwitterController.class)
         {
            mInstance = new TwitterController();
            mInstance.init();
         }
      }
      return mInstance;
   }

   /**
    * Opens the private twitter_oauth preferences file and loads the credentials; it must run
    * before any method that uses mSharedPreferences.
    */
   private void init()
   {
      mSharedPreferences = sharedApp.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
      cd = new ConnectionDetector(sharedApp.getApplicationContext());

      consumerKey = sharedApp.getApplicationContext().getString(R.string.twitterConsumerKey);
      consumerSecret = sharedApp.getApplicationContext().getString(R.string.twitterConsumerSecret);
      callbackUrl = sharedApp.getApplicationContext().getString(R.string.twitterCallbackUrl);

      if (consumerKey == null || consumerSecret == null || callbackUrl == null)
      {
         Log.e(LOGTAG, "TwitterControllerTwitter consumerKey, consumerSecret or callbackUrl is null");
      }
   }

   /**
    * Builds a fresh detector from the application context on each call and returns its answer.
    */
   public boolean isConnectingToInternet()
   {
      cd = new ConnectionDetector(sharedApp.getApplicationContext());
      return cd.isConnectingToInternet();
   }

   /**
    * Reads only the stored flag; it does not check the saved token with Twitter.
    */
   public boolean isLogged()
   {
      return mSharedPreferences.getBoolean(PREF_KEY_TWITTER_LOGIN, false);
   }

   public void showAlertDialog(Context context, String title, String message)
   {
      alert.showAlertDialog(context, title, message);
   }

   /**
    * First sign-in step. The task fetches a request token and hands it to the delegate; that token
    * carries the authentication URL the user must visit, and Twitter's redirect to the callback
    * URL is then handled by checkRequestToken.
    */
   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   public void login(TwitterDelegate delegate)
   {
      Log.d(LOGTAG, "TwitterController login");

      if (loginTask != null)
      {
         loginTask.cancel(true);
      }

      loginTask = new LoginTask(delegate);

      // On newer releases plain execute() runs tasks one at a time on a shared serial executor.
      // There the task goes to the thread pool so it does not queue behind other AsyncTasks; older
      // releases use execute().
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1)
      {
         loginTask.execute();
      }
      else
      {
         loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
   }

   /**
    * Second sign-in step, fed the redirect URI. A null URI, or one that does not start with the
    * callback URL, is ignored with no callback. A callback-prefixed URI carrying
    * oauth_verifier=abc starts the token exchange with verifier abc; one that contains "denied"
    * reports a logout to the delegate instead.
    */
   public void checkRequestToken(Uri uri, TwitterDelegate delegate)
   {
      if (uri != null && uri.toString().startsWith(callbackUrl))
      {
         // This is a plain substring test on the whole URI, so "denied" anywhere in it counts as a
         // refusal, not only as a parameter name.
         if (uri.toString().contains("denied"))
            delegate.twitterLogout();
         else
         {
            // oAuth verifier
            String verifier = uri.getQueryParameter(URL_TWITTER_OAUTH_VERIFIER);
            Log.d(LOGTAG, "TwitterController Current Get the token: " + requestToken);
            Log.d(LOGTAG, "TwitterControllerCurrent Get the token uri: " + uri);
            // Only logging. A null requestToken here makes RequestAccessTokenTask return null,
            // which reaches the delegate as a null user.
            if (requestToken != null)
            {
               Log.d(LOGTAG, "TwitterControllerCurrent Get the token getAuthorizationURL: "
                     + requestToken.getAuthorizationURL());
               Log.d(LOGTAG, "TwitterControllerCurrent Get the token getAuthenticationURL: "
                     + requestToken.getAuthenticationURL());
            }

            if (accessTokenTask != null)
            {
               accessTokenTask.cancel(true);
            }

            // Runs with plain execute(), so on newer releases it waits behind any other serially
            // executed task.
            accessTokenTask = new RequestAccessTokenTask(delegate);
            accessTokenTask.execute(verifier);
         }
      }
   }

   /**
    * Clears requestToken in every case. It changes preferences and calls the delegate only when
    * the login flag is set; otherwise it just shows a toast. The FOLLOWED flag is left as it was.
    */
   public void logout(TwitterDelegate delegate)
   {
      requestToken = null;
      if (isLogged())
      {
         Log.d(LOGTAG, "TwitterController logout");
         // Clear the shared preferences
         SharedPreferences.Editor e = mSharedPreferences.edit();
         // Token and secret are removed, so later tasks build their clients from the empty-string
         // defaults.
         e.remove(PREF_KEY_OAUTH_TOKEN);
         e.remove(PREF_KEY_OAUTH_SECRET);
         e.putBoolean(PREF_KEY_TWITTER_LOGIN, false);
         e.remove(PREF_KEY_TWITTER_USER);
         e.commit();

         if (delegate != null)
            delegate.twitterLogout();
      }
      else
         Toast.makeText(sharedApp.getApplicationContext(), "Already Logout from twitter", Toast.LENGTH_LONG).show();
   }

   /**
    * Posts msg as a status; twitterTweet receives null on success or the TwitterException.
    */
   public void tweet(String msg, TwitterDelegate delegate)
   {
      if (tweetTask != null)
      {
         tweetTask.cancel(true);
      }

      tweetTask = new TweetTask(delegate);
      tweetTask.execute(msg);
   }

   /**
    * Retweets the status with the given id and reports through twitterRetweet.
    */
   public void retweet(long tweetId, TwitterDelegate delegate)
   {
      if (retweetTask != null)
      {
         retweetTask.cancel(true);
      }

      retweetTask = new RetweetTask(delegate);
      retweetTask.execute(tweetId);
   }

   /**
    * Likes the status with the given id and reports through twitterFavorite.
    */
   public void favorite(long tweetId, TwitterDelegate delegate)
   {
      if (favoriteTask != null)
      {
         favoriteTask.cancel(true);
      }

      favoriteTask = new FavoriteTask(delegate);
      favoriteTask.execute(tweetId);
   }


   /**
    * Fetches the home timeline on the thread pool (version check as in login). The delegate gets
    * the list, or null when the request failed.
    */
   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   public void getHomeTimeline(TwitterDelegate delegate)
   {
      if (homeTimelineTask != null)
      {
         homeTimelineTask.cancel(true);
      }

      homeTimelineTask = new HomeTimelineTask(delegate);

      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1)
      {
         homeTimelineTask.execute();
      }
      else
      {
         homeTimelineTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
   }


   /**
    * Uploads an image with a status. The stream is handed to the task as it is, and nothing here
    * reads or closes it, so it must stay open until twitterPhoto is called.
    */
   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   public void postPhoto(String filename, InputStream image, String status, TwitterDelegate delegate)
   {
      if (photoTask != null)
      {
         photoTask.cancel(true);
      }

      photoTask = new TweetPhotoTask(delegate);
      // The inputs go through fields rather than execute() arguments because the task takes no
      // parameters. They must be set before the task starts.
      photoTask.filename = filename;
      photoTask.image = image;
      photoTask.status = status;

      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1)
      {
         photoTask.execute();
      }
      else
      {
         photoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
      return;
   }

   /**
    * Returns the cached account id from the AppAccountId preference when it is positive. Otherwise
    * it starts a UserIdTask for userName and returns null, and the result arrives later through
    * twitterFindUser. For example, a stored 42 is returned at once with no request, while the
    * default 0 returns null and starts a lookup. The lookup result is not written back here.
    */
   public Long getUserIdByName(String userName, TwitterDelegate delegate)
   {
      Long uid = mSharedPreferences.getLong("AppAccountId", 0);
      // A stored value of 0 or below, including the default when the key is absent, selects the
      // network lookup.
      if (uid == null || uid <= 0)
      {
         if (userIdTask != null)
         {
            userIdTask.cancel(true);
         }

         userIdTask = new UserIdTask(delegate);
         userIdTask.execute(userName);
         uid = null;
      }

      return uid;
   }

   /**
    * Follows the given account and reports through twitterFollow. The string is passed to
    * createFriendship(String), which takes a screen name. On success the task also sets the
    * FOLLOWED flag.
    */
   public void follow(String userId, TwitterDelegate delegate)
   {
      if (followTask != null)
      {
         followTask.cancel(true);
      }

      followTask = new FollowTask(delegate);
      followTask.execute(userId);
   }

   /**
    * Asks whether the signed-in user follows userName. The task stores the answer in the FOLLOWED
    * flag and reports through twitterIsFollowing.
    */
   public void checkFriendShip(String userName, TwitterDelegate delegate)
   {
      if (friendTask != null)
      {
         friendTask.cancel(true);
      }

      friendTask = new FriendShipTask(delegate);
      friendTask.execute(userName);
      Log.d(LOGTAG, "TwitterController RTPMOB-632 check friend ship, action >>>> ");
   }

   public void postPhoto(String filename, InputStream image, String status) throws TwitterException
   {
   }

   public void postText(String status) throws TwitterException
   {
   }

   /**
    * Cancels both sign-in tasks. A cancelled access-token exchange skips onPostExecute, so
    * twitterLoginned is not called, but any preferences it already committed stay written.
    */
   public void cancelLoginTasks()
   {
      if (loginTask != null)
      {
         loginTask.cancel(true);
      }

      if (accessTokenTask != null)
      {
         accessTokenTask.cancel(true);
      }
   }

   /**
    * Display name saved at sign-in; null before any sign-in and after logout.
    */
   public String getUsername()
   {
      return mSharedPreferences.getString(PREF_KEY_TWITTER_USER, null);
   }

   /**
    * Unlike the other tasks, this one calls the delegate from doInBackground. So
    * twitterGetRequestToken runs on a worker thread and must not touch views directly.
    */
   class LoginTask extends AsyncTask<Void, Void, Void>
   {
      private TwitterDelegate delegate;

      public LoginTask(TwitterDelegate delegate)
      {
         this.delegate = delegate;
      }

      @Override
      protected Void doInBackground(Void... arg0)
      {
         ConfigurationBuilder builder = new ConfigurationBuilder();
         builder.setOAuthConsumerKey(consumerKey);
         builder.setOAuthConsumerSecret(consumerSecret);

         Configuration configuration = builder.build();
         TwitterFactory factory = new TwitterFactory(configuration);
         // Stored in the shared field because RequestAccessTokenTask reuses this same client
         // together with its request token.
         twitter = factory.getInstance();
         // Reset first so a failed request leaves null, and the delegate then receives null rather
         // than an older token.
         requestToken = null;

         try
         {
            requestToken = twitter.getOAuthRequestToken(callbackUrl);
            Log.d(LOGTAG, "TwitterController receivedToken: " + requestToken.getAuthenticationURL());
         }
         catch (TwitterException e)
         {
            Log.e(LOGTAG, "TwitterController TwitterException", e);
         }

         // Reached whether or not the request succeeded; null means failure, and the exception is
         // only logged.
         if (delegate != null)
            delegate.twitterGetRequestToken(requestToken);
         return null;
      }

      protected void onPostExecute(RequestToken rt)
      {
      }
   }

   /**
    * Exchanges the verifier for an access token, saves it, then loads the user's profile. The
    * delegate gets the User, or null on any failure.
    */
   class RequestAccessTokenTask extends AsyncTask<String, Void, User>
   {

      private TwitterDelegate delegate;

      public RequestAccessTokenTask(TwitterDelegate delegate)
      {
         this.delegate = delegate;
      }

      @Override
      protected User doInBackground(String... verifiers)
      {
         Log.d(LOGTAG, "TwitterController RTPMOB-701, Twitter verifiers= " + verifiers + ", token="
               + String.valueOf(requestToken));
         // Returns early when sign-in state is missing, for example after logout cleared
         // requestToken or when no login ran in this process. The delegate still receives null
         // through onPostExecute.
         if (verifiers == null || requestToken == null || twitter == null)
            return null;

         try
         {

            // Get the access token
            AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifiers[0]);

            // Shared Preferences
            SharedPreferences.Editor e = mSharedPreferences.edit();

            // After getting access token, access token secret
            // store them in application preferences
            e.putString(PREF_KEY_OAUTH_TOKEN, accessToken.getToken());
            e.putString(PREF_KEY_OAUTH_SECRET, accessToken.getTokenSecret());
            // Store login status - true
            e.putBoolean(PREF_KEY_TWITTER_LOGIN, true);
            e.commit(); // save changes

            Log.e("Twitter OAuth Token", "> received");

            // Getting user details from twitter
            // For now i am getting his name only
            long userID = accessToken.getUserId();
            // The token and login flag are committed before this lookup. If showUser throws,
            // isLogged already returns true while the delegate gets null and no user name is
            // stored.
            User user = twitter.showUser(userID);

            e = mSharedPreferences.edit();
            e.putString(PREF_KEY_TWITTER_USER, user.getName());
            e.commit();

            return user;
         }
         catch (TwitterException e)
         {
            Log.e(LOGTAG, "TwitterController TwitterException", e);
            return null;
         }
      }



      /**
       * Runs on the main thread after the exchange; it is skipped when the task was cancelled.
       */
      @Override
      protected void onPostExecute(User user)
      {
         if (delegate != null)
            delegate.twitterLoginned(user);
      }
   }

   /**
    * Posts one status with a client built from the stored token and secret. The error field
    * carries the outcome from the worker thread to onPostExecute, with null meaning success.
    */
   class TweetTask extends AsyncTask<String, String, String>
   {
      private TwitterDelegate delegate;
      private TwitterException error;

      public TweetTask(TwitterDelegate delegate)
      {
         this.delegate = delegate;
      }

      @Override
      protected String doInBackground(String... args)
      {
         Log.d("Tweet Text", "> " + args[0]);
         // Only the first argument is used; any others are ignored.
         String message = args[0];
         try
         {
            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(consumerKey);
            builder.setOAuthConsumerSecret(consumerSecret);

            // Access Token
            String access_token = mSharedPreferences.getString(PREF_KEY_OAUTH_TOKEN, "");
            // Access Token Secret
            String access_token_secret = mSharedPreferences.getString(PREF_KEY_OAUTH_SECRET, "");

            // Each run builds a separate client; none is shared with the sign-in fields.
            AccessToken accessToken = new AccessToken(access_token, access_token_secret);
            Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);

            twitter4j.Status response = twitter.updateStatus(message);
            Log.d("Status", "> " + response.getText());
            error = null;
         }
         catch (TwitterException e)
         {
            Log.e(LOGTAG, "TwitterException", e);
            error = e;
         }
         return null;
      }

      protected void onPostExecute(String result)
      {
         if (delegate != null)
            delegate.twitterTweet(error);
      }
   }

   /**
    * Same pattern as TweetTask, retweeting the status whose id is the first argument.
    */
   class RetweetTask extends AsyncTask<Long, String, String>
   {
      private TwitterDelegate delegate;
      private TwitterException error;

      public RetweetTask(TwitterDelegate delegate)
      {
         this.delegate = delegate;
      }

      @Override
      protected String doInBackground(Long... args)
      {
         Log.d("Tweet Text", "> " + args[0]);
         Long tweetId = args[0];
         try
         {
            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(consumerKey);
            builder.setOAuthConsumerSecret(consumerSecret);

            // Access Token
            String access_token = mSharedPreferences.getString(PREF_KEY_OAUTH_TOKEN, "");
            // Access Token Secret
            String access_token_secret = mSharedPreferences.getString(PREF_KEY_OAUTH_SECRET, "");

            AccessToken accessToken = new AccessToken(access_token, access_token_secret);
            Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);

            twitter4j.Status response = twitter.retweetStatus(tweetId);
            Log.d("Status", "> " + response.getText());
            error = null;
         }
         catch (TwitterException e)
         {
            Log.e(LOGTAG, "TwitterException", e);
            error = e;
         }
         return null;
      }

      protected void onPostExecute(String result)
      {
         if (delegate != null)
            delegate.twitterRetweet(error);
      }
   }

   /**
    * Same pattern as TweetTask, liking the status whose id is the first argument through
    * createFavorite.
    */
   class FavoriteTask extends AsyncTask<Long, String, String>
   {
      private TwitterDelegate delegate;
      private TwitterException error;

      public FavoriteTask(TwitterDelegate delegate)
      {
         this.delegate = delegate;
      }

      @Override
      protected String doInBackground(Long... args)
      {
         Log.d("Tweet Text", "> " + args[0]);

         Long tweetId = args[0];

         try
         {
            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(consumerKey);
            builder.setOAuthConsumerSecret(consumerSecret);

            // Access Token
            String access_token = mSharedPreferences.getString(PREF_KEY_OAUTH_TOKEN, "");
            // Access Token Secret
            String access_token_secret = mSharedPreferences.getString(PREF_KEY_OAUTH_SECRET, "");

            AccessToken accessToken = new AccessToken(access_token, access_token_secret);
            Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);

            twitter4j.Status response = twitter.createFavorite(tweetId);

            Log.d("Status", "> " + response.getText());
            error = null;
         }
         catch (TwitterException e)
         {
            Log.e(LOGTAG, "TwitterException", e);
            error = e;
         }
         return null;
      }

      protected void onPostExecute(String result)
      {
         if (delegate != null)
            delegate.twitterFavorite(error);
      }
   }

   /**
    * Loads the home timeline and returns the list as the AsyncTask result rather than through a
    * field.
    */
   class HomeTimelineTask extends AsyncTask<Void, String, ResponseList<twitter4j.Status>>
   {
      private TwitterDelegate delegate;

      public HomeTimelineTask(TwitterDelegate delegate)
      {
         this.delegate = delegate;
      }

      @Override
      protected ResponseList<twitter4j.Status> doInBackground(Void... arg0)
      {
         ResponseList<twitter4j.Status> posts = null;
         try
         {
            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(consumerKey);
            builder.setOAuthConsumerSecret(consumerSecret);

            // Access Token
            String access_token = mSharedPreferences.getString(PREF_KEY_OAUTH_TOKEN, "");
            // Access Token Secret
            String access_token_secret = mSharedPreferences.getString(PREF_KEY_OAUTH_SECRET, "");

            AccessToken accessToken = new AccessToken(access_token, access_token_secret);
            Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);

            posts = twitter.getHomeTimeline();
         }
         catch (TwitterException e)
         {
            Log.e(LOGTAG, "TwitterException", e);
         }
         // Null when the request failed; the delegate never sees the exception, only the missing
         // list.
         return posts;
      }

      protected void onPostExecute(ResponseList<twitter4j.Status> posts)
      {
         if (delegate != null)
            delegate.twitterHomeTimeline(posts);
      }
   }

   /**
    * Uploads filename, image and status through twitter4j's ImageUploadFactory, using the same
    * configuration as the client.
    */
   class TweetPhotoTask extends AsyncTask<Void, Void, Void>
   {
      private TwitterDelegate delegate;
      private TwitterException error;

      String filename;
      InputStream image;
      String status;

      public TweetPhotoTask(TwitterDelegate delegate)
      {
         this.delegate = delegate;
      }

      @Override
      protected Void doInBackground(Void... args)
      {
         try
         {
            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(consumerKey);
            builder.setOAuthConsumerSecret(consumerSecret);

            Configuration configuration = builder.build();
            String access_token = mSharedPreferences.getString(PREF_KEY_OAUTH_TOKEN, "");
            String access_token_secret = mSharedPreferences.getString(PREF_KEY_OAUTH_SECRET, "");

            AccessToken accessToken = new AccessToken(access_token, access_token_secret);
            Twitter twitter = new TwitterFactory(configuration).getInstance(accessToken);

            // The uploader is built from the configuration and reuses the client's OAuth
            // authorization, so it signs requests with the stored access token.
            ImageUploadFactory f = new ImageUploadFactory(configuration);
            ImageUpload iu = f.getInstance(twitter.getAuthorization());
            // The return value of upload is not used; only success or the exception is reported.
            iu.upload(filename, image, status);
            error = null;
         }
         catch (TwitterException e)
         {
            Log.e(LOGTAG, "TwitterException", e);
            error = e;
         }
         return null;
      }

      @Override
      protected void onPostExecute(Void result)
      {
         if (delegate != null)
            delegate.twitterPhoto(error);
      }

   }

   /**
    * Looks up a user by screen name and passes the User, or null with the exception, to
    * twitterFindUser. Failures here are not logged.
    */
   class UserIdTask extends AsyncTask<String, String, User>
   {
      private TwitterDelegate delegate;
      private TwitterException error;

      public UserIdTask(TwitterDelegate delegate)
      {
         this.delegate = delegate;
      }

      @Override
      protected User doInBackground(String... args)
      {
         User user = null;
         String userName = args[0];

         try
         {
            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(consumerKey);
            builder.setOAuthConsumerSecret(consumerSecret);

            // Access Token
            String access_token = mSharedPreferences.getString(PREF_KEY_OAUTH_TOKEN, "");
            // Access Token Secret
            String access_token_secret = mSharedPreferences.getString(PREF_KEY_OAUTH_SECRET, "");

            AccessToken accessToken = new AccessToken(access_token, access_token_secret);
            Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);

            user = twitter.showUser(userName);
            error = null;
         }
         catch (TwitterException e)
         {
            error = e;
         }

         return user;
      }

      @Override
      protected void onPostExecute(User u)
      {
         if (delegate != null)
            delegate.twitterFindUser(u, error);
      }

   }

   /**
    * Follows the screen name given as the first argument.
    */
   class FollowTask extends AsyncTask<String, String, Void>
   {
      private TwitterDelegate delegate;
      private TwitterException error;

      public FollowTask(TwitterDelegate delegate)
      {
         this.delegate = delegate;
      }

      @Override
      protected Void doInBackground(String... args)
      {
         String userName = args[0];

         try
         {
            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(consumerKey);
            builder.setOAuthConsumerSecret(consumerSecret);

            String access_token = mSharedPreferences.getString(PREF_KEY_OAUTH_TOKEN, "");
            // Access Token Secret
            String access_token_secret = mSharedPreferences.getString(PREF_KEY_OAUTH_SECRET, "");

            AccessToken accessToken = new AccessToken(access_token, access_token_secret);
            Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);

            twitter.createFriendship(userName);
            error = null;
         }
         catch (TwitterException e)
         {
            error = e;
         }
         return null;
      }

      @Override
      protected void onPostExecute(Void result)
      {
         if (delegate != null)
         {
            // The FOLLOWED flag is written only when a delegate is present and the request
            // succeeded; a failure leaves the previous value.
            if (error == null)
            {
               SharedPreferences.Editor e = mSharedPreferences.edit();
               e.putBoolean("FOLLOWED", true);
               e.commit();
            }
            delegate.twitterFollow(error);
         }
      }
   }

   /**
    * Looks up relationships with the given screen names and reports whether the signed-in user
    * follows the first one returned.
    */
   class FriendShipTask extends AsyncTask<String, String, Boolean>
   {
      private TwitterDelegate delegate;
      private TwitterException error;

      public FriendShipTask(TwitterDelegate delegate)
      {
         this.delegate = delegate;
      }

      @Override
      protected Boolean doInBackground(String... args)
      {
         Log.d(LOGTAG, "TwitterController RTPMOB-632 check friend ship, action >>>> doInBackground");
         Boolean isFollowing = null;

         // get relations
         ConfigurationBuilder builder = new ConfigurationBuilder();
         builder.setOAuthConsumerKey(consumerKey);
         builder.setOAuthConsumerSecret(consumerSecret);

         String access_token = mSharedPreferences.getString(PREF_KEY_OAUTH_TOKEN, "");
         // Access Token Secret
         String access_token_secret = mSharedPreferences.getString(PREF_KEY_OAUTH_SECRET, "");

         AccessToken accessToken = new AccessToken(access_token, access_token_secret);
         Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);

         try
         {
            Log.d(LOGTAG, "TwitterController RTPMOB-632 check friend ship, action >>>> lookupFriendships");
            // All arguments go to lookupFriendships, but only the first entry of the result is
            // read.
            ResponseList<Friendship> relation = twitter.lookupFriendships(args);
            Log.d(LOGTAG, "TwitterController RTPMOB-632 check friend ship, action >>>> get relation: "
                  + relation);
            error = null;
            // An empty result leaves isFollowing null while error stays null.
            if (relation != null && relation.size() > 0)
            {
               Friendship friend = relation.get(0);
               Log.d(LOGTAG, "TwitterController RTPMOB-632 follow action, follow, isFollowing: "
                     + friend.isFollowing());
               isFollowing = friend.isFollowing();
            }
         }
         catch (TwitterException e1)
         {
            error = e1;
            Log.e(LOGTAG, "TwitterController RTPMOB-632 Following Exception", e1);
         }
         return isFollowing;
      }

      @Override
      protected void onPostExecute(Boolean isFollowing)
      {
         if (delegate != null)
         {
            // A null from a failure or an empty result counts as not following, so it overwrites
            // an earlier true in the FOLLOWED flag. The preference is written only when a delegate
            // is present.
            if (isFollowing == null)
               isFollowing = false;

            SharedPreferences.Editor e = mSharedPreferences.edit();
            e.putBoolean("FOLLOWED", isFollowing);
            e.commit();

            delegate.twitterIsFollowing(isFollowing, error);
         }
      }
   }

   /**
    * Singleton instance, set on the first sharedApp() call.
    */
   private static TwitterController mInstance = null;


   /**
    * Returns the last FOLLOWED value written by FollowTask or FriendShipTask, or false if neither
    * has written one; it makes no network request.
    */
   public boolean isFollowed()
   {
      return mSharedPreferences.getBoolean("FOLLOWED", false);
   }
}

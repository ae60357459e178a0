package com.dalnetix.pelmeno.android.twitter;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client for the embedded Twitter sign-in page. The web view is shown once a page has
 * loaded, and the spinner runs while pages load. When Twitter redirects to the app's callback URL
 * (TwitterController.getCallbackUrl(), carrying oauth_verifier or "denied"), the redirect is not
 * loaded: it goes to TwitterController.checkRequestToken, which then reports to the delegate
 * through twitterLoginned or twitterLogout.
 */
public class TwitterWebViewClient extends WebViewClient
{
   private static final String LOGTAG = "TwitterWebViewClient";

   private TwitterDelegate delegate;
   private ProgressDialog mSpinner;
   /** The callback URL already handed over, so a redirect seen twice is handled once. */
   private String handledCallback;

   public void setDelegate(TwitterDelegate delegate)
   {
      this.delegate = delegate;
   }

   public void setmSpinner(ProgressDialog mSpinner)
   {
      this.mSpinner = mSpinner;
   }

   private boolean isCallback(String url)
   {
      String callbackUrl = TwitterController.sharedApp().getCallbackUrl();
      return url != null && callbackUrl != null && url.startsWith(callbackUrl);
   }

   private void handleCallback(String url)
   {
      if (url.equals(handledCallback))
         return;
      handledCallback = url;
      Log.d(LOGTAG, "OAuth callback: " + url);
      showSpinner();
      TwitterController.sharedApp().checkRequestToken(Uri.parse(url), delegate);
   }

   @Override
   public boolean shouldOverrideUrlLoading(WebView view, String url)
   {
      if (isCallback(url))
      {
         handleCallback(url);
         return true;
      }
      return false;
   }

   @Override
   public void onPageStarted(WebView view, String url, Bitmap favicon)
   {
      // Some WebView versions follow redirects without asking shouldOverrideUrlLoading.
      if (isCallback(url))
      {
         view.stopLoading();
         handleCallback(url);
         return;
      }
      super.onPageStarted(view, url, favicon);
      showSpinner();
   }

   @Override
   public void onPageFinished(WebView view, String url)
   {
      super.onPageFinished(view, url);
      if (isCallback(url))
         return;
      hideSpinner();
      view.setVisibility(View.VISIBLE);
      view.requestFocus(View.FOCUS_DOWN);
   }

   @Override
   public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
   {
      super.onReceivedError(view, errorCode, description, failingUrl);
      if (isCallback(failingUrl))
         return;
      Log.e(LOGTAG, "onReceivedError " + errorCode + " " + description + " " + failingUrl);
      hideSpinner();
   }

   private void showSpinner()
   {
      try
      {
         if (mSpinner != null && !mSpinner.isShowing())
            mSpinner.show();
      }
      catch (RuntimeException e)
      {
         // The activity may be finishing; the dialog then cannot be shown.
         Log.w(LOGTAG, "Cannot show the spinner", e);
      }
   }

   private void hideSpinner()
   {
      if (mSpinner != null && mSpinner.isShowing())
         mSpinner.hide();
   }
}

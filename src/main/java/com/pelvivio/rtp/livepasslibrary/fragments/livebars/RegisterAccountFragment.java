/*
 * Shows an account-registration web page in a WebView and turns the result the page reports back
 * into stored login details. onStart reads the start URL from the cached app settings, puts the
 * session culture in place of "%@", configures the WebView and loads it; with no settings or no
 * URL nothing is loaded. RegisterWebViewClient intercepts navigation: a URL carrying a "result"
 * query parameter is parsed as JSON into a RegistrationResult, which decides whether the username
 * and password are cached or cleared, and then the fragment pops the back stack. When the
 * forgot-password flag is passed in the arguments, the first finished page has its reminder
 * element clicked through JavaScript.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.settings.CreateAccount;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAccountFragment extends ActionBarFragment{
    
    private static final String TAG = "RegisterAccountFragment";
    WebView mWebView;
    /**
     * Set from the "ForgetPasswordFlow" argument; defaults to false when no arguments are given.
     */
    private boolean isForgetPassword = false;
    /**
     * Makes sure the reminder click is injected on the first finished page only.
     */
    private boolean isInForgetPassword = false;
    public RegisterAccountFragment(ActionBar actionBar) {
        super(actionBar);
    
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.common_registeraccount, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null){
            isForgetPassword =bundle.getBoolean("ForgetPasswordFlow");
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onStart(){
        super.onStart();
        final CreateAccount createAccount = PelmeNoCache.sharedCache().getAppSettings().getCreateAccount();
        if (createAccount==null) return;
        String url = createAccount.getStartURL();
        if(url==null) return;      
        // For example, a start URL ending in lang=%@ with session culture en-US ends in
        // lang=en-US.
        url = url.replace("%@", MainApp.getUniqueInstance().getSessionCulture());
        Log.d(TAG, "RegisterAccount load from url " + url);
        mWebView = (WebView) getView().findViewById(R.id.webview);
        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.setBackgroundColor(getResources().getColor(R.color.fixed_white));
        // Requests focus on touch down and up so inputs in the page can take focus; returning
        // false lets the WebView still handle the touch.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
          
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
            return false;
          }
        });
        // JavaScript is needed for the reminder click injected in onPageFinished; saving passwords
        // and form data is turned off.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.setWebViewClient(new RegisterWebViewClient());
        mWebView.loadUrl(url);
        // Stopped in onPageFinished once a page has loaded.
        startLoadingView("Loading Web Content");
    
    }
      
  private class RegisterWebViewClient extends  WebViewClient{
    
      private static final String TAG ="RegisterWebViewClient";
      private static final String SUCCESS="Success";
      private static final String FAILUER="Failure";
      
      @Override
      public boolean shouldOverrideUrlLoading(WebView view,  String url) {
        // The query may carry the account credentials, so it is left out of the log
        Log.d(TAG, "url:"+Uri.parse(url).buildUpon().clearQuery().build());  
        Uri uri =Uri.parse(url);
        String result =uri.getQueryParameter("result");
        Log.d(TAG, "result received: "+(result!=null));
         if(result!=null){
            RegistrationResult regResult = RegistrationResult.parse( result);
            Log.d(TAG, "WebResponse ResultDetail = "+regResult.getMessage() );
            // A cancel message pops the screen without changing the cached credentials.
            if ("User Cancelled".equals(regResult.getMessage())){
              getActivity().getSupportFragmentManager().popBackStack();
              return true;
            }
            // isLoaded is false when any of the five JSON keys was missing, and the URL is then
            // loaded in the WebView like any other.
            if (regResult.isLoaded() ){
                Log.d(TAG, "isLoaded: "+regResult.getResult());
                 
                 // Success needs Result equal to "Success" ignoring case and a username that is
                 // neither null nor the text "null"; for example Result "success" with Username
                 // "null" takes the else branch and clears the cache.
                 if ( SUCCESS.equalsIgnoreCase(regResult.getResult())  
                   && regResult.getUsername() !=null && !regResult.getUsername().equals("null")){
                    Intent intent = new Intent();
                    intent.putExtra("RegistrationResult", regResult);

                    // remember the new account's user name and password
                    PelmeNoCache.sharedCache().setUsername(regResult.getUsername());
                    PelmeNoCache.sharedCache().setUserword(regResult.getPassword());
                 }else{
                    Intent intent = new Intent();
                    intent.putExtra("RegistrationResult", regResult);
                    PelmeNoCache.sharedCache().setUsername(null);
                    PelmeNoCache.sharedCache().setUserword(null);
                 }
                 getActivity().getSupportFragmentManager().popBackStack();
                 return true;
            }            
            
           }
          // URLs without a usable result load in this same WebView; returning true marks the
          // navigation as handled here.
          view.loadUrl(url);
          return true;
      }
      
      /**
       * Runs after every page load, so the flag limits the reminder click to the first one; the
       * loading view is stopped each time.
       */
      public void onPageFinished(WebView view, String url) {
          if (isForgetPassword && ! isInForgetPassword){
            view.loadUrl("javascript:$('#pwreminder').click();");
            isInForgetPassword =true;
          }
          stopLoadingView();
      } 
  };

  /**
   * Serializable so it can be put into an Intent extra.
   */
  public static class RegistrationResult implements Serializable {
    private static final long serialVersionUID = 554108704765465454L;
    private static final String USER_NAME = "Username";
    private static final String PASSWORD = "Password";
    private static final String RESULT = "Result";
    private static final String IP_CODE = "IpCode";
    private static final String MESSAGE = "Message";
    
    public static final String TAG = "RegistrationResult";
   
    /**
     * Becomes true only after all five fields have been read in parse.
     */
    boolean isLoaded        = false;
    String  username        ;
    String  password        ;
    String  result          ;
    String  ipCode          ;
    String  message         ;
    
    
    public boolean isLoaded() {
      return isLoaded;
    }

    

    public String getUsername() {
      return username;
    }



    public String getPassword() {
      return password;
    }



    public String getResult() {
      return result;
    }



    public String getIpCode() {
      return ipCode;
    }



    public String getMessage() {
      return message;
    }



    /**
     * Lists every field on its own line, including isLoaded.
     */
    public String toString() {
      String rval = this.getClass().getSimpleName() + "{";
      
      rval += "\nusername =" + username;
      rval += "\npassword =" + password;
      rval += "\nresult =" + result;
      rval += "\nipCode =" + ipCode;
      rval += "\nmessage =" + message;
      rval += "\nisLoaded =" + isLoaded;

      rval += "\n}";
      return rval;
    }

    
    
    /**
     * Null input gives null. Otherwise fields are read in order, and a missing key or invalid JSON
     * stops at that point with isLoaded false; for example, JSON lacking IpCode leaves ipCode and
     * message null. org.json getString turns a JSON null into the text "null", which the username
     * check in the caller rejects.
     */
    public static RegistrationResult parse(String resultTxt) {
    
	    RegistrationResult o;
		if (resultTxt == null) {
		   o = null;
		} else {
		   o = new RegistrationResult();
		   try {
		       JSONObject jObject = new JSONObject(resultTxt);
		       o.username     = jObject.getString(USER_NAME);
		       o.password     = jObject.getString(PASSWORD);
		       o.result       = jObject.getString(RESULT);
		       o.ipCode       = jObject.getString(IP_CODE);
		       o.message      = jObject.getString(MESSAGE); 
		       o.isLoaded = true;
		      } catch (JSONException e) {
		         Log.d(TAG, "JSONException:" + e.getLocalizedMessage(), e);
		   }
		   } 
			return o;
	    }

  }  
  
  
}

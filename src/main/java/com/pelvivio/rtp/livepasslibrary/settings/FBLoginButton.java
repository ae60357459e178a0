package com.pelvivio.rtp.livepasslibrary.settings;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.widget.LoginButton;

/**
 * The Facebook login button of the app's layouts: the SDK LoginButton, plus a callback told when a
 * user fetch starts and connectFetchUserInfo() to ask for the user without a click. Every fetch ends
 * in onUserInfoFetched, with null when there is no open session or the fetch failed.
 */
public class FBLoginButton extends LoginButton
{
	/**
	 * A LoginButton callback that also hears onUserInfoFetching before each fetch.
	 */
	public interface UserInfoChangedCallback extends LoginButton.UserInfoChangedCallback
	{
		void onUserInfoFetching();
	}

	public FBLoginButton(Context context)
	{
		super(context);
	}

	public FBLoginButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FBLoginButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Fetches the user of the active session if it is open; otherwise the callback gets a null user.
	 */
	public void connectFetchUserInfo()
	{
		fetchUserInfo();
	}

	@Override
	protected void onUserInfoFetching()
	{
		LoginButton.UserInfoChangedCallback callback = getUserInfoChangedCallback();
		if (callback instanceof UserInfoChangedCallback)
			((UserInfoChangedCallback) callback).onUserInfoFetching();
	}
}

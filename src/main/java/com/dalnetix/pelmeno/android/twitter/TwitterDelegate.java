/*
 * Callbacks through which TwitterController reports each operation; most pass a TwitterException
 * that is null on success. twitterGetRequestToken arrives on a worker thread, the other task
 * results arrive on the main thread, and twitterLogout arrives on the caller's thread.
 */
package com.dalnetix.pelmeno.android.twitter;

import android.content.Context;

import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.auth.RequestToken;

public interface TwitterDelegate {
	Context twitterContext();
	void twitterLoginned(User user);
	void twitterGetRequestToken(RequestToken requestToken);
	void twitterLogout();
	void twitterTweet(TwitterException e);
	void twitterRetweet(TwitterException e);
	void twitterFavorite(TwitterException e);
	void twitterHomeTimeline(ResponseList<Status> posts);
	void twitterPhoto(TwitterException e);
	void twitterFindUser(User user, TwitterException e);
	void twitterFollow(TwitterException e);
	void twitterIsFollowing(Boolean isFollowing, TwitterException e);
}

/*
 * Parses Twitter XML contents through a TwitterHandler into a profile or a list of posts.
 */
package com.dalnetix.pelmeno.android.social;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.util.List;

public class TwitterParser extends SocialNetworkParser {
	
	public TwitterParser(Context context, String url) {
		super(context, url);
	}

	@Override
	public SocialProfile getProfile(String contents) {	
		if (context == null) {
			return null;
		}
		
		TwitterHandler twitterHandler = new TwitterHandler(context);
	    Log.d("RTP", "SocialProfile:" + contents);
	    
	    try {
			// A parse error is only logged, so the handler returns whatever profile it collected
			// before the failure.
			Xml.parse(contents, twitterHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
	   	return twitterHandler.getProfile();
	}
	
	@Override
	public List<SocialPost> getPosts(String contents) {
		if (context == null) {
			return null;
		}
		
		TwitterHandler twitterHandler = new TwitterHandler(context);
	    try {
			Xml.parse(contents, twitterHandler);
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike getProfile, a parse failure returns null instead of partial posts.
			return null;
		}
		
		return twitterHandler.getPosts();
	}
}

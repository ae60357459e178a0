/*
 * Holds one social feed post. load builds one from a twitter4j status, and the feed parser in this
 * package fills the package-private fields directly. toString dumps the post fields and then the
 * base class text.
 */
package com.dalnetix.pelmeno.android.social;

import android.content.Context;
import android.text.format.Time;

import java.io.Serializable;

import twitter4j.Status;

public class SocialPost extends SocialObjectBase implements Serializable {
	private static final long serialVersionUID = 2232346541486884641L;

	 /**
	  * Keeps only the status creation time, turned into elapsed-time text by SocialDateParser.
	  */
	 public static SocialPost load(Context context, twitter4j.Status status) {
		 SocialPost feedPost = new SocialPost();
		 feedPost.postText = status.getText();
		 feedPost.postId = status.getId();

		 Time postTime = new Time();
		 // Time.set takes epoch milliseconds, hence the Date's getTime().
		 postTime.set(status.getCreatedAt().getTime());

		 feedPost.postTime = SocialDateParser.getTimeElapsed(context, postTime);
		 // Without a user, headerText stays "" and the names and accountImageUrl, a
		 // SocialObjectBase field, are left unset.
		 if (status.getUser() != null) {
			 feedPost.headerText = status.getUser().getScreenName();
			 feedPost.accountDisplayName = status.getUser().getName();

			 if (status.getUser().getProfileImageURL() != null) {
				 feedPost.accountImageUrl = status.getUser().getProfileImageURL().toString();
			 }
		 }

		 return feedPost;
	 }
	
	String accountDisplayName;
	String postText;
	long postId;
	String postTime;
	int likes;
	String headerText = "";
	String name;
	String caption;
	
	public String getAccountDisplayName() {
		return accountDisplayName;
	}
	
	public String getPostText() {
		return postText;
	}
	
	public long getPostId() {
		return postId;
	}
	
	public String getPostTime() {
		return postTime;
	}
	
	public int getLikes() {
		return likes;
	}
	
	/** account name, not the full session name */
	public String getHeaderText() {
		return headerText;
	}
	
	public String getName() {
		return name;
	}
	
	public String getCaption() {
		return caption;
	}
	
	public void setPostText(String postText) {
		this.postText = postText;
	}
	
	public void setPostId(long postId) {
		this.postId = postId;
	}
	
	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}
	
	public void setLikes(int likes) {
		this.likes = likes;
	}
	
	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}
	
	public void setAccountDisplayName(String accountDisplayName) {
		this.accountDisplayName = accountDisplayName;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setCaption(String caption) {
		this.caption = caption;
	}
	
	@Override
	public String toString() {
		String rval = this.getClass().getSimpleName() + ":\n{";
		
		// Labels and values pair by index, so both arrays must keep the same order and length.
		String[] label = {"postText", "postId", "postTime", "likes", "headerText", "name", "caption" };
		Object[] fields = {postText, postId, postTime, likes, headerText, name, caption };
		
		for (int i = 0; i < label.length; i++) {
			String outTxt = label[i] +":"+ fields[i];
			// Entries after the first are preceded by "; ", giving e.g. "{postText:hi; postId:5;
			// ...; caption:null}".
			if (i > 0) rval += "; ";
			rval += outTxt;
		} rval += "}";

		rval += super.toString();
		return rval;
	}
}

/*
 * SAX callbacks collect element text in a buffer. On each end tag, the trimmed text is stored into
 * the current post or into the profile, depending on whether an item or a user element is open.
 * startDocument must run first, since it creates the list, post, profile and buffer.
 */
package com.dalnetix.pelmeno.android.social;

import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a Twitter feed into a list of posts (from "item" elements)
 * and a profile (from the "user" element).
 */
public class TwitterHandler extends DefaultHandler {

	private List<SocialPost> posts;
	private SocialPost post;
	private SocialProfile profile;
	
	private Boolean inItem = false;
	private Boolean inUser = false;

	private StringBuilder builder;
	Context context;
		
	public List<SocialPost> getPosts(){
		return this.posts;
	}
	
	public SocialProfile getProfile(){
		return this.profile;
	}
	
	public TwitterHandler(Context context) {
		super();
		this.context = context;
	}
	
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		
		// Text can arrive in several chunks per element, so it is appended and read only at the
		// end tag.
		builder.append(ch, start, length);
		
	}
	
	public void startElement(String uri, String localName, String name, Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, name, null);
		if (localName.equalsIgnoreCase("item")){
			this.inItem = true ;
		} else if (localName.equalsIgnoreCase("user")){
			this.inUser = true;
		}
	}
	
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		final String data = builder.toString().trim();
		
		// An open item takes precedence, so user fields nested inside an item are not read into
		// the profile.
		if (this.inItem){
			if (localName.equalsIgnoreCase("ITEM")){
				// The finished post is added and a fresh one is started. The post created after
				// the last item is never added.
				posts.add(post);
				
				post = new SocialPost();
				this.inItem = false;
			} 
			
			else if (localName.equalsIgnoreCase("TITLE")){
				Log.d("TwitterHandler", "TwitterPosts Description " + data);
				post.postText = data;
			}
			
			else if (localName.equalsIgnoreCase("PUBDATE")){
				try {
					// On a date parse failure, postTime stays unset and parsing continues.
					post.postTime = SocialDateParser.getTimeElapsed(this.context, SocialDateParser.parseTwitterDate(data));
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (localName.equalsIgnoreCase("GUID")){
				// the post id is the last path segment of the guid url
				String guidUrl = data;
				String[] elements = guidUrl.split("/");
				try {
					// E.g. "a/b/12345" gives 12345. split drops trailing empty strings, so
					// "a/12345/" also gives 12345, and a non-numeric segment leaves postId at 0.
					post.postId = Long.parseLong(elements[elements.length - 1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (this.inUser){
			if (localName.equalsIgnoreCase("USER")){
				this.inUser = false;
			} 
			
			else if (localName.equalsIgnoreCase("followers_count")){
				profile.followers = Integer.parseInt(data);
			} 
			else if (localName.equalsIgnoreCase("profile_image_url")){
				profile.imageUrl = data;
			}
		}
		
		// Clearing after every end tag keeps each element's text separate from the next.
		builder.setLength(0);
	}
	
	public void startDocument() throws SAXException {
		super.startDocument();
		posts = new ArrayList<SocialPost>();
		post = new SocialPost();
		profile = new SocialProfile();
		builder = new StringBuilder();
	}
	
}

package com.dalnetix.pelmeno.android;

import android.content.Context;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The Class BaseFeedParser.
 */
public abstract class BaseFeedParser {
	
	/** The Constant TAG. */
	private static final String TAG = "BaseFeedParser";
	
	/** The feed url. */
	URL feedUrl;
 
	/**
	 * Instantiates a new base feed parser.
	 * 
	 * @param urlString
	 *            the feed url
	 */
	protected BaseFeedParser(Context context, String urlString) {
		// A null urlString leaves feedUrl null. A malformed URL is rethrown unchecked, so
		// construction fails instead of producing a parser with no URL.
		this.context=context;
		if (urlString != null) {
			try {
				Log.d(TAG, urlString);
				this.feedUrl = new URL(urlString);				
			} catch (MalformedURLException e) {
				throw new RuntimeException(e);
			}
		}
	}
	

    /** The Constant TITLE. */
	static final String TITLE = "title";
    
    /** The Constant DESCRIPTION. */
    static final String DESCRIPTION = "description";
    
	/** The Constant PUB_DATE. */
	static final String PUB_DATE = "pubDate";
    
    /** The Constant LINK. */
    static final String LINK = "link";
    
    /** The Constant ITEM. */
    static final String ITEM = "item";
    
	/** The context. */
	Context context;

	/**
	 * Detach.
	 */
	public void detach() {
		// Drops the context and URL references so a retained parser does not hold them.
		this.feedUrl=null;
		this.context=null;		
	}
}

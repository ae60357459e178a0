/*
 * Base for feed parsers that turn downloaded text into a profile and posts. It keeps the Context,
 * an account name and the next-page URL for subclasses to set while parsing.
 */
package com.dalnetix.pelmeno.android.social;

import android.content.Context;

import com.dalnetix.pelmeno.android.BaseFeedParser;

import java.util.List;

public abstract class SocialNetworkParser extends BaseFeedParser
{
    protected Context context;
    protected String name;
    protected String nextUrl = null;

    public SocialNetworkParser(Context context, String feedURL)
    {
        super(context, feedURL);
        this.context = context;
    }

    public String getNextUrl() {

        // Stays null until a subclass stores a next-page URL.
        return nextUrl;
    }

    abstract public SocialProfile getProfile(String string);
    abstract public List<SocialPost> getPosts(String string);
}

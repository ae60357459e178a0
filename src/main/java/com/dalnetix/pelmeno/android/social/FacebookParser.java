/*
 * Turns Facebook Graph JSON text into a SocialProfile and a list of SocialPost objects. getProfile
 * reads a page object and stores its name in the inherited name field. getPosts then keeps only
 * posts whose author name equals that value, so calling getProfile first narrows the feed to the
 * page's own posts, while a null name keeps every post. getPosts also stores the feed's paging
 * "next" URL in the inherited nextUrl field so the caller can fetch the following page. Both
 * methods return null when there is no Context and log or print JSON errors instead of throwing.
 */
package com.dalnetix.pelmeno.android.social;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Social Networking parser for Facebook
 */
public class FacebookParser extends SocialNetworkParser
{
    private static final String TAG = "FacebookParser";

    // JSON strings
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String FROM = "from";
    private static final String CAPTION = "caption";
    private static final String PICTURE = "picture";
    private static final String MESSAGE = "message";
    private static final String LINK = "link";
    private static final String CREATED_TIME = "created_time";
    private static final String DATA = "data";
    private static final String LIKES = "likes";
    private static final String COUNT = "count";
    private static final String PAGING = "paging";
    private static final String PAGING_NEXT = "next";

    public FacebookParser(Context context, String feedURL)
    {
        super(context, feedURL);
    }

    /**
     * Returns null when there is no Context or data is not valid JSON. Otherwise it returns a
     * profile whose optional fields stay at their defaults when the keys are absent.
     */
    public SocialProfile getProfile(String data)
    {
        if (context == null) return null;

        SocialProfile socialProfile = null;
        JSONObject jsonProfile = null;
        try
        {
            jsonProfile = new JSONObject(data);
        }
        catch (JSONException e)
        {
            Log.e(TAG, "JSONException", e);
        }

        if (jsonProfile != null)
        {
            socialProfile = new SocialProfile();
            try
            {
                // getString throws when "name" is missing. The catch below then skips every later
                // field and returns the profile with only defaults, leaving the inherited name
                // untouched, so getPosts keeps any earlier filter.
                name = jsonProfile.getString(NAME);
                socialProfile.name = name;

                if (jsonProfile.has(LIKES))
                {
                    // On a page object "likes" is read directly as an integer. On posts it is an
                    // object holding a count field.
                    socialProfile.followers = jsonProfile.getInt(LIKES);
                }

                if (jsonProfile.has(PICTURE))
                {
                    socialProfile.imageUrl = jsonProfile.getString(PICTURE);
                }

                if (jsonProfile.has(LINK))
                {
                    socialProfile.setLink(jsonProfile.getString(LINK));
                }

                if (jsonProfile.has(ID))
                {
                    socialProfile.setId(jsonProfile.getLong(ID));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return socialProfile;
    }

    /**
     * Returns null when there is no Context. Otherwise it returns a list, which is empty when data
     * is not JSON or has no "data" array.
     */
    public List<SocialPost> getPosts(String data)
    {
        List<SocialPost> posts = null;

        if (context == null) return null;

        Log.d(TAG, "Facebook data: " + data);
        // The list is created before parsing, so a parse failure yields an empty list rather than
        // null.
        posts = new ArrayList<SocialPost>();

        JSONObject jsonFeed = null;
        try
        {
            jsonFeed = new JSONObject(data);

            // Get the next paging url
            if(jsonFeed.has(PAGING)) {
                // nextUrl changes only when the feed carries paging.next. Without it, nextUrl
                // keeps whatever an earlier call stored.
                if (jsonFeed.getJSONObject(PAGING).has(PAGING_NEXT)) {

                    nextUrl = jsonFeed.getJSONObject(PAGING).getString(PAGING_NEXT);
                }
            }
        }
        catch (JSONException e)
        {
            Log.e(TAG, "JSONException", e);
        }

        if (jsonFeed != null)
        {
            try
            {
                // A missing "data" array throws before any post is read. A throw on a later
                // element ends the loop, and posts already added are still returned.
                JSONArray feedArray = jsonFeed.getJSONArray(DATA);

                for (int i = 0; i < feedArray.length(); i++)
                {
                    JSONObject post = feedArray.getJSONObject(i);
                    // A post with no "from" object makes getJSONObject throw, which ends the loop
                    // and drops every later post as well.
                    JSONObject from = post.getJSONObject(FROM);
                    if ((post != null)
                        && (from != null)
                        && (from.getString(NAME) != null))
                    {
                        // A post is kept only when no profile name is set or the author name
                        // matches it exactly, case included. For example, the name "Acme" keeps
                        // posts from "Acme" but not from "acme".
                        if (name == null || from.getString(NAME).contentEquals(name))
                        {
                            // Posts that have neither text nor a picture are skipped.
                            if (post.has(MESSAGE) || post.has(PICTURE))
                            {
                                SocialPost socialPost = new SocialPost();
                                if (post.has(MESSAGE))
                                {
                                    socialPost.postText = post.getString(MESSAGE);
                                }
                                else
                                {
                                    // Picture-only posts get empty text, so postText is never null
                                    // for a kept post.
                                    socialPost.postText = "";
                                }

                                try
                                {
                                    // A malformed created_time is caught below, leaving postTime
                                    // unset while the post is still added. A missing created_time
                                    // instead throws JSONException from getString, which ends the
                                    // whole loop.
                                    Time postTime = SocialDateParser.parseFacebookDate(post.getString(CREATED_TIME));
                                    socialPost.postTime = SocialDateParser.getTimeElapsed(context, postTime);

                                }
                                catch (IndexOutOfBoundsException ie)
                                {
                                    ie.printStackTrace();
                                }
                                catch (ParseException e1)
                                {
                                    e1.printStackTrace();
                                }

                                if (from.has(ID))
                                {
                                    // The avatar URL is built from the author's Graph id plus
                                    // "/picture", not read from the post.
                                    socialPost.accountImageUrl = "https://graph.facebook.com/" + from.getString(ID) + "/picture";
                                }

                                if (from.has(NAME))
                                {
                                    socialPost.accountDisplayName = from.getString(NAME);
                                }
                                if (post.has(PICTURE))
                                {
                                    socialPost.setPictureUrl(post.getString(PICTURE));
                                }

                                if (post.has(LIKES))
                                {
                                    // On a post, "likes" is an object and only its "count" field
                                    // is used. A likes object without a count leaves likes at its
                                    // default.
                                    if (post.getJSONObject(LIKES).has(COUNT)) {
                                        socialPost.likes = post.getJSONObject(LIKES).getInt(COUNT);
                                    }
                                }

                                if (post.has(LINK))
                                {
                                    socialPost.setLink(post.getString(LINK));
                                }

                                if (post.has(NAME)) {
                                    socialPost.name = post.getString(NAME);
                                }

                                if (post.has(CAPTION)) {
                                    socialPost.caption = post.getString(CAPTION);
                                }

                                Log.d(TAG, "SocialPost:" + socialPost.toString());
                                posts.add(socialPost);
                            }
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                Log.e(TAG, "JSONException", e);
            }
        }
        return posts;
    }
}

package com.pelvivio.rtp.livepasslibrary.settings.cache;

import com.dalnetix.pelmeno.android.social.SocialPost;

import java.util.List;

/**
 * Facebook Feeds.
 */
public class FacebookFeeds extends CacheEntry {

    public static final String TAG = FacebookFeeds.class.getSimpleName();

    /**
     * Copied into the inherited version field on construction, so getVersion reports it for every
     * stored entry.
     */
    public static final int versionNumber = 1;
    private static final long serialVersionUID = -4206750847976246571L;

    private List<SocialPost> posts;


    public FacebookFeeds(List<SocialPost> posts) {

        version = versionNumber;
        // Kept by reference, not copied; later changes to the caller's list show here.
        this.posts = posts;

    }

//
// Getters & Setters
//

    /**
     * Sets List of Facebook Post.
     * @param posts The List of posts.
     */
    public void setPosts(List<SocialPost> posts) {
        this.posts = posts;
    }

    /**
     * Gets List of Facebook Post.
     * @return The List<SocialPost>.
     */
    public List<SocialPost> getPosts() {
        return posts;
    }
}

package com.pelvivio.rtp.livepasslibrary.settings.cache;

import com.dalnetix.pelmeno.android.social.SocialPost;

import java.util.List;

/**
 * Twitter Fedes.
 */
public class TwitterFeeds extends CacheEntry {

    public static final String TAG = TwitterFeeds.class.getSimpleName();

    /**
     * Copied into the inherited version field on construction, so getVersion reports it for every
     * stored entry.
     */
    public static final int versionNumber = 1;
    private static final long serialVersionUID = -3954423493289294759L;

    private List<SocialPost> posts;


    public TwitterFeeds(List<SocialPost> posts) {

        version = versionNumber;
        // Kept by reference, not copied; later changes to the caller's list show here.
        this.posts = posts;

    }

//
// Getters & Setters
//

    /**
     * Sets List of Twitter Post.
     * @param posts The List of posts.
     */
    public void setPosts(List<SocialPost> posts) {
        this.posts = posts;
    }

    /**
     * Gets List of TwitterPost.
     * @return The List<SocialPost>.
     */
    public List<SocialPost> getPosts() {
        return posts;
    }
}

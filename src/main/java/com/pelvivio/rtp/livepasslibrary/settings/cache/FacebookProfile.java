/*
 * Cache entry wrapping one Facebook SocialProfile. The constructor stores the profile reference as
 * given and sets the inherited version to versionNumber, so a cached copy's getVersion() can be
 * compared with the class constant.
 */
package com.pelvivio.rtp.livepasslibrary.settings.cache;

import com.dalnetix.pelmeno.android.social.SocialProfile;

/**
 * Facebook Profile.
 */
public class FacebookProfile extends CacheEntry {

    public static final String TAG = FacebookProfile.class.getSimpleName();

    public static final int versionNumber = 1;
    private static final long serialVersionUID = 4077808844875786957L;

    private SocialProfile socialProfile;

    public FacebookProfile(SocialProfile socialProfile) {

        // Setting version here makes getVersion() return 1 rather than the int default 0.
        version = versionNumber;
        this.socialProfile = socialProfile;

    }

//
// Getters & Setters
//

    /**
     * Gets the current SocialProfile.
     * @return The SocialProfile.
     */
    public SocialProfile getSocialProfile() {
        return socialProfile;
    }
}

/*
 * Wraps the UserProfile entries of the userProfile namespace and converts them into the ksoap
 * collection, returning null when there is nothing to convert.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce.response.product;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;

@Namespace(reference = "http://userProfile.dalnetix.com/2011/02/01", prefix="c")
public class UserProfiles {
    /**
     * Optional xsi:nil flag; it stays false when the attribute is absent.
     */
    @Attribute(name="nil", required=false)
    @Namespace(reference = "http://www.w3.org/2001/XMLSchema-instance")
    private boolean nil;

    /**
     * Inline list: entries sit directly under this element with no wrapper, and the field stays
     * null when none are present.
     */
    @ElementList(entry = "UserProfile", inline = true, required = false)
    @Namespace(reference = "http://userProfile.dalnetix.com/2011/02/01")
    private List<UserProfile> userProfiles;

    public boolean isNil() {
        return nil;
    }

    public List<UserProfile> getUserProfiles() {
        return userProfiles;
    }

    public void setUserProfiles(List<UserProfile> userProfiles) {
        this.userProfiles = userProfiles;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("UserProfiles {\n");

        if (userProfiles != null) {
            for (UserProfile profile : userProfiles) {
                sb.append(profile).append("\n");
            }
        }

        sb.append("}\n");

        return sb.toString();
    }

    public com.pelmeno.ecommerce.ksoap.response.UserProfiles toUserProfiles() {
        com.pelmeno.ecommerce.ksoap.response.UserProfiles profiles = null;

        // A null list and an empty list both yield null rather than an empty collection, so
        // callers must null-check; otherwise entries are converted in list order.
        if (userProfiles != null && userProfiles.size() > 0) {
            profiles = new com.pelmeno.ecommerce.ksoap.response.UserProfiles();

            for (UserProfile u : userProfiles) {
                profiles.add(u.toUserProfile());
            }
        }

        return profiles;
    }

}

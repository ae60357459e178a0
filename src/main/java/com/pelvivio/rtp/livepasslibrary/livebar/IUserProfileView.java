/*
 * A view that receives profile data, either as a default display or as a refresh after an update.
 */
package com.pelvivio.rtp.livepasslibrary.livebar;

public interface IUserProfileView {
    void showDefaultProfile(UserProfileVO data);

    void refreshProfile(UserProfileVO data);
}

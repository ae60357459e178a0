package com.pelvivio.rtp.livepasslibrary.livebar;

import com.dalnetix.pelmeno.user.User;

import java.util.List;

/**
 * What the presenter hands to IUserProfileView: the user and the product pages to show.
 */
public class UserProfileVO {

    private User user;
    private List<ProductEntry> data;

    public UserProfileVO() {
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<ProductEntry> getData() {
        return data;
    }

    public void setData(List<ProductEntry> data) {
        this.data = data;
    }
}

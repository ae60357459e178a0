package com.pelvivio.rtp.livepasslibrary.settings.cache;

import com.pelvivio.rtp.livepasslibrary.ecommerce.response.product.Customer;
import com.pelvivio.rtp.livepasslibrary.ecommerce.response.product.UserProfile;

import java.io.Serializable;

/**
 * One guest purchase kept in GuestHistoryList: the customer the order service returned and the
 * profile (access or pass media code) of the product bought, if any.
 */
public class GuestPurchaseEvent implements Serializable {

    private static final long serialVersionUID = 5024771365310915723L;

    private Customer customer;
    private UserProfile profile;

    public GuestPurchaseEvent() {
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public UserProfile getProfile() {
        return profile;
    }

    public void setProfile(UserProfile profile) {
        this.profile = profile;
    }

    @Override
    public String toString() {
        return "GuestPurchaseEvent, customer=" + customer + ", profile=" + profile;
    }
}

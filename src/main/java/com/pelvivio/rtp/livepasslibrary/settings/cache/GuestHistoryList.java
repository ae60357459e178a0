package com.pelvivio.rtp.livepasslibrary.settings.cache;

import java.util.List;

/**
 * Guest History List.
 */
public class GuestHistoryList extends CacheEntry {

    private static final long serialVersionUID = -3859756138909584802L;
    /**
     * Unlike the other entries, this tag is a fixed literal rather than the class's simple name.
     */
    public static final String TAG = "GuestPurchasedHistoryList";

    public static final int versionNumber = 1;

    private List<GuestPurchaseEvent> guestProductList;

    public GuestHistoryList(List<GuestPurchaseEvent> guestProductList) {

        version = versionNumber;

        // Goes through the setter, which only assigns, so the list is kept by reference.
        setGuestProductList(guestProductList);

    }

    /**
     * Gets List of GuestPurchaseEvent.
     * @return The GuestPurchaseEvent List.
     */
    public List<GuestPurchaseEvent> getGuestProductList() {
        return guestProductList;
    }

    /**
     * Sets the list of GuestPurchaseEvent.
     * @param guestProductList The GuestPurchaseEvent List.
     */
    public void setGuestProductList(List<GuestPurchaseEvent> guestProductList) {
        this.guestProductList = guestProductList;
    }
}

/*
 * Adds nothing to ProductEntry; the type alone marks an entry as a cached guest purchase.
 */
package com.pelvivio.rtp.livepasslibrary.livebar;

public class GuestProductEntry extends ProductEntry {
}

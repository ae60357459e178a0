/*
 * Adds nothing to ProductEntry; the type alone marks the signed-in user's product entry.
 */
package com.pelvivio.rtp.livepasslibrary.livebar;

public class UserProductEntry extends ProductEntry {
}

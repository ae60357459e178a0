/*
 * Declares an empty class with no fields or behaviour.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce.response.user;

public class UserInfo {
}

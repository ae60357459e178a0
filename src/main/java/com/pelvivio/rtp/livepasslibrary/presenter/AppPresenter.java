/*
 * Empty presenter class with no state or behaviour.
 */
package com.pelvivio.rtp.livepasslibrary.presenter;

public class AppPresenter {
}

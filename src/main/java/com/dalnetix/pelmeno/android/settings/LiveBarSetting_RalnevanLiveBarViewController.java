/*
 * Builds a live bar setting from a plist dictionary: the superclass fills the base fields, then
 * each dictionary in the Notifications array becomes a Notification, kept in array order.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;
import java.util.ArrayList;

public class LiveBarSetting_RalnevanLiveBarViewController extends LiveBarSetting
        implements Serializable {

    private static final long serialVersionUID = 5288267509904689L;

    private static final String NOTIFICATIONS = "Notifications";
    private ArrayList<Notification> notifications;

    @Override
    public String toString() {
        String rval = super.toString() + " extra {";
        rval += "\nnotifications =" + notifications;
        rval += "\n}";
        return rval;
    }

    /**
     * Construct a LiveBarSetting_RalnevanLiveBarViewController from the supplied dictionary
     *
     * @param dict
     * @return LiveBarSetting_RalnevanLiveBarViewController
     */
    @Override
    public LiveBarSetting_RalnevanLiveBarViewController init(Dict dict) {
        super.init(dict);
        Array plistArray = getConfigurationArray(dict, NOTIFICATIONS);
        // A new list is made on each init, so calling init again replaces the notifications rather
        // than adding to them.
        notifications = new ArrayList<Notification>();
        for (int i = 0; i < plistArray.size(); i++) {
            // Every element must be a Dict; any other element type throws ClassCastException and
            // init does not complete.
            Dict notificationDict = (Dict) plistArray.get(i);
            notifications.add(Notification.load(notificationDict));
        }
        return this;
    }

    /**
     * Returns the live list itself, which is null until init has run.
     */
    public ArrayList<Notification> getNotifications() {
        return notifications;
    }

    @Override
    public void detach() {
        super.detach();
    }
}

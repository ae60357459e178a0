/*
 * Keeps an ordered list of LiveFeedSetting objects built from a plist Array and acts as their
 * observable parent. load fills the list once through initSettings. addObserver registers the
 * observer on the container and on each setting present at that moment, so settings must be loaded
 * first for observers to reach them. doNotification marks the container changed before notifying,
 * which java.util.Observable needs before it calls any observer.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class LiveFeedSettings extends Observable implements Serializable {

  private static final long serialVersionUID = 6271528174401539659L;

  public static final String LIVE_FEED_SETTINGS_UPDATED = "LiveFeedSettingsUpdated";
  public static final String NAME = "name";

  ArrayList<LiveFeedSetting> settings = new ArrayList<LiveFeedSetting>();

  @Override
  public String toString() {
    String rval = this.getClass().getSimpleName() + "{";

    rval += "\nsettings =" + this.settings;

    return rval + "\n}";
  }

  public static LiveFeedSettings load(Array array) {
    LiveFeedSettings settings = new LiveFeedSettings();

    settings.initSettings(array);
    return settings;
  }

  @Override
  public void addObserver(Observer observer) {
    super.addObserver(observer);
    for (LiveFeedSetting o : settings) {
      o.addObserver(observer);
    }
  }

  /**
   * Linear search returning the first setting whose name equals key, or null when none does; key
   * must not be null, since equals is called on it.
   */
  public LiveFeedSetting findSetting(String key) {
    LiveFeedSetting rval = null;

    for (LiveFeedSetting currOpt : settings) {
      if (key.equals(currOpt.getName())) {
        rval = currOpt;
        break;
      }
    }
    return rval;
  }

  /**
   * Every element must be a Dict; any other plist type fails the cast.
   */
  private void initSettings(Array plistArray) {
    for (PListObject opn : plistArray) {
      Dict dict = (Dict) opn;
      settings.add(LiveFeedSetting.load(dict));
    }
  }

  public ArrayList<LiveFeedSetting> getSettings() {
    return settings;
  }

  public void doNotification() {
    setChanged();
    notifyObservers(LIVE_FEED_SETTINGS_UPDATED);

  }
  /**
   * Detaches each setting and then empties the list, so findSetting returns null for any key
   * afterwards.
   */
  public void detach(){
    if(this.settings!=null){
      for(LiveFeedSetting setting:settings){
        setting.detach();
      }
      settings.clear();
    }
  }
  // the individual feed settings are not carried over; an empty container is returned
  public com.pelvivio.rtp.livepasslibrary.settings.app.LiveFeedSettings upgrade(){
    com.pelvivio.rtp.livepasslibrary.settings.app.LiveFeedSettings feedSettings=new com.pelvivio.rtp.livepasslibrary.settings.app.LiveFeedSettings();
    if(this.settings!=null && this.settings.size()>0){
      for(LiveFeedSetting feedSetting:settings){
      }
    }
    return feedSettings;
  }
}

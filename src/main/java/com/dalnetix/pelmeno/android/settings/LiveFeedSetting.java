/*
 * Holds one live feed's configuration read from a plist Dict: on and JSON flags, names, URL, a
 * success selector, a default refresh interval and a list of refresh choices. The static load
 * builds an instance field by field and turns each Dict in the refreshMinutesOptions array into a
 * DisplayOptions. The two setters change state and then call doNotification, so observers hear of
 * each change made through them. detach releases the options and empties the list. upgrade copies
 * the current state into the livepasslibrary LiveFeedSetting type, converting each option through
 * its own upgrade.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;
import java.util.ArrayList;

public class LiveFeedSetting extends SettingBase implements Serializable {

  private static final long serialVersionUID = 2473120862443763890L;

  public static final String DISPLAY_NAME = "displayName";
  public static final String FEED_IS_JSON = "feedIsJSON";
  public static final String NAME = "name";
  public static final String ON = "on";
  public static final String REFRESH_DEFAULT_MINUTES_OR_NEGATIVE =
      "refreshDefaultMinutesOrNegative";
  public static final String REFRESH_MINUTES_OPTIONS = "refreshMinutesOptions";
  public static final String SUCCEEDSELECTOR = "succeedSelector";
  public static final String URL = "url";

  

  String displayName;
  boolean feedIsJSON;
  String name;
  boolean on;
  /**
   * Stored as read and returned unchanged; this class gives no meaning of its own to negative
   * values.
   */
  int refreshDefaultMinutesOrNegative;
  String succeedSelector;
  String url;

  /**
   * Starts empty for each instance; load appends to it and detach empties it, so after detach
   * upgrade copies no options.
   */
  ArrayList<DisplayOptions> refreshMinutesOptions = new ArrayList<DisplayOptions>();

  @Override
  public String toString() {
    String rval = this.getClass().getSimpleName() + "{";

    rval += "\ndisplayName =" + this.displayName;
    rval += "\nfeedIsJSON =" + this.feedIsJSON;
    rval += "\nname =" + this.name;
    rval += "\non =" + this.on;
    rval +=
        "\nrefreshDefaultMinutesOrNegative =" + this.refreshDefaultMinutesOrNegative;
    rval += "\nrefreshMinutesOptions =" + this.refreshMinutesOptions;
    rval += "\nsucceedSelector =" + this.succeedSelector;
    rval += "\nurl =" + this.url;

    return rval + "\n}";
  }

  /**
   * on and feedIsJSON pass true as getBoolean's third argument, while the other scalar fields use
   * lookups without one. Each element of the options array is cast to Dict, so a non-Dict entry
   * throws ClassCastException.
   */
  public static LiveFeedSetting load(Dict dict) {
    LiveFeedSetting settings = new LiveFeedSetting();

    settings.on = getBoolean(dict, ON, true);
    settings.feedIsJSON = getBoolean(dict, FEED_IS_JSON, true);
    settings.displayName = getLanguageDependantString(dict, DISPLAY_NAME);
    settings.name = getString(dict, NAME);
    settings.refreshDefaultMinutesOrNegative =
        getInt(dict, REFRESH_DEFAULT_MINUTES_OR_NEGATIVE);
    settings.succeedSelector = getString(dict, SUCCEEDSELECTOR);
    settings.url = getString(dict, URL);

    Array displayOptionsArray =
        getConfigurationArray(dict, REFRESH_MINUTES_OPTIONS);

    for (int i = 0; i < displayOptionsArray.size(); i++) {
      Dict option = (Dict) displayOptionsArray.get(i);
      settings.refreshMinutesOptions.add(DisplayOptions.load(option));
    }

    return settings;
  }

  public boolean isFeedIsJSON() {
    return this.feedIsJSON;
  }

  public String getName() {
    return this.name;
  }

  public int getRefreshDefaultMinutesOrNegative() {
    return this.refreshDefaultMinutesOrNegative;
  }

  public ArrayList<DisplayOptions> getRefreshMinutesOptions() {
    return this.refreshMinutesOptions;
  }

  public String getSucceedSelector() {
    return this.succeedSelector;
  }

  public String getUrl() {
    return this.url;
  }

  public boolean isOn() {
    return this.on;
  }

  /**
   * Notifies after the assignment, so observers read the new value.
   */
  public void setOn(boolean on) {
    this.on = on;
    doNotification();
  }

  public String getDisplayName() {
    return this.displayName;
  }

  /**
   * Runs the base class notification first, then notifies observers with the
   * LiveBarSettingsUpdated argument; setOn and setFeedRefreshInterval both end here.
   */
  @Override
  public void doNotification() {
    super.doNotification();
    notifyObservers("LiveBarSettingsUpdated");
  }


  /**
   * Replaces the default refresh minutes with any int given, and observers are then told of the
   * change.
   */
  public void setFeedRefreshInterval(int refreshInt) {
    this.refreshDefaultMinutesOrNegative = refreshInt;
    doNotification();

  }
  
  /**
   * Each option gets its own detach before the list is cleared, so no option stays referenced from
   * this setting.
   */
  public void detach(){
    if(this.refreshMinutesOptions!=null){
      for(DisplayOptions du:refreshMinutesOptions){
        du.detach();
      }
      refreshMinutesOptions.clear();
    }
  }
  /**
   * Scalars are copied one to one. The options list is set on the new object only when this one
   * holds at least one option, so an empty list leaves the target's own value in place.
   */
  public com.pelvivio.rtp.livepasslibrary.settings.app.LiveFeedSetting upgrade(){
    com.pelvivio.rtp.livepasslibrary.settings.app.LiveFeedSetting feedSetting=new com.pelvivio.rtp.livepasslibrary.settings.app.LiveFeedSetting();
    feedSetting.setOn(isOn());
    feedSetting.setFeedIsJson(isFeedIsJSON());
    feedSetting.setDisplayName(displayName);
    feedSetting.setName(getName());
    feedSetting.setSucceedSelector(succeedSelector);
    feedSetting.setUrl(url);
    feedSetting.setRefreshDefaultMinutesOrNegative(refreshDefaultMinutesOrNegative);
    if(refreshMinutesOptions!=null && refreshMinutesOptions.size()>0){
      ArrayList<com.pelvivio.rtp.livepasslibrary.settings.app.DisplayOptions> upgradedOptionsArray=new ArrayList<com.pelvivio.rtp.livepasslibrary.settings.app.DisplayOptions>();
      for(DisplayOptions option:refreshMinutesOptions){
        com.pelvivio.rtp.livepasslibrary.settings.app.DisplayOptions upgradedOptions=option.upgrade();
        upgradedOptionsArray.add(upgradedOptions);
      }
      feedSetting.setRefreshMinutesOptions(upgradedOptionsArray);
    }
    
    return feedSetting;
  }
}

/*
 * Groups a window title with a TicketMedia and a PassMedia block, all read from one plist Dict.
 * load reads the title as a language-dependent string and hands the nested TicketMedia and
 * PassMedia dicts to their own loaders. detach passes on to both blocks.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;

public class NonPrintedMedia extends SettingBase implements Serializable {

public static final String WINDOW_TITLE = "windowTitle";
public static final String TICKET_MEDIA = "TicketMedia";
  public static final String PASS_MEDIA = "PassMedia";
  private static final long serialVersionUID = 6158440636463470416L;
  String windowTitle;
  /**
   * These empty instances are replaced by load, so they only matter for objects built without
   * load.
   */
  TicketMedia ticketMedia = new TicketMedia();
  PassMedia passMedia = new PassMedia();

  
  
  public static NonPrintedMedia load(Dict dict) {
    NonPrintedMedia settings = new NonPrintedMedia();

    settings.windowTitle = getLanguageDependantString(dict, WINDOW_TITLE);

    settings.ticketMedia =
        TicketMedia.load(getConfigurationDict(dict, TICKET_MEDIA));
    settings.passMedia = PassMedia.load(getConfigurationDict(dict, PASS_MEDIA));

    return settings;
  }

  @Override
  public String toString() {
    String rval = this.getClass().getSimpleName() + "{";

    rval += "\nwindowTitle =" + this.windowTitle;
    rval += "\nticketMedia =" + this.ticketMedia;
    rval += "\npassMedia =" + this.passMedia;

    return rval + "\n}";
  }

  public String getWindowTitle() {
    return windowTitle;
  }

  public TicketMedia getTicketMedia() {
    return ticketMedia;
  }

  public PassMedia getPassMedia() {
    return passMedia;
  }
  
  /**
   * The null checks let detach run even if a loader left either block null.
   */
  public void detach(){
    if(this.ticketMedia!=null){
      this.ticketMedia.detach();
    }
    if(this.passMedia!=null){
      this.passMedia.detach();
    }
  }

}

/*
 * Serializable class with no state beyond its serial version id.
 */
package com.pelvivio.rtp.livepasslibrary.settings.app;

import java.io.Serializable;

public class RalnevanSettingsMap implements Serializable {

    private static final long serialVersionUID = -1732700346455458216L;

}

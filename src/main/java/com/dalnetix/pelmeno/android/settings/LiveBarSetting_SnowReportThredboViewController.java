package com.dalnetix.pelmeno.android.settings;

import java.io.Serializable;

/**
 * SnowReportThredboViewController
 * <p/>
 * for a Thredbo specific snow report
 */
public class LiveBarSetting_SnowReportThredboViewController extends LiveBarSetting_SnowReportGenericViewController
        implements Serializable {

    /**
     * Parses exactly like the generic snow report; only the class name differs, for lookup by
     * className.
     */
    private static final long serialVersionUID = -6470442815316516449L;
}

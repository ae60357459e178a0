/*
 * Holds one default URL plus one URL per deployment environment, each given once in the
 * constructor. getUrlBaseOnEnvironment selects among them by the environment string from the
 * MainApp singleton. The other getters return the stored values unchanged.
 */
package com.pelvivio.rtp.livepasslibrary.settings.app;

import com.pelvivio.rtp.livepasslibrary.application.MainApp;

import java.io.Serializable;

public class PelmeNoPlistUrl implements Serializable {

    private static final long serialVersionUID = 6589507819670515678L;

    private String url;

    private String urlDev;

    private String urlQa;

    private String urlStaging;

    private String urlRelease;

    /**
     * Arguments are stored as given; any of them may be null, and that null is returned by the
     * matching getter.
     */
    public PelmeNoPlistUrl(String url, String urlDev, String urlQa,
            String urlStaging, String urlRelease) {
        this.url = url;
        this.urlDev = urlDev;
        this.urlQa = urlQa;
        this.urlStaging = urlStaging;
        this.urlRelease = urlRelease;
    }

    @Override
    public String toString() {
        StringBuffer sb =
                new StringBuffer().append("PelmeNoPlistUrl: {\n");
        sb.append("\turl: ").append(this.url).append("\n");
        sb.append("\turlDev:").append(this.urlDev).append("\n");
        sb.append("\turlQa:").append(this.urlQa).append("\n");
        sb.append("\turlStaging:").append(this.urlStaging).append("\n");
        sb.append("\turlRelease:").append(this.urlRelease).append("\n");
        sb.append("}");
        return sb.toString();
    }

    public String getUrl() {
        return this.url;
    }

    public String getUrlBaseOnEnvironment() {
        // Chooses by exact, case-sensitive match on the environment string: null gives url, "DEV"
        // gives urlDev, "QA" gives urlQa, "Staging" gives urlStaging and "Release" gives
        // urlRelease. Any other value, for example "dev", falls back to url. The singleton is
        // queried again for each comparison.
        return (MainApp
                .getUniqueInstance().getEnvironemnt() == null) ? this.url
                : MainApp.getUniqueInstance().getEnvironemnt()
                        .equals("DEV") ? this.urlDev
                        : MainApp.getUniqueInstance().getEnvironemnt()
                                .equals("QA") ? this.urlQa
                                : MainApp
                                        .getUniqueInstance().getEnvironemnt()
                                        .equals("Staging")
                                        ? this.urlStaging : MainApp
                                                .getUniqueInstance()
                                                .getEnvironemnt()
                                                .equals("Release")
                                                        ? this.urlRelease
                                                        : this.url;
    }

    public String getUrlDev() {
        return this.urlDev;
    }

    public String getUrlQa() {
        return this.urlQa;
    }

    public String getUrlStaging() {
        return this.urlStaging;
    }

    public String getUrlRelease() {
        return this.urlRelease;
    }

}

/*
 * Holds an environment label and a GCM key and project number. All three are set once in the
 * constructor and read only through getters.
 */
package com.pelvivio.rtp.livepasslibrary.settings.app;

import java.io.Serializable;

public class RalnevanSettings implements Serializable {

    private static final long serialVersionUID = -5196923062678178336L;

    private String gcmKey;

    private String gcmProjectNumber;

    private String env;

    /**
     * env comes first here, ahead of the two GCM values.
     */
    public RalnevanSettings(String env, String gcmKey, String gcmProjectNumber) {
        this.gcmKey = gcmKey;
        this.gcmProjectNumber = gcmProjectNumber;
        this.env = env;
    }

    public String getGcmKey() {
        return this.gcmKey;
    }

    public String getGcmProjectNumber() {
        return this.gcmProjectNumber;
    }

    /**
     * @return the env
     */
    public String getEnv() {
        return this.env;
    }

}

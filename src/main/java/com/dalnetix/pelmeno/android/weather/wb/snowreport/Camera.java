/*
 * Serializable pair of an image source and its caption, both fixed at construction. toString lists
 * both on separate lines for logging.
 */
package com.dalnetix.pelmeno.android.weather.wb.snowreport;

import java.io.Serializable;

public class Camera implements Serializable {
    private static final long serialVersionUID = -2020520784996223754L;

    public final static String TAG = "Camera";

    private String source;
    private String caption;

    /**
     * Either argument may be null; nothing here checks it.
     */
    public Camera(String source, String caption) {
        this.source = source;
        this.caption = caption;
    }

    public String getSource() {
        return source;
    }

    public String getCaption() {
        return caption;
    }

    @Override
    public String toString() {
        String rval = getClass().getSimpleName() + "{";
        rval += "\nsource =" + source;
        rval += "\ncaption =" + caption;
        rval += "\n}";
        return rval;
    }
}

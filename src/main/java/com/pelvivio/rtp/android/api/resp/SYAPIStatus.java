/*
 * Holds a numeric status code with optional message and validation text, parsed from a JSON object
 * in which only Code is required. isSuccessful treats code 0 as success and everything else as
 * failure, so a status created without ever calling setCode also reports success.
 */
package com.pelvivio.rtp.android.api.resp;

import com.dalnetix.pelmeno.android.util.StringUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SYAPIStatus implements Serializable {

    private static final long serialVersionUID = 6931144490294166038L;


    private static final String JSON_PROP_CODE = "Code";
    private static final String JSON_PROP_MSG = "Message";
    private static final String JSON_PROP_VALID_MSG = "ValidationMessage";

    private static final int CODE_SUCCESSFUL = 0x00;


    private int code;
    private String message;
    private String validationMessage;


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getValidationMessage() {
        return validationMessage;
    }

    public void setValidationMessage(String validationMessage) {
        this.validationMessage = validationMessage;
    }

    public boolean isSuccessful() {
        return this.code == CODE_SUCCESSFUL;
    }


    /**
     * Returns null when src is null or has no Code key. Message and ValidationMessage stay null
     * when absent. A Code that getInt cannot read as a number throws JSONException instead of
     * returning null.
     */
    public static SYAPIStatus parse(JSONObject src) throws JSONException {
        SYAPIStatus value = null;
        if (src != null && src.has(JSON_PROP_CODE)) {
            value = new SYAPIStatus();

            value.setCode(src.getInt(JSON_PROP_CODE));

            if (src.has(JSON_PROP_MSG)) {
                value.setMessage(StringUtils.stringByRemoveNull(src.getString(JSON_PROP_MSG)));
            }
            if (src.has(JSON_PROP_VALID_MSG)) {
                value.setValidationMessage(StringUtils.stringByRemoveNull(src.getString(JSON_PROP_VALID_MSG)));
            }
        }
        return value;
    }

}

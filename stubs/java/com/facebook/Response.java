/* Stand-in for the Facebook Android SDK 3.x (com.facebook.Response), a sign-in service, not rebuilt:
 * the answer of a Graph request, either a graph object or an error. */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
    private final String rawResponse;
    private final GraphObject graphObject;
    private final FacebookRequestError error;

    Response(Request request, String rawResponse, GraphObject graphObject, FacebookRequestError error) {
        this.rawResponse = rawResponse;
        this.graphObject = graphObject;
        this.error = error;
    }

    /** Null when the request failed. */
    public final GraphObject getGraphObject() {
        return graphObject;
    }

    /** Null when the request succeeded. */
    public final FacebookRequestError getError() {
        return error;
    }

    public final String getRawResponse() {
        return rawResponse;
    }

    @Override
    public String toString() {
        return "{Response:  responseCode: " + (error != null ? error.getRequestStatusCode() : 200) + ", graphObject: "
                + graphObject + ", error: " + error + "}";
    }
}

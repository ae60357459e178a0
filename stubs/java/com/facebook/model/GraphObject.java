/* Stand-in for the Facebook Android SDK 3.x (com.facebook.model.GraphObject), a sign-in service, not
 * rebuilt: a Graph API answer over its JSON object. Factory gives a GraphObject (or GraphUser) view of
 * a JSONObject; only these two types are supported. */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();

    Object getProperty(String propertyName);

    final class Factory {
        private Factory() {
        }

        public static GraphObject create(JSONObject json) {
            return new JsonGraphUser(json != null ? json : new JSONObject());
        }

        public static <T extends GraphObject> T create(JSONObject json, Class<T> graphObjectClass) {
            if (graphObjectClass != GraphObject.class && graphObjectClass != GraphUser.class) {
                throw new UnsupportedOperationException("Only GraphObject and GraphUser are supported: " + graphObjectClass);
            }
            return graphObjectClass.cast(create(json));
        }
    }

    /** The one implementation: plain property reads on the JSON object. */
    final class JsonGraphUser implements GraphUser {
        private final JSONObject json;

        JsonGraphUser(JSONObject json) {
            this.json = json;
        }

        public JSONObject getInnerJSONObject() {
            return json;
        }

        public Object getProperty(String propertyName) {
            Object value = json.opt(propertyName);
            return value == JSONObject.NULL ? null : value;
        }

        private String getString(String name) {
            Object value = getProperty(name);
            return value != null ? value.toString() : null;
        }

        public String getId() {
            return getString("id");
        }

        public String getName() {
            return getString("name");
        }

        public String getFirstName() {
            return getString("first_name");
        }

        public String getLastName() {
            return getString("last_name");
        }

        public String getUsername() {
            return getString("username");
        }

        @Override
        public String toString() {
            return "GraphObject" + json;
        }
    }
}

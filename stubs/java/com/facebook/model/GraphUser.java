/* Stand-in for the Facebook Android SDK 3.x (com.facebook.model.GraphUser), a sign-in service, not
 * rebuilt: the Graph "user" fields the app reads. */
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getId();

    String getName();

    String getFirstName();

    String getLastName();

    String getUsername();
}

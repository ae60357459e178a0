/*
 * Maps a user-profiles result element onto three properties for ksoap2: a response status and a
 * message that share one namespace, and a UserProfiles list in another namespace. ksoap2 reads
 * each index's name, namespace and type from getPropertyInfo and parses the matching child. It
 * passes that child to setProperty, and the getters then expose the status, message and profiles.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class RetrieveUserProfilesResult implements KvmSerializable {
    private static final int STATUS_INDEX = 0;
    private static final int MESSAGE_INDEX = 1;
    private static final int PROFILES_INDEX = 2; /* UserProfiles */

    private static final int MAX_INDEX = 3;

    /**
     * Reads 0 until index 0 is set, since an int field cannot be null.
     */
    private int mStatus;
    private String mMessage;
    /**
     * Preset to an empty list, so getProfiles is non-null until setProperty is given null.
     */
    private UserProfiles mProfiles = new UserProfiles();

    public int getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public UserProfiles getProfiles() {
        return mProfiles;
    }

    @Override
    public Object getProperty(int ndx) {
        Object value;
        switch (ndx) {
            case STATUS_INDEX:
                // Boxed to Integer when returned through the Object slot.
                value = mStatus;
                break;
            case MESSAGE_INDEX:
                value = mMessage;
                break;
            case PROFILES_INDEX:
                value = mProfiles;
                break;
            default:
                throw new IllegalArgumentException("Illegal property index");
        }
        return value;
    }

    @Override
    public int getPropertyCount() {
        return MAX_INDEX;
    }

    @Override
    public void getPropertyInfo(int ndx, Hashtable map, PropertyInfo info) {
        switch (ndx) {
            case STATUS_INDEX:
                info.setName("ResponseStatus");
                info.setNamespace("http://responseBase.dalnetix.com/2011/02/01");
                info.setType(Integer.class);
                break;
            case MESSAGE_INDEX:
                info.setName("Message");
                info.setNamespace("http://responseBase.dalnetix.com/2011/02/01");
                info.setType(String.class);
                break;
            case PROFILES_INDEX:
                info.setName("UserProfiles");
                info.setNamespace("http://userProfiles.dalnetix.com/2011/02/01");
                info.setType(UserProfiles.class);
                break;
            default:
                throw new IllegalArgumentException("Illegal property index");
        }
    }

    @Override
    public void setProperty(int ndx, Object obj) {
        switch (ndx) {
            case STATUS_INDEX:
                // Unboxing cast: null throws NullPointerException and a value of any other type
                // throws ClassCastException.
                mStatus = (Integer) obj;
                break;
            case MESSAGE_INDEX:
                mMessage = (String) obj;
                break;
            case PROFILES_INDEX:
                // Replaces the preset empty list with the parsed one.
                mProfiles = (UserProfiles) obj;
                break;
            default:
                throw new IllegalArgumentException("Illegal property index");
        }
    }
}

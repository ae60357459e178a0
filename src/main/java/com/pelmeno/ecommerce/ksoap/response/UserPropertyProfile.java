/*
 * Adds three properties (a code, a description and a value) to UserProfile through the ksoap2
 * indexed-property interface, and also renders them as JSON and as text. getProperty, setProperty
 * and getPropertyInfo answer for indices 7, 8 and 9 and pass any other index to the superclass.
 * getPropertyCount reports 10, so the superclass slots and these three are read and written as one
 * property list.
 */
package com.pelmeno.ecommerce.ksoap.response;

import java.io.Serializable;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class UserPropertyProfile extends UserProfile implements Serializable
{
    private static final long serialVersionUID = 278991340640671943L;

    private Integer mUserPropertyCode;

    private String  mUserProperyDescr;
    
    private String  mUserPropertyValue;

    /**
     * The three fields take the consecutive slots 7, 8 and 9, and MAX_INDEX is 10. Changing
     * CODE_INDEX moves all four values together.
     */
    private static final int CODE_INDEX  = 7;
    private static final int DESCR_INDEX = CODE_INDEX + 1;
    private static final int VALUE_INDEX = DESCR_INDEX + 1;
    /**
     * MAX_INDEX is one past the last slot. getPropertyCount returns it, so a serializer walking
     * 0..count-1 reaches index 9.
     */
    private static final int MAX_INDEX   = VALUE_INDEX + 1;

    public String toString()
    {
        // The result is the superclass text followed by, for example, "UserPropertyProfile: extra
        // {mUserPropertyCode:5; mUserProperyDescr:x; mUserPropertyValue:y}". A null field is
        // concatenated as "null".
        String rval = super.toString() + this.getClass().getSimpleName() + ": extra {";
        
        String[] label = {
           "mUserPropertyCode"
          ,"mUserProperyDescr"
          ,"mUserPropertyValue"
        };
        Object[] fields = {
           mUserPropertyCode
          ,mUserProperyDescr
          ,mUserPropertyValue
        };
        for (int i = 0; i < label.length; i++)
        {
            String outTxt = label[i] + ":" + fields[i];
            // The separator goes only between entries, so no "; " comes before the first label or
            // after the last.
            if (i > 0) rval += "; ";
            rval += outTxt;
        }
        
        return rval+"}";
    }
    
    /**
     * The keys are "code", "name" and "value". With org.json, putting a null value removes the
     * key, so null fields are left out. A JSONException is printed, and whatever was already put
     * is still returned.
     */
    public JSONObject toJSON()
    {
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("code", mUserPropertyCode);
            obj.put("name", mUserProperyDescr);
            obj.put("value", mUserPropertyValue);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return obj;
    }

    public Integer getUserPropertyCode()
    {
        return mUserPropertyCode;
    }

    public String getUserProperyDescr()
    {
        return mUserProperyDescr;
    }

    public String getUserPropertyValue()
    {
        return mUserPropertyValue;
    }

    @Override
    public Object getProperty(int index)
    {
        Object value;
        switch (index)
        {
            case CODE_INDEX: {
                value = this.mUserPropertyCode;
                break;
            }
            case DESCR_INDEX: {
                value = this.mUserProperyDescr;
                break;
            }
            case VALUE_INDEX: {
                value = this.mUserPropertyValue;
                break;
            }
            default: {
                value = super.getProperty(index);
            }
        }
        return value;
    }

    /**
     * The count covers the superclass indices as well as this class's three, not just the extra
     * fields.
     */
    public int getPropertyCount()
    {
        return MAX_INDEX;
    }

    /**
     * Each of the three slots reports its SOAP element name, the shared namespace and its Java
     * type (Integer for the code, String for the other two). Other indices fall through to the
     * superclass.
     */
    @SuppressWarnings("unchecked")
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        switch (index)
        {
            case CODE_INDEX: {
                info.setName("UserPropertyCode");
                info.setNamespace("http://UserPropertyProfile.dalnetix.com/2011/02/01");
                info.setType(Integer.class);
                break;
            }
            case DESCR_INDEX: {
                info.setName("UserPropertyDescription");
                info.setNamespace("http://UserPropertyProfile.dalnetix.com/2011/02/01");
                info.setType(String.class);
                break;
            }
            case VALUE_INDEX: {
                info.setName("UserPropertyValue");
                info.setNamespace("http://UserPropertyProfile.dalnetix.com/2011/02/01");
                info.setType(String.class);
                break;
            }
            default: {
                super.getPropertyInfo(index, properties, info);
            }
        }
    }

    /**
     * The casts accept null but throw ClassCastException if the code slot receives something other
     * than an Integer or a text slot receives something other than a String.
     */
    public void setProperty(int index, Object value)
    {
        switch (index)
        {
            case CODE_INDEX: {
                mUserPropertyCode = (Integer) value;
                break;
            }
            case DESCR_INDEX: {
                mUserProperyDescr = (String) value;
                break;
            }
            case VALUE_INDEX: {
                mUserPropertyValue = (String) value;
                break;
            }
            default: {
                super.setProperty(index, value);
            }
        }
    }
    
}

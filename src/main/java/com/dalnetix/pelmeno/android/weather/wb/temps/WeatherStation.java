/*
 * Simple framework mapping for a station element with required id and name attributes and Data
 * children. FeedMap reads it from the feed text and walks the children in document order.
 */
package com.dalnetix.pelmeno.android.weather.wb.temps;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class WeatherStation implements Serializable
{
    private static final long serialVersionUID = -4067197549158787278L;

    /**
     * inline means the Data elements sit directly under the station element, with no wrapping list
     * element.
     */
    @ElementList(name = "Data", inline = true)
    protected List<DataType> data;
    @Attribute(required = true)
    protected String id;
    @Attribute(required = true)
    protected String name;

    /**
     * Creates an empty list when none has been set, so callers can loop over the result without a
     * null check.
     */
    public List<DataType> getData()
    {
        if (data == null) {
            data = new ArrayList<DataType>();
        }
        return this.data;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String value)
    {
        this.name = value;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String value)
    {
        this.id = value;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + " [Data=" + data + ", id=" + id + ", name=" + name + "]\n";
    }
}

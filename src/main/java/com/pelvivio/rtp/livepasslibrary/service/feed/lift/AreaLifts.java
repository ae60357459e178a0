package com.pelvivio.rtp.livepasslibrary.service.feed.lift;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Maps one area element of a lift report. The name attribute is required, so an area without it
 * makes the whole report fail to parse.
 */
@Root(name = "area")
public class AreaLifts {

    /**
     * Inline means the lift elements sit directly under area with no wrapping element. Unlike
     * AreaRuns, this list is not marked optional.
     */
    @ElementList(inline = true)
    protected List<LiftDef> lift;
    @Attribute(required = true)
    protected String name;

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [lift=" + lift + ", name=" + name + "]\n";
    }

    /**
     * Gets the value of the lift property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the lift property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getLifts().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link LiftDef }
     *
     *
     * @return Always non-null
     */
    public List<LiftDef> getLifts() {
        // Created on first access so callers never get null, even for an area built in code.
        if (lift == null) {
            lift = new ArrayList<>();
        }
        return this.lift;
    }

    /**
     * Gets the value of the name property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is
     * {@link String }
     *
     */
    public void setName(String value) {
        this.name = value;
    }
}

package com.pelvivio.rtp.livepasslibrary.service.feed.runs;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Maps one area element of a run report. name is required; run elements are optional.
 */
@Root(name = "area")
public class AreaRuns {

    /**
     * Marked optional so an area with no runs still parses. In that case the list stays null until
     * getRuns.
     */
    @ElementList(inline = true, required = false)
    protected List<RunDef> run;
    @Attribute(required = true)
    protected String name;

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [run=" + run + ", name=" + name
                + "]\n";
    }

    /**
     * Gets the value of the run property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside this object. This is why there is not a
     * <CODE>set</CODE> method for the run property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRuns().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link RunDef }
     *
     *
     * @return Always non-null
     */
    public List<RunDef> getRuns() {
        // Created on first access so callers never get null.
        if (run == null) {
            run = new ArrayList<>();
        }
        return this.run;
    }

    /**
     * Gets the value of the name property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setName(String value) {
        this.name = value;
    }
}

package com.dalnetix.pelmeno.feeds.groomingReport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Simple XML mapping of an <area> element. The name attribute is required, so an area without one
 * fails deserialization.
 */
@Root(name = "area")
public class AreaRuns implements Serializable {

    private static final long serialVersionUID = -8207060446251593549L;

    /**
     * Runs are inline child elements and may be absent, in which case this stays null until
     * getRuns is called.
     */
    @ElementList(required = false, inline = true)
    protected List<RunDef> run;

    @Attribute(required = true)
    protected String name;

    @Override
	public String toString() {
		String s = getClass().getSimpleName() + " [run=";
		s += run + ", name=" + name + "]\n";
		return s;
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
     * 
     * <pre>
     * getRuns().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link RunDef }
     * 
     * 
     * @return
     *         The value of the run property.
     */
    public List<RunDef> getRuns() {
        // Created lazily, so the first call mutates this object. toString before that call prints
        // run=null.
        if (run == null) {
            run = new ArrayList<RunDef>();
        }
        return this.run;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *         possible object is
     *         {@link String }
     * 
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *            allowed object is
     *            {@link String }
     * 
     */
    public void setName(String value) {
        this.name = value;
    }

}

package com.dalnetix.pelmeno.feeds.liftStatusReport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Maps one <area> element. Because the list is inline, each <lift> sits directly under <area> with
 * no wrapper element, and name must be present.
 */
@Root(name = "area")
public class AreaLifts implements Serializable {

	private static final long serialVersionUID = -4929248873067472564L;
	@ElementList(inline = true)
	protected List<LiftDef> lift;
	@Attribute(required = true)
	protected String name;

	@Override
	public String toString() {
		String s = this.getClass().getSimpleName() + " [lift=";
		s += this.lift + ", name=" + this.name + "]\n";
		return s;
	}

	/**
	 * Gets the value of the lift property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside this
	 * object. This is why there is not a <CODE>set</CODE> method for the lift property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getLifts().add(newItem);
	 * </pre>
	 * 
	 */
	public List<LiftDef> getLifts() {
		// The field is null until parsing or a caller fills it, so create it once here and hand
		// out the same live list on every call.
		if (this.lift == null) {
			this.lift = new ArrayList<LiftDef>();
		}
		return this.lift;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

}

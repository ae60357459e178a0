package com.dalnetix.pelmeno.feeds.snowReport;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Maps one <mountain> element. Every amount but base is an optional element; base and the name
 * attribute are required.
 */
@Root(name = "mountain")
public class MountainType {

	@Element(required = false)
	protected AmountDef snow12Hours;
	@Element(required = false)
	protected AmountDef snow24Hours;
	@Element(required = false)
	protected AmountDef snow48Hours;
	/**
	 * snow72Hours and snow7Days start as empty AmountDef objects, so their getters return non-null
	 * unless replaced, yet getAmount() on an empty one returns null. The other optional amounts
	 * are null when not set.
	 */
	@Element(required = false)
	protected AmountDef snow72Hours = new AmountDef();
	@Element(required = false)
	protected AmountDef snow7Days = new AmountDef();
	@Element(required = false)
	protected AmountDef season;
	@Element(required = true)
	protected AmountDef base;
	/**
	 * Inline list: <snowMessage> elements sit directly under <mountain> with no wrapper element.
	 */
	@ElementList(inline = true, required = false)
	protected List<SnowMessageType> snowMessage;
	@Attribute(required = true)
	protected String name;

	/**
	 * Leaves out name and snowMessage.
	 */
	@Override
	public String toString() {
		String s = this.getClass().getSimpleName() + " [";
		s += "snow12Hours=" + snow12Hours + ", snow24Hours=" + snow24Hours + ", snow48Hours=" + snow48Hours + ", snow72Hours=" + snow72Hours;
		s += ", snow7Days=" + snow7Days + ", season=" + season + ", base=" + base + "]\n";
		return s;
	}

	/**
	 * Gets the value of the snow12Hours property.
	 * 
	 * @return possible object is {@link AmountDef }
	 * 
	 */
	public AmountDef getSnow12Hours() {
		// There is no setter for snow12Hours; it is set only by parsing.
		return snow12Hours;
	}

	/**
	 * Gets the value of the snow24Hours property.
	 * 
	 * @return possible object is {@link AmountDef }
	 * 
	 */
	public AmountDef getSnow24Hours() {
		return snow24Hours;
	}

	/**
	 * Sets the value of the snow24Hours property.
	 * 
	 * @param value
	 *            allowed object is {@link AmountDef }
	 * 
	 */
	public void setSnow24Hours(AmountDef value) {
		this.snow24Hours = value;
	}

	/**
	 * Gets the value of the snow48Hours property.
	 * 
	 * @return possible object is {@link AmountDef }
	 * 
	 */
	public AmountDef getSnow48Hours() {
		return snow48Hours;
	}

	/**
	 * Sets the value of the snow48Hours property.
	 * 
	 * @param value
	 *            allowed object is {@link AmountDef }
	 * 
	 */
	public void setSnow48Hours(AmountDef value) {
		this.snow48Hours = value;
	}

	/**
	 * Gets the value of the snow72Hours property.
	 * 
	 * @return possible object is {@link AmountDef }
	 * 
	 */
	public AmountDef getSnow72Hours() {
		return snow72Hours;
	}

	/**
	 * Sets the value of the snow72Hours property.
	 * 
	 * @param value
	 *            allowed object is {@link AmountDef }
	 * 
	 */
	public void setSnow72Hours(AmountDef value) {
		this.snow72Hours = value;
	}

	/**
	 * Gets the value of the snow7Days property.
	 * 
	 * @return possible object is {@link AmountDef }
	 * 
	 */
	public AmountDef getSnow7Days() {
		return snow7Days;
	}

	/**
	 * Sets the value of the snow7Days property.
	 * 
	 * @param value
	 *            allowed object is {@link AmountDef }
	 * 
	 */
	public void setSnow7Days(AmountDef value) {
		this.snow7Days = value;
	}

	/**
	 * Gets the value of the season property.
	 * 
	 * @return possible object is {@link AmountDef }
	 * 
	 */
	public AmountDef getSeason() {
		return season;
	}

	/**
	 * Sets the value of the season property.
	 * 
	 * @param value
	 *            allowed object is {@link AmountDef }
	 * 
	 */
	public void setSeason(AmountDef value) {
		this.season = value;
	}

	/**
	 * Gets the value of the base property.
	 * 
	 * @return possible object is {@link AmountDef }
	 * 
	 */
	public AmountDef getBase() {
		return base;
	}

	/**
	 * Sets the value of the base property.
	 * 
	 * @param value
	 *            allowed object is {@link AmountDef }
	 * 
	 */
	public void setBase(AmountDef value) {
		// The setter accepts null even though base is required when parsing.
		this.base = value;
	}

	/**
	 * Gets the value of the snowMessage property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside this
	 * object. This is why there is not a <CODE>set</CODE> method for the snowMessage property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getSnowMessage().add(newItem);
	 * </pre>
	 * 
	 */
	public List<SnowMessageType> getSnowMessage() {
		// Created on first use so callers never get null; the returned list is the live field.
		if (snowMessage == null) {
			snowMessage = new ArrayList<SnowMessageType>();
		}
		return this.snowMessage;
	}

}

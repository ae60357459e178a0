package com.dalnetix.pelmeno.feeds.webCams;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * <p>Java class for albumType complex type. The following schema fragment
 * specifies the expected content and/or content contained within this class.
 *
 * <pre>
 * &lt;complexType name="albumType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="cam" maxOccurs="unbounded">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="caption" type="{}captionType" maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *                 &lt;attribute name="src" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *       &lt;choice>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;/choice>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@Root(name="album")
public class AlbumType 
{	
    /**
     * Inline list of cam elements, matched by CamDef's root name. It is required by default.
     */
    @ElementList(inline=true)
    protected List<CamDef> cam;
    /**
     * The name may arrive as a child element or as an attribute. Each form is mapped to its own
     * field, and getName merges them.
     */
    @Element(name="name", required=false)
    protected String elementName;
    @Attribute(name="name", required=false)
    protected String attributeName;
   
    @Override
    public String toString() 
    {
        // Uses getName, so the printed name is whichever form was present.
        return getClass().getSimpleName() + " [" + "cam=" + cam + 
                ", name=" + getName() + "]\n";	
    }	

    /**
     * Gets the value of the cam property.
     * 
     * <p>This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside this object. This is why there is not a
     * <CODE>set</CODE> method for the cam property.
     * 
     * <p>For example, to add a new item, do as follows:
     * 
     * <pre>
     *    getCam().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link CamDef }
     * 
     * 
     */
    public List<CamDef> getCam() 
    {
        if (cam == null) 
        {
            cam = new ArrayList<CamDef>();
        }
        return this.cam;
    }

    /**
     * Gets the value of the name property, taken from the name element if
     * present, otherwise from the name attribute.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() 
    {
            // The element wins when both forms are present: a name element "A" with a name
            // attribute "B" gives "A". Returns null when neither is present.
            return (elementName != null) ? elementName : attributeName;
    }
}

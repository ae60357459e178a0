package com.dalnetix.pelmeno.feeds.webCams;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

/**
 * <p>Java class for galleryType complex type. The following schema fragment
 * specifies the expected content and/or content contained within this class.
 *
 * <pre>
 * &lt;complexType name="galleryType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="album" maxOccurs="unbounded">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="cam" maxOccurs="unbounded">
 *                     &lt;complexType>
 *                       &lt;complexContent>
 *                         &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                           &lt;sequence>
 *                             &lt;element name="caption" type="{}captionType" maxOccurs="unbounded" minOccurs="0"/>
 *                           &lt;/sequence>
 *                           &lt;attribute name="src" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *                         &lt;/restriction>
 *                       &lt;/complexContent>
 *                     &lt;/complexType>
 *                   &lt;/element>
 *                 &lt;/sequence>
 *                 &lt;choice>
 *                   &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *                   &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *                 &lt;/choice>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *       &lt;attribute name="updated" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute ref="{http://www.w3.org/2001/XMLSchema-instance}noNamespaceSchemaLocation"/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
public class GalleryType 
{
    /**
     * Inline list of album elements, matched by AlbumType's root name. It is required by default.
     */
    @ElementList(inline=true)
    protected List<AlbumType> album;
    /**
     * Required, so parsing fails without an updated attribute.
     */
    @Attribute(required=true)
    protected String updated;
    
    /**
     * Optional, package-private and without accessors, so only toString reads it.
     */
    @Attribute(required=false)
    String noNamespaceSchemaLocation;

    @Override
    public String toString() 
    {
    	// Prints the whole album tree, because each nested toString is called in turn. Every level
    	// ends with a newline, so objects appear on separate lines.
    	return getClass().getSimpleName() + " [" + "album=" + album + 
                ", updated=" + updated + 
                ", noNamespaceSchemaLocation=" + noNamespaceSchemaLocation + "]\n";	
    }	

    /**
     * Gets the value of the album property.
     * 
     * <p>This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside this object. This is why there is not a
     * <CODE>set</CODE> method for the album property.
     * 
     * <p>For example, to add a new item, do as follows:
     * 
     * <pre>
     *    getAlbum().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link AlbumType }
     * 
     * 
     */
    public List<AlbumType> getAlbum() 
    {
        // The list is created on first access. There is no setter, so adding through this list is
        // the only way to fill it outside parsing.
        if (album == null) 
        {
            album = new ArrayList<AlbumType>();
        }
        return this.album;
    }

    /**
     * Gets the value of the updated property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getUpdated() 
    {
        return this.updated;
    }

    /**
     * Sets the value of the updated property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setUpdated(String value) 
    {
        // Stored as the given text, with no date format checked.
        this.updated = value;
    }
}

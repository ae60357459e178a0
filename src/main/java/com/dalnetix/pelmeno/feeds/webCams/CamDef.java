package com.dalnetix.pelmeno.feeds.webCams;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * <p>Java class for anonymous complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="caption" type="{}captionType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="src" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@Root(name="cam")
public class CamDef 
{
    /**
     * A caption may come as child elements with languages or as a single attribute. Both can share
     * the name because one is an element and the other an attribute.
     */
    @ElementList(name="caption", required=false, inline=true)
    protected List<CaptionType> captionList;
    @Attribute(name="caption", required=false)
    protected String captionAttribute;
    /**
     * Required, so parsing fails without a src attribute.
     */
    @Attribute
    protected String src;
  
    @Override
    public String toString() 
    {
            // captionAttribute is not printed, so the output can show caption=null even when a
            // caption attribute is set.
            return getClass().getSimpleName() + " [" + "src=" + src + 
                    ", caption=" + captionList + "]\n";	
    }

    /**
     * Gets the value of the src property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSrc() 
    {
        return this.src;
    }

    /**
     * Sets the value of the src property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setSrc(String value) 
    {
        this.src = value;
    }

    /**
     * Gets the value of the caption property.
     * 
     * <p>This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside this object.
     * 
     * <p>For example, to add a new item, do as follows:
     * 
     * <pre>
     *    getCaptionList().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link CaptionType }
     * 
     * 
     */
    public List<CaptionType> getCaptionList() 
    {
        if (captionList == null) 
        {
            captionList = new ArrayList<CaptionType>();
        }
        return this.captionList;
    }

    /**
     * Sets the value of the captionList property.
     * 
     * @param list allowed objects are {@link CaptionType }
     * 
     */
    public void setCaptionList(final List<CaptionType> list) 
    {
    	this.captionList = list;
    }

    /**
     * Returns the caption attribute if set; otherwise the text of the last
     * caption element whose language is unset or matches the given one, or an
     * empty string if there is none.
     */
    public String getCaption(String currentLanguage) 
	{
	    String result;
	    // The attribute takes precedence over any caption elements and ignores the language
	    // entirely.
	    if (this.captionAttribute != null)
	    {
	    	result = this.captionAttribute;
	    }
	    else
	    {
		    result = "";
		    if (this.captionList != null)
		    {
		    	for (CaptionType caption : this.captionList)
		        {
		            String lang = caption.getLang();
		            // A caption with an unset language matches every language, and the last match
		            // wins. With [unset: "Top", "fr": "Sommet"], "fr" gives "Sommet" and "de"
		            // gives "Top".
		            if ((lang == null) || (lang != null && lang.equals(currentLanguage)))
		            {
		                    result = caption.getText();
		            }
		        }
		    }
	    }
	    return result;
	}


}

package com.dalnetix.pelmeno.feeds.webCams;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * <p>Java class for captionType complex type: the text of a
 * &lt;caption lang="en">Base&lt;/caption> child of a cam. A caption without a lang attribute
 * applies to every language.
 */
@Root(name="caption", strict=false)
public class CaptionType 
{
    @Attribute(required=false)
    protected String lang;
    @Text(required=false)
    protected String text;

    @Override
    public String toString() 
    {
        return getClass().getSimpleName() + " [" + 
                "lang=" + lang + ", text=" + text + "]\n";
    }

    public String getLang() 
    {
        return this.lang;
    }

    public String getText() 
    {
        return this.text;
    }
}

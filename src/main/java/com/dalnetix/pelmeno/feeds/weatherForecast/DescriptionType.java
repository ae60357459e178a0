package com.dalnetix.pelmeno.feeds.weatherForecast;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * <p>Java class for descriptionType complex type: the text of a
 * &lt;description lang="en">Sunny&lt;/description> element. A description without a lang
 * attribute applies to every language.
 */
@Root(name="description", strict=false)
public class DescriptionType 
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

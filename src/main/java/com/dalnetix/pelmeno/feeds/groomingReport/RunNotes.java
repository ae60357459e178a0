package com.dalnetix.pelmeno.feeds.groomingReport;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Maps one <runNotes lang="en">text</runNotes> entry of a <run>. A note without a lang attribute
 * applies to every language.
 */
@Root(name = "runNotes", strict = false)
public class RunNotes implements Serializable {

    private static final long serialVersionUID = -3104473532467305810L;

    @Attribute(required = false)
    protected String lang;

    @Text(required = false)
    protected String value;

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [lang=" + lang + ", value=" + value + "]";
    }

    public String getLang() {
        return lang;
    }

    public String getValue() {
        return value;
    }
}

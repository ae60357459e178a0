package com.pelvivio.rtp.livepasslibrary.ecommerce.response.fault;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Text;

/**
 * Interface to process the Reason node of a fault: the human readable fault text,
 * {@code <Text xml:lang="en-US">...</Text>}.
 */
public class Reason {
    @Element(name = "Text", required = false)
    private ReasonText text;

    public String getText() {
        return text == null ? null : text.value;
    }

    public String getLang() {
        return text == null ? null : text.lang;
    }

    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("Reason, text=").append(getText());
        return builder.toString();
    }

    /**
     * The Text child with its xml:lang attribute.
     */
    static class ReasonText {
        @Attribute(name = "lang", required = false)
        @Namespace(reference = "http://www.w3.org/XML/1998/namespace", prefix = "xml")
        private String lang;

        @Text(required = false)
        private String value;
    }
}

/*
 * Collects property entries into a string map, with each entry's key carried as an XML attribute.
 */
package com.pelvivio.rtp.livepasslibrary.ecommerce.response.product;

import java.util.Map;

import org.simpleframework.xml.ElementMap;

/**
 * Scan
 * 
 */
public class Scan {

    @ElementMap(entry = "property", value = "property", attribute = true, inline = false)
    private Map<String, String> map;
}

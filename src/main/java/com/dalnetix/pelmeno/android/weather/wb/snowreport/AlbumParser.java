/*
 * Parses album XML with AlbumHandler after removing whitespace before the prolog. It returns the
 * handler's result, or null when parsing throws.
 */
package com.dalnetix.pelmeno.android.weather.wb.snowreport;

import android.util.Xml;

import java.util.List;

public class AlbumParser {

    public List<Album> parseString(String stringData) {
        
        // remove unpredictable bits before prolog '<?'
        String cleanData = stringData.replaceFirst("\\s*\\<\\?", "<?"); 
        
        AlbumHandler parser = new AlbumHandler();
        try {
            Xml.parse(cleanData, parser);
        } catch (Exception e) {
            // Null is the only failure signal; the exception is not kept.
            return null;
        }
        
        return parser.getReport();
    }   
}

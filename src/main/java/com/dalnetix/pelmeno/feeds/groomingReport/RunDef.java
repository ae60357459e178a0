package com.dalnetix.pelmeno.feeds.groomingReport;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.R;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Simple XML mapping of a <run> element. name and runType are required attributes, and the other
 * attributes are optional strings that may be null.
 */
@Root(name = "run")
public class RunDef implements Serializable {

    private static final long serialVersionUID = 7306903632155120418L;
    
    @ElementList(required = false, inline = true)
    protected List<RunNotes> runNotes;

    @Attribute(required = true)
    protected String name;

    @Attribute(required = true)
    protected String runType;

    @Attribute(required = false)
    protected String open;

    @Attribute(required = false)
    protected String groomed;

    @Attribute(required = false)
    protected String runStatus;
    
    @Attribute(required = false)
    protected String delayed;
    
    @Attribute(required = false)
    protected String snowmaking;

    
    @Override
	public String toString() {
		String s = getClass().getSimpleName() + " [name=";
		s += name + ", runType=" + runType + ", open=" + open + ", groomed="
				+ groomed + ", runStatus=" + runStatus + ", runNotes="
				+ runNotes + "]\n";
		return s;
	}

    /**
     * Unlabelled notes are the fallback, and the last one wins. A later note whose lang equals
     * currentLanguage exactly (case-sensitive) overrides it. Returns null when there are no notes
     * or nothing matches.
     */
    public String getNote(final String currentLanguage) {
        String result = null;

        if (runNotes == null) {
            result = null;
        } else {
            // Look for the versions without a language attribute first
            for (RunNotes note : runNotes) {
                String lang = note.getLang();

                if (lang == null) {
                    result = note.getValue();
                }
            }

            // Now look for the current language, to override those
            for (RunNotes note : runNotes) {
                String lang = note.getLang();

                if (lang != null && lang.equals(currentLanguage)) {
                    result = note.getValue();
                }
            }

        }
        return result;
    }
    /**
     * Gets the value of the runNotes property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside this object. This is why there is not a
     * <CODE>set</CODE> method for the runNotes property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getNotes().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link RunNotes }
     * 
     * 
     * @return
     *         The value of the runNotes property.
     */
    public List<RunNotes> getNotes() {
        // Unlike getRuns, this may return null when the run has no notes.
        return this.runNotes;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *         possible object is
     *         {@link String }
     * 
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the value of the open property.
     * 
     * @return
     *         possible object is
     *         {@link Boolean }
     * 
     */
    public boolean isOpen() {
        // An explicit open attribute takes precedence. Without it, a runStatus of "open" or
        // "groomed", in any case, counts as open.
        if (open == null) {
            return "open".equalsIgnoreCase(runStatus) || "groomed".equalsIgnoreCase(runStatus);
        }
        return parseBoolean(open);
    }

    /**
     * Gets the value of the groomed property.
     * 
     * @return
     *         possible object is
     *         {@link Boolean }
     * 
     */
    public boolean isGroomed() {
        // An explicit groomed attribute takes precedence. Otherwise only a runStatus of "groomed"
        // counts.
        if (groomed == null) {
            return "groomed".equalsIgnoreCase(runStatus);
        }
        return parseBoolean(this.groomed);
    }

    /**
     * Each icon entry is split on comma or colon into key, drawable name and optional feed values.
     * Every entry needs at least two fields. The type table is searched before the status table.
     * Returns 0 when no key matches or getIdentifier finds no drawable.
     */
    public static int getKeyDrawableId(Context context, String imageName) {
        final Resources res = context.getResources();
        String[] icons = null;
        int id = 0;        
        icons = res.getStringArray(R.array.run_type_icons);

        for (String icon : icons) {
            String[] namevalue = icon.split("[,:]");
            Log.d("RunDef", "Checking Key " + imageName + " : " + icon);
            // Hyphens become underscores before comparing with the key, so "double-black" matches
            // the key "double_black".
            if (imageName.replaceAll("-", "_").equalsIgnoreCase(namevalue[0])) {
                id = res.getIdentifier(namevalue[1], "drawable", context.getPackageName());
                return id;
            }
        }
        
        icons = res.getStringArray(R.array.run_status_icons);

        for (String icon : icons) {
            Log.d("RunDef", "Checking Key 2 " + imageName + " : " + icon);
            String[] namevalue = icon.split("[,:]");
            if (imageName.replaceAll("-", "_").equalsIgnoreCase(namevalue[0])) {
                id = res.getIdentifier(namevalue[1], "drawable", context.getPackageName());
                return id;
            }
        }
        
        // Didn't find either one. 
        return id;
    }
    

    /**
     * Gets the value of the runType property.
     * 
     * @return
     *         possible object is
     *         {@link String }
     * 
     */
    public String getRunType() {
        return runType;
    }

    public int getTypeDrawableId(Context context) {
        if (runType == null) {
            return 0;
        }
        
        final Resources res = context.getResources();
        String[] icons = null;
        int id;        
        icons = res.getStringArray(R.array.run_type_icons);
        
        for (String icon : icons) {
            Log.d("RunDef", "Checking " + runType + " : " + icon);
            String[] namevalue = icon.split("[,:]");
            // Entries without a third field are skipped here. Feed values are separated by '|',
            // and runType is compared without any hyphen replacement.
            if (namevalue.length > 2) {
                String[] feedvalues = namevalue[2].split("[\\|]");             
                for (String feedvalue : feedvalues) {                    
                    if (runType.equalsIgnoreCase(feedvalue)) {
                        id = res.getIdentifier(namevalue[1], "drawable", context.getPackageName());
                        return id;
                    }
                }
            }
        }    
        
        
        return 0;
    }

    /**
     * Gets the value of the runStatus property.
     * 
     * @return
     *         possible object is
     *         {@link String }
     * 
     */
    public String getRunStatus() {
        return runStatus;
    }

    public int getStatusDrawableId(Context context) {
        if (runStatus == null) {
            return 0;
        }
        
        final Resources res = context.getResources();
        String[] icons = null;
        int id;        
        icons = res.getStringArray(R.array.run_status_icons);

        for (String icon : icons) {
            Log.d("RunDef", "Checking " + runStatus + " : " + icon);
            String[] namevalue = icon.split("[,:]");
            if (namevalue.length > 2) {
                String[] feedvalues = namevalue[2].split("[\\|]");             
                for (String feedvalue : feedvalues) {                    
                    // Unlike the type lookup, hyphens in the status become underscores before
                    // comparing, so the feed values must use underscores.
                    if (runStatus.replaceAll("-", "_").equalsIgnoreCase(feedvalue)) {
                        id = res.getIdentifier(namevalue[1], "drawable", context.getPackageName());
                        return id;
                    }
                }
            }
        }    
        
        return 0;
    }

    /**
     * null is treated as false. Only "true" in any letter case gives true.
     */
    private boolean parseBoolean(final String value) {
        return ((value == null) ? false : Boolean.parseBoolean(value.toLowerCase()));
    }

    
    
}

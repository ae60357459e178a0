package com.pelvivio.rtp.livepasslibrary.service.feed.runs;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.R;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Maps one run element. name and runType are required; open, groomed and runStatus may be absent.
 */
@Root(name = "run")
public class RunDef {

    @ElementList(inline = true, required = false)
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

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [name=" + name + ", runType=" + runType + ", open=" + open + ", groomed=" + groomed + ", runStatus=" + runStatus + ", runNotes="
                + runNotes + "]\n";
    }

    /**
     * Same rules as LiftDef.getNote: exact lang match first, then the note with no lang, else
     * null.
     */
    public String getNote(String currentLanguage) {
        if (runNotes == null) {
            return null;
        } else {
            String defaultValue = null;
            for (RunNotes note : runNotes) {
                String lang = note.getLang();
                if (lang == null) {
                    defaultValue = note.getValue();
                }
            }

            for (RunNotes note : runNotes) {
                String lang = note.getLang();

                if (lang != null) {
                    if (lang.equals(currentLanguage)) {
                        defaultValue = note.getValue();
                    }
                }
            }
            return defaultValue;
        }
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
     * <pre>
     *    getNotes().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link RunNotes }
     *
     *
     * @return the notes, or null if none were parsed
     */
    public List<RunNotes> getNotes() {
        return runNotes;
    }

    /**
     * Gets the value of the name property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getName() {
        return name;
    }

    /**
     * An explicit open attribute wins. Without it, runStatus "open" or "groomed", in any case,
     * means open. Example: no open and runStatus "Groomed" gives true; open="false" with runStatus
     * "open" gives false.
     */
    public boolean isOpen() {
        return open == null
                ? "open".equalsIgnoreCase(runStatus) || "groomed".equalsIgnoreCase(runStatus)
                : parseBoolean(open);
    }

    /**
     * An explicit groomed attribute wins. Without it, only runStatus "groomed", in any case, gives
     * true.
     */
    public boolean isGroomed() {
        return groomed == null
                ? "groomed".equalsIgnoreCase(runStatus)
                : parseBoolean(groomed);

    }

    /**
     * Same lookup as LiftDef.getKeyDrawableId, using run_type_icons first, then run_status_icons.
     */
    public static int getKeyDrawableId(Context context, String imageName) {
        int resId = 0;
        Log.d("RunDef", "RunIcon: " + imageName);
        Resources resources = context.getResources();

        String[] iconsArray = resources.getStringArray(R.array.run_type_icons);
        for (String icon : iconsArray) {
            String[] namevalue = icon.split("[,:]");
            if (imageName.equalsIgnoreCase(namevalue[0])) {
                resId = resources.getIdentifier(namevalue[1], "drawable", context.getPackageName());
                return resId;
            }
        }

        iconsArray = resources.getStringArray(R.array.run_status_icons);
        for (String icon : iconsArray) {
            String[] namevalue = icon.split("[,:]");
            if (imageName.equalsIgnoreCase(namevalue[0])) {
                resId = resources.getIdentifier(namevalue[1], "drawable", context.getPackageName());
                return resId;
            }
        }
        return resId;
    }

    /**
     * Gets the value of the runType property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getRunType() {
        return runType;
    }

    /**
     * Returns 0 for a null runType, which can only happen for objects built in code.
     */
    public int getTypeDrawableId(Context context) {
        if (runType == null) {
            return 0;
        }

        Resources resources = context.getResources();

        int resId = 0;
        String[] iconsArray = resources.getStringArray(R.array.run_type_icons);
        for (String icon : iconsArray) {
            String[] namevalue = icon.split("[,:]");

            // Entries without a third part carry no feed values and are skipped.
            if (namevalue.length > 2) {

                String[] feedvalues = namevalue[2].split("[\\|]");

                for (String feedvalue : feedvalues) {
                    if (runType.equalsIgnoreCase(feedvalue)) {
                        resId = resources.getIdentifier(namevalue[1], "drawable", context.getPackageName());
                        return resId;
                    }
                }
            }
        }
        return resId;
    }

    /**
     * Gets the value of the runStatus property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getRunStatus() {
        return runStatus;
    }

    /**
     * Matches runStatus, ignoring case, against the '|'-separated feed values in part 2 of each
     * run_status_icons entry. Returns 0 for null or no match.
     */
    public int getStatusDrawableId(Context context) {
        if (runStatus == null) {
            return 0;
        }

        Resources resources = context.getResources();

        int resId = 0;
        String[] iconsarry = resources.getStringArray(R.array.run_status_icons);
        for (String icon : iconsarry) {
            String[] namevalue = icon.split("[,:]");

            if (namevalue.length > 2) {

                String[] feedvalues = namevalue[2].split("[\\|]");

                for (String feedvalue : feedvalues) {
                    Log.d("RunDef", "RunIcon: " + feedvalue + ", " + namevalue[1]);
                    if (runStatus.equalsIgnoreCase(feedvalue)) {
                        resId = resources.getIdentifier(namevalue[1], "drawable", context.getPackageName());
                        return resId;
                    }
                }
            }
        }
        return resId;
    }

    private boolean parseBoolean(String value) {
        return value == null ? false : Boolean.parseBoolean(value.toLowerCase());
    }
}

package com.pelvivio.rtp.livepasslibrary.service.feed.lift;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.R;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Maps one lift element. Only name is required; the other attributes stay null when absent.
 */
@Root(name = "lift")
public class LiftDef {

    private static final String TAG = "LiftDef";
    @ElementList(inline = true, required = false)
    protected List<LiftNotes> liftNotes;
    @Attribute(required = true)
    protected String name;
    @Attribute(required = false)
    protected String open;
    @Attribute(required = false)
    protected String status;
    @Attribute(required = false)
    protected String liftType;

    @Override
    public String toString() {
        return getClass().getSimpleName()
                + " [name=" + name
                + ", open=" + open
                + ", status=" + status
                + ", liftType=" + liftType
                + ", liftNotes=" + liftNotes + "]\n";
    }

    /**
     * Returns the note whose lang equals currentLanguage, else the note with no lang, else null.
     * The match is case-sensitive. The two passes make a language match win whatever the note
     * order; within a pass the last match wins. Example: notes [en "A", no lang "B"] give "A" for
     * "en" and "B" for "fr".
     */
    public String getNote(String currentLanguage) {
        // No note elements were parsed for this lift.
        if (liftNotes == null) {
            return null;
        } else {
            String defaultValue = null;
            for (LiftNotes note : liftNotes) {
                String lang = note.getLang();
                if (lang == null) {
                    defaultValue = note.getValue();
                }
            }

            // This pass runs second so a language match overrides the fallback set above.
            for (LiftNotes note : liftNotes) {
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
     * Gets the value of the liftNotes property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the liftNotes property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getNotes().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link LiftNotes }
     *
     *
     * @return the notes, or null if none were parsed
     */
    public List<LiftNotes> getNotes() {
        return liftNotes;
    }

    /**
     * Gets the value of the name property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getName() {
        return name;
    }

    /**
     * A missing open attribute means closed. Only "true", in any case, counts as open.
     */
    public boolean isOpen() {
        return open == null ? false : parseBoolean(open);
    }



    /**
     * Finds a drawable by key, searching lift_type_icons first, then lift_status_icons. Each entry
     * is split on ',' or ':'; part 0 is the key and part 1 the drawable name. Every entry needs
     * both parts, and imageName must be non-null. Returns 0 when no key matches or the drawable
     * name is not found.
     */
    public static int getKeyDrawableId(Context context, String imageName) {
        int resId = 0;
        Log.d(TAG, "getKeyDrawableId:" + imageName);
        Resources resources = context.getResources();

        String[] iconsArray = resources.getStringArray(R.array.lift_type_icons);
        for (String icon : iconsArray) {
            String[] namevalue = icon.split("[,:]");
            if (imageName.equalsIgnoreCase(namevalue[0])) {
                resId = resources.getIdentifier(namevalue[1], "drawable", context.getPackageName());
                return resId;
            }
        }

        // Type icons are searched first, so a key present in both arrays gives the type drawable.
        iconsArray = resources.getStringArray(R.array.lift_status_icons);
        for (String icon : iconsArray) {
            String[] namevalue = icon.split("[,:]");
            if (imageName.equalsIgnoreCase(namevalue[0])) {
                Log.d(TAG, "ws icon: " + namevalue[1] + ", package: " + context.getPackageName());
                resId = resources.getIdentifier(namevalue[1], "drawable", context.getPackageName());
                return resId;
            }
        }
        return resId;
    }

    /**
     * Gets the value of the liftType property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getLiftType() {
        return liftType;
    }

    /**
     * Matches liftType, ignoring case, against part 2 of each lift_type_icons entry, a
     * '|'-separated list of feed values. Example: entry "k:d:a|b" matches liftType "A" or "b" and
     * gives drawable d. Returns 0 for a null type or no match.
     */
    public int getTypeDrawableId(Context context) {
        Log.d(TAG, "getTypeDrawableId: liftType=" + liftType);

        if (liftType == null) {
            return 0;
        }

        Resources resources = context.getResources();

        int resId = 0;
        String[] iconsArray = resources.getStringArray(R.array.lift_type_icons);
        for (String icon : iconsArray) {
            Log.d(TAG, "icon=" + icon);

            String[] namevalue = icon.split("[,:]");

            // Entries with only a key and a drawable have no feed values and are skipped.
            if (namevalue.length > 2) {
                Log.d(TAG, "namevalue[2]=" + namevalue[2]);

                String[] feedvalues = namevalue[2].split("[\\|]");

                for (String feedvalue : feedvalues) {
                    Log.d(TAG, "feedvalue=" + feedvalue);
                    if (liftType.equalsIgnoreCase(feedvalue)) {
                        resId = resources.getIdentifier(namevalue[1], "drawable", context.getPackageName());
                        return resId;
                    }
                }
            }
        }
        return resId;
    }

    /**
     * Gets the value of the status property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getStatus() {
        return status;
    }

    /**
     * Same rules as getTypeDrawableId, but matches status against lift_status_icons.
     */
    public int getStatusDrawableId(Context context) {
        Log.d(TAG, "getStatusDrawableId: status=" + status);

        if (status == null) {
            return 0;
        }

        Resources resources = context.getResources();

        int resId = 0;
        String[] iconsArray = resources.getStringArray(R.array.lift_status_icons);
        for (String icon : iconsArray) {
            Log.d(TAG, "icon=" + icon);

            String[] namevalue = icon.split("[,:]");

            if (namevalue.length > 2) {

                String[] feedvalues = namevalue[2].split("[\\|]");
                Log.d(TAG, "namevalue[2]=" + namevalue[2]);

                for (String feedvalue : feedvalues) {
                    Log.d(TAG, "status=" + status);
                    if (status.equalsIgnoreCase(feedvalue)) {
                        resId = resources.getIdentifier(namevalue[1], "drawable", context.getPackageName());
                        return resId;
                    }
                }
            }
        }

        return resId;
    }

    /**
     * Null or anything other than "true", ignoring case, gives false.
     */
    private boolean parseBoolean(String value) {
        return value == null ? false : Boolean.parseBoolean(value.toLowerCase());
    }
}

/*
 * Maps one lift entry of the lift status XML to an object holding its name, status, lift type,
 * optional open and delayed attributes and optional notes, and adds lookups on top of them.
 * getNote picks a note for a language, and isOpen decides open state from the open attribute or
 * the status. The three drawable methods turn strings into Android drawable ids using the
 * string-array resources lift_type_icons and lift_status_icons. Each array entry is split on a
 * comma or colon into a key, a drawable name and an optional pipe-separated list of feed values.
 * Every lookup returns 0 when nothing matches.
 */
package com.dalnetix.pelmeno.feeds.liftStatusReport;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.R;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "lift")
public class LiftDef implements Serializable {

	private static final long serialVersionUID = 2180686104513159126L;
	private static final String TAG = "LiftDef";
	@Attribute(required = true)
	protected String name;
	/**
	 * Optional; when present it decides isOpen instead of status.
	 */
	@Attribute(required = false)
	protected String open;
	@Attribute(required = true)
	protected String status;
	@Attribute(required = true)
	protected String liftType;
	/**
	 * Stays null when the XML has no note elements, and getNotes returns it as is.
	 */
	@ElementList(inline = true, required = false)
	protected List<LiftNotes> liftNotes;
	@Attribute(required = false)
	protected String delayed;

	@Override
	public String toString() {
		String s = getClass().getSimpleName() + " [name=";
		s += name + ", " + "open=" + open;
		s += ", status=" + status;
		s += ", liftType=" + liftType + ", liftNotes=" + liftNotes + "]\n";
		return s;
	}

	/**
	 * Returns null when there are no notes. The first loop keeps the last note without a lang as a
	 * fallback. The second loop overrides it with the last note whose lang equals currentLanguage
	 * exactly. Example: with notes (no lang, "A") and ("fr", "B"), "fr" gives "B" and "de" gives
	 * "A".
	 */
	public String getNote(String currentLanguage) {
		String foundNote = null;
		if (liftNotes == null)
			foundNote = null;
		else {
			for (LiftNotes liftNote : liftNotes) {
				String lang = liftNote.getLang();
				if ((lang == null)) {
					foundNote = liftNote.getValue();
				}
			}
			// now see if we can find the note in currentLanguage
			for (LiftNotes liftNote : liftNotes) {
				String lang = liftNote.getLang();
				if (lang != null && (lang.equals(currentLanguage))) {
					foundNote = liftNote.getValue();
				}
			}
		}
		return foundNote;
	}

	public List<LiftNotes> getNotes() {
		return liftNotes;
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
	 * @return true if the Lift is open. Uses the "open" attribute if set,
	 *         otherwise checks whether the status equals "open" (ignoring case)
	 */
	public boolean isOpen() {
		// Example: open="TRUE" gives true whatever the status is. With no open attribute, status
		// "Open" gives true and "Closed" gives false.
		return (open == null) ? "open".equalsIgnoreCase(status) : parseBoolean(open);
	}

	/**
	 * Matches imageName case-insensitively against the first field of each entry. It searches the
	 * type array first and then the status array, and the first match wins. imageName must be
	 * non-null.
	 */
	public static int getKeyDrawableId(final Context context, final String imageName) {
		Log.d(TAG, "getKeyDrawableId:" + imageName);
		int id = 0;
		String[] namevalue;
		final Resources res = context.getResources();
		String[] keys = res.getStringArray(R.array.lift_type_icons);
		for (String key : keys) {
			namevalue = key.split("[,:]");
			if (imageName.equalsIgnoreCase(namevalue[0])) {
				// getIdentifier resolves the second field as a drawable name in this app's
				// package.
				id = res.getIdentifier(namevalue[1], "drawable", context.getPackageName());
				return id;
			}
		}
		keys = res.getStringArray(R.array.lift_status_icons);
		for (String key : keys) {
			namevalue = key.split("[,:]");
			if (imageName.equalsIgnoreCase(namevalue[0])) {
				id = res.getIdentifier(namevalue[1], "drawable", context.getPackageName());
				return id;
			}
		}
		return id;
	}

	/**
	 * Gets the value of the liftType property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLiftType() {
		return liftType;
	}

	/**
	 * Returns 0 for a null liftType. Entries with no third field are skipped. For an entry like
	 * "key:drawable:a|b", a liftType of "A" or "b" matches, and the entry's second field is
	 * resolved as the drawable.
	 */
	public int getTypeDrawableId(final Context context) {
		Log.d(TAG, "getTypeDrawableId: liftType=" + liftType);
		int id = 0;
		if (liftType == null)
			return id;
		final Resources res = context.getResources();
		String[] keys = res.getStringArray(R.array.lift_type_icons);
		for (String key : keys) {
			Log.d(TAG, "icon=" + key);
			String[] namevalue = key.split("[,:]");
			if (namevalue.length > 2) {
				Log.d(TAG, "namevalue[2]=" + namevalue[2]);
				String[] feedvalues = namevalue[2].split("[\\|]");
				for (String feedvalue : feedvalues) {
					Log.d(TAG, "feedvalue=" + feedvalue);
					if (liftType.equalsIgnoreCase(feedvalue)) {
						id = res.getIdentifier(namevalue[1], "drawable", context.getPackageName());
						return id;
					}
				}
			}
		}
		return id;
	}

	/**
	 * Gets the value of the status property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Works like getTypeDrawableId, but matches status against the feed values of the status icon
	 * array.
	 */
	public int getStatusDrawableId(final Context context) {
		Log.d(TAG, "getStatusDrawableId: status=" + status);
		int id = 0;
		if (status == null)
			return id;
		final Resources res = context.getResources();
		String[] keys = res.getStringArray(R.array.lift_status_icons);
		for (String key : keys) {
			Log.d(TAG, "icon=" + key);
			String[] namevalue = key.split("[,:]");
			if (namevalue.length > 2) {
				String[] feedvalues = namevalue[2].split("[\\|]");
				Log.d(TAG, "namevalue[2]=" + namevalue[2]);
				for (String feedvalue : feedvalues) {
					Log.d(TAG, "status=" + status);

					if (status.equalsIgnoreCase(feedvalue)) {
						id = res.getIdentifier(namevalue[1], "drawable", context.getPackageName());
						return id;
					}
				}
			}
		}
		return id;
	}

	/**
	 * Null gives false. Only "true", in any case, gives true.
	 */
	private boolean parseBoolean(String s) {
		return (s == null) ? false : Boolean.parseBoolean(s.toLowerCase());
	}

}

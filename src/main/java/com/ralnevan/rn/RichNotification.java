package com.ralnevan.rn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * One rich notification (inbox message).
 * <p>
 * The server answers the inbox and single-message requests with a JSON array of messages:
 * <pre>
 * [{"mid":"42", "subject":"Powder day", "content":"&lt;b&gt;30cm&lt;/b&gt; overnight", "date":"2014-01-31T08:00:00Z",
 *   "expirationDate":"2014-02-01T08:00:00Z", "actionType":"WEB", "actionLabel":"Snow report",
 *   "actionData":"http://...", "ruleLat":"46.5", "ruleLon":"7.9"}]
 * </pre>
 * Only "mid" is needed; every other key may be missing or null. actionType is one of PHN (call
 * actionData), WEB/OPEN_URL (open actionData) or CST/CUSTOM_ACTION (custom intent action). A
 * message has an action when its actionType is not empty.
 */
public class RichNotification implements Serializable {
	private static final long serialVersionUID = 2306538419754129410L;

	public static final String MID = "mid";
	public static final String SUBJECT = "subject";
	public static final String CONTENT = "content";
	public static final String DATE = "date";
	public static final String EXPIRATION_DATE = "expirationDate";
	public static final String ACTION_TYPE = "actionType";
	public static final String ACTION_LABEL = "actionLabel";
	public static final String ACTION_DATA = "actionData";
	public static final String RULE_LAT = "ruleLat";
	public static final String RULE_LON = "ruleLon";

	private String mid;
	private String actionType;
	private String actionData;
	private String content;
	private String subject;
	private String date;
	private String actionLabel;
	private String ruleLat;
	private String ruleLon;
	private String expirationDate;
	private boolean read;

	public RichNotification() {
	}

	public RichNotification(String mid, String actionType, String actionData, String content, String subject, String date,
			String actionLabel, String ruleLat, String ruleLon, String expirationDate, boolean read) {
		this.mid = mid;
		this.actionType = actionType;
		this.actionData = actionData;
		this.content = content;
		this.subject = subject;
		this.date = date;
		this.actionLabel = actionLabel;
		this.ruleLat = ruleLat;
		this.ruleLon = ruleLon;
		this.expirationDate = expirationDate;
		this.read = read;
	}

	/**
	 * Parses a JSON array of messages (see the class comment). Null or blank text gives an empty list.
	 */
	public static ArrayList<RichNotification> getRnFronJsonString(String json) throws JSONException {
		ArrayList<RichNotification> rnList = new ArrayList<RichNotification>();
		if (json == null || json.trim().length() == 0) {
			return rnList;
		}
		JSONArray array = new JSONArray(json.trim());
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			rnList.add(new RichNotification(getString(o, MID), getString(o, ACTION_TYPE), getString(o, ACTION_DATA),
					getString(o, CONTENT), getString(o, SUBJECT), getString(o, DATE), getString(o, ACTION_LABEL),
					getString(o, RULE_LAT), getString(o, RULE_LON), getString(o, EXPIRATION_DATE), false));
		}
		return rnList;
	}

	// Numbers (e.g. coordinates) are kept as their text; a missing key or JSON null gives null.
	private static String getString(JSONObject o, String key) {
		return o.isNull(key) ? null : String.valueOf(o.opt(key));
	}

	public String getMid() {
		return mid;
	}

	public String getSubject() {
		return subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean isRead() {
		return read;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	/**
	 * True once the expiration date has passed. No (or an unreadable) expiration date never expires.
	 */
	public boolean isExpired() {
		if (expirationDate == null || expirationDate.trim().length() == 0) {
			return false;
		}
		try {
			return ISO8601.toDate(expirationDate).before(new Date());
		} catch (ParseException e) {
			return false;
		}
	}

	public boolean getHasAction() {
		return actionType != null && actionType.trim().length() > 0;
	}

	public String getActionType() {
		return actionType;
	}

	public String getActionLabel() {
		return actionLabel;
	}

	public String getActionData() {
		return actionData;
	}

	public String getRuleLat() {
		return ruleLat;
	}

	public String getRuleLon() {
		return ruleLon;
	}

	public String toString() {
		return getClass().getSimpleName() + "{mid=" + mid + ", subject=" + subject + ", date=" + date
				+ ", expirationDate=" + expirationDate + ", read=" + read + ", actionType=" + actionType
				+ ", actionLabel=" + actionLabel + ", actionData=" + actionData + ", ruleLat=" + ruleLat
				+ ", ruleLon=" + ruleLon + "}";
	}
}

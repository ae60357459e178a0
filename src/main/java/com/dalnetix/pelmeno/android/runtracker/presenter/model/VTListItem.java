package com.dalnetix.pelmeno.android.runtracker.presenter.model;

import java.util.Date;

import com.dalnetix.pelmeno.android.runtracker.service.DaysSynchronizedService.SyncState;

/**
 * One row of the day or run lists: the track (or segment) id, two lines of text, its sync state
 * and its start date. The id and date are fixed; the texts and state change as syncing goes on.
 * The natural order is newest date first, as the day list's query returns the tracks.
 */
public class VTListItem implements Comparable<VTListItem> {

	private long id;
	private String title;
	private String subTitle;
	private SyncState status;
	private Date date;

	public VTListItem(long id, String title, String subTitle, SyncState status, Date date) {
		this.id = id;
		this.title = title;
		this.subTitle = subTitle;
		this.status = status;
		this.date = date;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public SyncState getStatus() {
		return status;
	}

	public void setStatus(SyncState status) {
		this.status = status;
	}

	public Date getDate() {
		return date;
	}

	/**
	 * Later dates sort first; items without a date go last.
	 */
	@Override
	public int compareTo(VTListItem another) {
		if (date == null || another.date == null) {
			return (date == null ? 1 : 0) - (another.date == null ? 1 : 0);
		}
		return another.date.compareTo(date);
	}
}

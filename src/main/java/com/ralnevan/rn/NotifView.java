package com.ralnevan.rn;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;

/**
 * One inbox row, built in code: the title with the date beside it, the content below, and an
 * action button that shows only when it has a text.
 */
public class NotifView extends LinearLayout {

	private RichNotification richNotification;
	private TextView titleView;
	private TextView dateView;
	private TextView contentView;
	private Button button;

	public NotifView(Context context) {
		super(context);
		init();
	}

	public NotifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		int padding = dpToPixels(8);
		setPadding(padding, padding, padding, padding);

		LinearLayout header = new LinearLayout(getContext());
		header.setOrientation(HORIZONTAL);
		header.setGravity(Gravity.CENTER_VERTICAL);

		titleView = new TextView(getContext());
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		titleView.setMaxLines(2);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		dateView = new TextView(getContext());
		dateView.setTextColor(Color.DKGRAY);
		dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		dateView.setPadding(dpToPixels(8), 0, 0, 0);
		header.addView(dateView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		contentView = new TextView(getContext());
		contentView.setTextColor(Color.DKGRAY);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		contentView.setMaxLines(3);
		contentView.setEllipsize(TextUtils.TruncateAt.END);
		addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		button = new Button(getContext());
		// Not focusable, so the row inside a ListView keeps its own clicks and long presses.
		button.setFocusable(false);
		button.setVisibility(View.GONE);
		LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParams.gravity = Gravity.RIGHT;
		addView(button, buttonParams);
	}

	public RichNotification getRichNotification() {
		return richNotification;
	}

	public void setRichNotification(RichNotification richNotification) {
		this.richNotification = richNotification;
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setContent(String content) {
		contentView.setText(content);
		contentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
	}

	public void setTitleBold(boolean bold) {
		titleView.setTypeface(Typeface.DEFAULT, bold ? Typeface.BOLD : Typeface.NORMAL);
	}

	public void setContentBold(boolean bold) {
		contentView.setTypeface(Typeface.DEFAULT, bold ? Typeface.BOLD : Typeface.NORMAL);
	}

	/**
	 * An ISO 8601 date is shown with NotificationDBA.dateFormatOut; any other text as it is.
	 */
	public void setDate(String date) {
		String text = date;
		try {
			text = NotificationDBA.dateFormatOut.format(ISO8601.toDate(date));
		} catch (ParseException e) {
			// not an ISO date (or none): shown unchanged
		}
		dateView.setText(text);
	}

	/**
	 * A null or empty text hides the button.
	 */
	public void setButtonText(String text) {
		button.setText(text);
		button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	public void setButtonOnClickListener(View.OnClickListener listener) {
		button.setOnClickListener(listener);
	}

	/**
	 * Items of a context menu opened on this row carry this info, which leads back to the row.
	 */
	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return new NotifContextMenuInfo(this);
	}

	private int dpToPixels(float dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	public static class NotifContextMenuInfo implements ContextMenu.ContextMenuInfo {
		private final NotifView notifView;

		public NotifContextMenuInfo(NotifView notifView) {
			this.notifView = notifView;
		}

		public NotifView getNotifView() {
			return notifView;
		}
	}
}

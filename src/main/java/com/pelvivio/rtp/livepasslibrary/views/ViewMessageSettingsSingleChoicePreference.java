/*
 * A settings row whose note shows the current pick from a list of strings, chosen through a
 * single-choice AlertDialog that opens when the row is tapped. setEntries and setEntryValues must
 * both be called before a tap shows anything. setEntries must also come before setDefaultChoise,
 * which otherwise ignores the index. Choosing an item reports the new and previous index to an
 * OnChooseListener, stores the new index as the default for the next dialog, and updates the note
 * text.
 */
package com.pelvivio.rtp.livepasslibrary.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;

public class ViewMessageSettingsSingleChoicePreference extends LinearLayout {
    private Context mContext;

    /**
     * Labels shown in the dialog; defaultChoice indexes into this array.
     */
    private String[] entries;
    private String[] entryValues;
    /**
     * Most recently built dialog, kept so a repeated tap can dismiss it before a new one is
     * created.
     */
    private AlertDialog dialog;

    private String mKey;

    private View mSelf;
    private TextView mTitle;
    private TextView mNote;
    private boolean mPersistent;
    /**
     * Starts at 0, the item pre-selected in the dialog; the note is not updated until the user
     * picks something.
     */
    private int defaultChoice = 0;

    private SharedPreferences mSharedPrefrences;
    private OnChooseListener mOnChooseListener;

    public ViewMessageSettingsSingleChoicePreference(Context context) {
        super(context);
        init(context);
    }

    public ViewMessageSettingsSingleChoicePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    public ViewMessageSettingsSingleChoicePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        inflate(mContext, R.layout.view_message_setting_single_choice_preference, this);

        mSharedPrefrences = PreferenceManager.getDefaultSharedPreferences(mContext);

        mPersistent = false;

        mSelf = findViewById(R.id.viewSelf);
        mTitle = (TextView) findViewById(R.id.textView_title);
        mNote = (TextView) findViewById(R.id.textView_note);

        mSelf.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rebuilding on each tap picks up the current entries, title and default choice.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = buildDialog();
                // no dialog is built until entries and values are set
                if (dialog != null) {
                    dialog.show();
                }
            }
        });
    }

    public void setTitleText(CharSequence title) {
        mTitle.setText(title);
    }

    public void setTitleText(int resId) {
        mTitle.setText(resId);
    }

    public void setNoteText(CharSequence note) {
        mNote.setText(note);
    }

    public void setNoteText(int resId) {
        mNote.setText(resId);
    }

    public void setPersistent(boolean persistent) {
        mPersistent = persistent;
    }

    public void setEntries(String[] entries) {
        this.entries = entries;
    }

    public void setEntryValues(String[] values) {
        this.entryValues = values;
    }

    public void setDefaultChoise(int index) {
        // Indexes at or past the end are dropped and the previous default is kept.
        if (entries == null || index >= entries.length) {
            return;
        }
        defaultChoice = index;
    }

    public void setOnChooseListener(OnChooseListener l) {
        mOnChooseListener = l;
    }

    /**
     * Returns null unless both arrays are set; the built dialog is not shown here.
     */
    public AlertDialog buildDialog() {
        if (entries == null || entryValues == null) {
            return null;
        }

        AlertDialog.Builder build = new AlertDialog.Builder(mContext)
                .setTitle(mTitle.getText())
                .setSingleChoiceItems(entries, defaultChoice, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener runs before defaultChoice is updated: with item 0 selected,
                        // tapping item 2 calls onChoose(2, 0), and then the note shows entries[2].
                        if (mOnChooseListener != null)
                            mOnChooseListener.onChoose(which, defaultChoice);
                        defaultChoice = which;
                        setNoteText(entries[defaultChoice]);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return build.create();
    }

    /**
     * choseIndex is the newly picked position and preIndex the one selected before it.
     */
    public interface OnChooseListener {
        public void onChoose(int choseIndex, int preIndex);
    }
}

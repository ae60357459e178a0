/*
 * A settings row that pairs a title, a note and a checkbox with a dependent child row, which is
 * enabled only while the box is checked. Tapping anywhere on the row toggles the box. Each checked
 * change enables or disables the child, writes the state to the default SharedPreferences under
 * the checkbox key when persistence is on, and then forwards the change to an outside listener.
 * The key and the persistence flag are set after construction, so changes are saved only once
 * setPersistent(true) has been called and a non-empty key is in place.
 */
package com.pelvivio.rtp.livepasslibrary.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;

public class ViewMessageSettingsCheckBoxPreference extends LinearLayout {
    private Context mContext;
    private View mSelf;
    private CheckBox mCheckbox;

    private View mChild;
    private TextView mTitle;
    private TextView mNote;
    private TextView mChildText;

    private String mCheckBoxKey;
    private String mChildKey;

    private SharedPreferences mSharedPrefrences;

    /**
     * Outside listener, called after the child state and any saved value are updated.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
    /**
     * Off by default; checked changes are written to preferences only when this is true and a key
     * is set.
     */
    private boolean mPersistent;

    public ViewMessageSettingsCheckBoxPreference(Context context) {
        super(context);
        init(context);
    }

    public ViewMessageSettingsCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    public ViewMessageSettingsCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        inflate(mContext, R.layout.view_message_setting_checkbox_preference, this);

        mSharedPrefrences = PreferenceManager.getDefaultSharedPreferences(mContext);

        mPersistent = false;

        mSelf = findViewById(R.id.viewCheckBoxPreference);
        mCheckbox = (CheckBox) findViewById(R.id.checkBox);
        mTitle = (TextView) findViewById(R.id.textView_title);
        mNote = (TextView) findViewById(R.id.textView_note);

        // Toggling through setChecked fires the checkbox listener below, so a row tap and a direct
        // box tap follow the same path.
        mSelf.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mCheckbox.setChecked(!mCheckbox.isChecked());
            }
        });

        mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // mChild is looked up after this listener is registered, but it is assigned before
                // any user interaction can fire the callback.
                mChild.setEnabled(isChecked);
                if (mPersistent && mCheckBoxKey != null && mCheckBoxKey.length() > 0) {
                    // commit writes synchronously on the calling thread, here the UI thread.
                    mSharedPrefrences.edit().putBoolean(mCheckBoxKey, isChecked).commit();
                }
                if (mOnCheckedChangeListener != null) {
                    mOnCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });

        mChild = findViewById(R.id.viewChild);
        mChildText = (TextView) findViewById(R.id.textView_child);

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

    public void setChildText(CharSequence note) {
        mChildText.setText(note);
    }

    public void setChildText(int resId) {
        mChildText.setText(resId);
    }

    public void setChildOnClickListener(OnClickListener l) {
        mChild.setOnClickListener(l);
    }

    public void setChildVisiable(boolean visiable) {
        if (visiable)
            mChild.setVisibility(View.VISIBLE);
        else
            mChild.setVisibility(View.GONE);
    }

    public void setChecked(boolean checked) {
        mCheckbox.setChecked(checked);
    }

    public boolean isChecked() {
        return mCheckbox.isChecked();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
        mOnCheckedChangeListener = l;
    }

    /**
     * Null or empty keys are ignored and any earlier key stays in place; a key that was never
     * stored reads as unchecked.
     */
    public void setCheckBoxKey(String key) {
        if ( key == null || key.length() == 0) {
            return ;
        }
        mCheckBoxKey = key;
        boolean defauleChecked = mSharedPrefrences.getBoolean(mCheckBoxKey, false);
        mCheckbox.setChecked(defauleChecked);
        // Set explicitly because setChecked fires no callback when the stored value equals the
        // current state, which would otherwise leave the child's enabled state stale.
        mChild.setEnabled(defauleChecked);
    }

    public void setChildKey(String key) {
        mChildKey = key;
    }

    public void setPersistent(boolean persistent) {
        mPersistent = persistent;
    }

    /**
     * The child follows both flags: enabling the row while the box is unchecked still leaves the
     * child disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        mCheckbox.setEnabled(enabled);
        mSelf.setEnabled(enabled);
        mChild.setEnabled(enabled && mCheckbox.isChecked());
    }
}

/*
 * A titled settings group that builds its checkbox rows at run time, one per addCheckBox call, and
 * appends each row under the title in call order. Each row restores its state from the default
 * SharedPreferences under its own key. It writes every change back there before calling that row's
 * listener.
 */
package com.pelvivio.rtp.livepasslibrary.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;

public class ViewMessageSettingsMutipleChoicePreference extends LinearLayout {
    private Context mContext;

    private LayoutInflater mInflater;

    private String mKey;

    private LinearLayout mSelf;
    private TextView mTitle;
    private boolean mPersistent;

    public ViewMessageSettingsMutipleChoicePreference(Context context) {
        super(context);
        init(context);
    }

    public ViewMessageSettingsMutipleChoicePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    public ViewMessageSettingsMutipleChoicePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        inflate(mContext, R.layout.view_message_setting_mutiple_choice_preference, this);

        // Used by addCheckBox to inflate each row separately from this view's own layout.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mPersistent = false;

        mSelf = (LinearLayout) findViewById(R.id.viewSelf);
        mTitle = (TextView) findViewById(R.id.textViewTitle);
    }

    public void setTitleText(CharSequence title) {
        mTitle.setText(title);
    }

    public void setTitleText(int resId) {
        mTitle.setText(resId);
    }

    public void setPersistent(boolean persistent) {
        mPersistent = persistent;
    }

    /**
     * Rows are never removed, so calling this again with the same key adds a second row bound to
     * the same preference.
     */
    public void addCheckBox(String text, final String key, final CompoundButton.OnCheckedChangeListener l) {
        View view = mInflater.inflate(R.layout.view_message_setting_mutiple_choice_item, null);
        TextView textView = (TextView) view.findViewById(R.id.textView_title);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        textView.setText(text);
        // A tap anywhere on the row flips the box, which goes through the same listener as a
        // direct tap on the box.
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes on every change, using commit so the value is stored before the row
                // listener runs.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                sp.edit().putBoolean(key, isChecked).commit();
                if (l != null)
                    l.onCheckedChanged(buttonView, isChecked);
            }
        });

        // The listener is already attached, so when the stored value differs from the box's
        // inflated state, setChecked fires it here. The value is then written back and l is called
        // during addCheckBox itself.
        boolean defaultVaule = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(key, false);
        checkBox.setChecked(defaultVaule);
        mSelf.addView(view);
    }
}

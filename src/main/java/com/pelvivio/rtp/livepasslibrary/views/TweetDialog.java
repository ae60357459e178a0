/*
 * Shows a dialog with no title for writing a short post with an optional image, and reports Cancel
 * and Send taps to a single TweetListener. Cancel notifies the listener and then closes the
 * dialog, while Send only hands over the current text and image drawable and leaves the dialog
 * open for the listener to dismiss. setLimitation turns a 140-character cap on or off: a length
 * filter on the input, plus a remaining-count label that a text watcher keeps current through
 * checkTotalCharacter.
 */
package com.pelvivio.rtp.livepasslibrary.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;

public class TweetDialog extends Dialog {

    private Context mContext = null;
    private Button mCancel = null;
    private Button mSend = null;
    private TweetListener mListener = null;
    private EditText mText = null;
    private ImageView mImage = null;
    private TextView mRemain = null;
    private TextWatcher mWatcher = null;

    /**
     * Character cap used by the input filter, the remaining-count label and the truncation in
     * setText.
     */
    public static final int LIMITATION = 140;

    public interface TweetListener {
        public void onCancelClick(TweetDialog dlg);

        public void onSendClick(TweetDialog dlg, String text, Drawable drawable);
    }

    public TweetDialog(Context context) {
        super(context);

        mContext = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.view_tweet);

        mCancel = (Button) findViewById(R.id.buttonTweetCancel);
        mSend = (Button) findViewById(R.id.buttonTweetSend);
        mText = (EditText) findViewById(R.id.editTweetText);
        mImage = (ImageView) findViewById(R.id.imageViewTweetImage);
        mRemain = (TextView) findViewById(R.id.textViewTweetRemainCharacter);

        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ( mListener != null ) {
                    mListener.onCancelClick(TweetDialog.this);
                }

                // Dismiss runs after the callback, so the listener still sees the dialog showing.
                dismiss();
            }
        });

        mSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Send does not dismiss, and with no listener set a tap has no effect. getDrawable
                // returns whatever setImage last supplied, or whatever the image view held from
                // its layout.
                if ( mListener != null ) {
                    mListener.onSendClick(TweetDialog.this,
                            mText.getText().toString(),
                            mImage.getDrawable());
                }
            }
        });
    }

    public void setLimitation(boolean isLimited) {

        if ( isLimited ) {
            mRemain.setVisibility(View.VISIBLE);
            // Counts the existing text right away, because the watcher below only reacts to later
            // edits.
            checkTotalCharacter();

            mWatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    checkTotalCharacter();
                }
            };
            mText.addTextChangedListener(mWatcher);

            // setFilters replaces every filter on the field, so this single LengthFilter is the
            // only one active.
            InputFilter[] fArray = new InputFilter[1];
            fArray[0] = new InputFilter.LengthFilter(LIMITATION);
            mText.setFilters(fArray);
        } else {
            mRemain.setVisibility(View.GONE);
            if ( mWatcher != null ) {
                mText.removeTextChangedListener(mWatcher);
                mWatcher = null;
            }
            // An empty array clears all filters, which lifts the length cap.
            InputFilter[] fArray = new InputFilter[0];
            mText.setFilters(fArray);
        }

    }

    public void setText(String text) {

        if ( text != null ) {
            String tmp = text;

            // Truncation happens even when the limit is off: a 150-character string keeps its
            // first 140.
            if ( tmp.length() > LIMITATION ) {
                tmp = tmp.substring(0, LIMITATION);
            }

            mText.setText(tmp);

            if ( mRemain.getVisibility() == View.VISIBLE ) {
                checkTotalCharacter();
            }
        }
    }

    /**
     * A null image is ignored, leaving the current drawable and visibility as they were.
     */
    public void setImage(Drawable image) {

        if ( image != null ) {
            mImage.setImageDrawable(image);
            mImage.setVisibility(View.VISIBLE);
        }
    }

    private void checkTotalCharacter() {

        if ( mText != null && mRemain != null ) {
            // Clamped at zero: 30 characters show 110, and text already longer than 140 shows 0
            // rather than a negative number.
            mRemain.setText(String.valueOf(Math.max(0,
                    TweetDialog.LIMITATION - mText.getText().toString().length())));
        }
    }

    public void setTweetListener(TweetListener l) {
        mListener = l;
    }
}

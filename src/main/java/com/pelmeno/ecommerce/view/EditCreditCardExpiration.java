/*
 * Text field for a card expiry in MM/yy form that accepts only digits and the slash, caps input at
 * five characters, and reshapes the text as the user types. The watcher compares the new text with
 * a snapshot taken before each change, so formatting applies only when characters are added.
 * getDate parses the result strictly and returns null when it is not a valid month and year.
 */
package com.pelmeno.ecommerce.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EditCreditCardExpiration extends EditText {
	
	private static final String SEPARATOR = "/";
	private static final String DEFAULT_DATE_FORMAT = "MM/yy";
	private static final int MAX_CHARS = 5;
	/**
	 * Leniency is turned off in init(), so a month such as 13 fails to parse instead of
	 * rolling into the next year.
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat(DEFAULT_DATE_FORMAT);

	public EditCreditCardExpiration(Context context) {
		super(context);
		init();
	}

	public EditCreditCardExpiration(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditCreditCardExpiration(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();		
	}

	/**
	 * On success the result is midnight on the first day of the entered month in the default time
	 * zone; the two-digit year is resolved by SimpleDateFormat's usual century rule.
	 */
	public java.util.Date getDate() {
		try {
			return dateFormatter.parse(getText().toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void init() {
		dateFormatter.setLenient(false);
		setInputType(InputType.TYPE_CLASS_NUMBER);
		setMaxLines(1);
		setKeyListener(new CreditCardKeyListener());
		addTextChangedListener(new CreditCardTextWatcher());
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_CHARS) });
		setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		
	}
	
	
	private class CreditCardTextWatcher implements TextWatcher {

		boolean mSelfChange = false;
		String mOriginal;
		
		public void onTextChanged(CharSequence s, int start, int before, int count) { }

		/**
		 * The snapshot lets afterTextChanged tell typing from deleting.
		 */
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			mOriginal = getText().toString();
		}

		public void afterTextChanged(Editable s) {
			// The flag stops the clear and append below from re-running this formatting when they
			// fire the watcher again.
			if (!mSelfChange) {
				String toFilter = s.toString();
				String filtered = toFilter;
				String [] parts = toFilter.split(SEPARATOR);
				// Deletions skip formatting, so backspacing over the slash in 12/ leaves 12
				// instead of putting the slash back.
				if(mOriginal.length() < toFilter.length()) { // user is adding characters
					// Two typed digits get the slash: 12 becomes 12/.
					if(parts.length==1 && parts[0].length()==2){
						filtered = parts[0]+SEPARATOR;
					}
					// A first digit above 1 cannot start a valid month, so 5 becomes 05/; 0 and 1
					// wait for a second digit.
					if(parts.length==1 && parts[0].length()==1){
						int aux = Integer.parseInt(parts[0]);
						if(aux>1){
							filtered = String.format("%02d",aux)+SEPARATOR;
						}
					}
					
					// Once a slash is present, the month is zero-padded and only the first segment
					// after it is kept, so 1/ becomes 01/. Split drops trailing empty strings, so
					// 12/ stays 12/.
					if(parts.length>=1 && parts[0].length()>0 && toFilter.contains(SEPARATOR)){
						int aux = Integer.parseInt(parts[0]);
						filtered = String.format("%02d",aux)+SEPARATOR;
						if(parts.length>=2){
							filtered+=parts[1];
						}
					}
				}
				
				// The text is rewritten on every non-self change, even when nothing was
				// reformatted.
				mSelfChange = true;
				s.clear();
				s.append(filtered);
				mSelfChange = false;
				
			}
		}
	}
	
	private class CreditCardKeyListener extends NumberKeyListener {

        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_NUMBER;
        }
		
		@Override
		protected char[] getAcceptedChars() {
			return new char[]{'1','2','3','4','5','6','7','8','9','0','/'};
		}
		
	}

}

/*
 * Text field for a card number that accepts only digits as keys, caps input at 19 characters, and
 * strips any dash separators on every change while keeping the cursor on the same digit.
 * getCreditCardNumber also removes dashes, so callers get only the digits.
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

public class EditCreditCardNumber extends EditText {
	
	
	private static final String SEPARATOR = "-";
	
	private static final int MAX_CHARS = 19;

	public EditCreditCardNumber(Context context) {
		super(context);
		init();
	}

	public EditCreditCardNumber(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditCreditCardNumber(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();		
	}

	
	public void init() {
		setInputType(InputType.TYPE_CLASS_NUMBER);
		setMaxLines(1);
		setKeyListener(new CreditCardKeyListener());
		addTextChangedListener(new CreditCardTextWatcher());
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_CHARS) });
		setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);		
	}
	
	public String getCreditCardNumber() {
		return getText().toString().replace(SEPARATOR, "");
	}
	
	private class CreditCardTextWatcher implements TextWatcher {

		boolean mSelfChange = false;
		
		public void onTextChanged(CharSequence s, int start, int before, int count) { }

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		/**
		 * Returns the number of digits from position 0 to position.
		 */
		int getNumberPosition(int position, String in) {
			// Since stripping removes only dashes, this digit count is also the index in the
			// stripped text. For example, in 1234-56 with the cursor at 7, six digits come first,
			// so the new cursor goes to 6.
			int counter = 0;
			for (int i = 0; i < in.length() && i < position; i++) {
				if (Character.isDigit(in.charAt(i)))
					counter ++;
			}
			return counter;
		}
		
		public void afterTextChanged(Editable s) {
			if (!mSelfChange) {
				
				// Selection ends are measured in digits before stripping, because removing dashes
				// shifts character positions. Both values are at most the stripped length, so
				// setSelection stays in range.
				int startSelection = getNumberPosition(EditCreditCardNumber.this.getSelectionStart(), s.toString());
				int endSelection = getNumberPosition(EditCreditCardNumber.this.getSelectionEnd(), s.toString());
				
				String toFilter = s.toString().replace(SEPARATOR, "");
				String filtered = toFilter;
												
				// The flag keeps the rewrite below from re-entering this method through the
				// watcher.
				mSelfChange = true;
				s.clear();
				s.append(filtered);
				
				EditCreditCardNumber.this.setSelection(startSelection, endSelection);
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
			// Only digits are accepted here, unlike the expiry field, whose key listener also
			// takes a slash.
			return new char[]{'1','2','3','4','5','6','7','8','9','0'};
		}
		
	}

}

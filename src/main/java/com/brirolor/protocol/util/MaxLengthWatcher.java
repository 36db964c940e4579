package com.brirolor.protocol.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an EditText at no more than maxLen characters: what is typed or pasted past the limit is
 * dropped, and the text already there stays.
 */
public class MaxLengthWatcher implements TextWatcher {
	private int maxLen;
	private EditText editText;
	/** End of the text just inserted, set by onTextChanged. */
	private int insertEnd;

	public MaxLengthWatcher(int maxLen, EditText editText) {
		this.maxLen = maxLen;
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		insertEnd = start + count;
	}

	@Override
	public void afterTextChanged(Editable s) {
		int excess = s.length() - maxLen;
		if (excess > 0) {
			int end = Math.min(insertEnd, s.length());
			s.delete(Math.max(0, end - excess), end);
			editText.setSelection(Math.min(Math.max(0, end - excess), s.length()));
		}
	}
}

/*
 * Hides the soft keyboard for one input field through the system input method service.
 */
package com.mivanix.eputils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtil {

	/**
	 * Hides the soft keyboard shown for editText.
	 */
	public static void closeKeybord(EditText editText, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 sets no restriction on when the hide applies.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}

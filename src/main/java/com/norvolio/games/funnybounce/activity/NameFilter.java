/*
 * Rejects a whole insertion if any inserted character is neither a letter or digit nor a space
 * character: returning "" inserts nothing, and returning null keeps the text as typed, so pasting
 * "ab!" adds nothing.
 */
package com.norvolio.games.funnybounce.activity;

import android.text.InputFilter;
import android.text.Spanned;

final class NameFilter implements InputFilter {

	private GameOverActivity activity;
	
	NameFilter (GameOverActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		for (int i = start; i < end; i++) {
			if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.isSpaceChar(source.charAt(i))) {
				return "";
			}
		}
		return null;
	}

}

package com.gardalio.mobile.android.interfaces;

/**
 * A box that shows typed digits one slot each and reports the count to ProgressListeners.
 */
public interface Flagged {

	public void onInputComplete();

	public void deleteDigit();

	public void clearDigits();

	public void notifyListeners();

	/**
	 * Listeners receive the digit count through ProgressListener.onProgress, whose parameter is
	 * named as a percent.
	 */
	public void addListener(ProgressListener l);

	public void setChars(int chars);

	public void setChars(char[] chars);

	public void setMaxLength(int maxLength);
}

package com.gardalio.mobile.android.fastpay;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Input filter for the four digit input fields
 *
 */
class FourDigitInputFilter implements InputFilter {

    /** The pattern used to check input against */
    Pattern digitPattern;

    /** The main fragment */
    final CreditCardDetailsFragment fragment;

    /**
     * Main constructor
     * 
     * @param ccdfragment - the fragment
     */
    FourDigitInputFilter(CreditCardDetailsFragment ccdfragment) {
        fragment = ccdfragment;
        // Allows optional leading whitespace then up to four digits; an empty string also matches.
        digitPattern = Pattern.compile("^\\s*([0-9]?){4}$");
    }

    private boolean matchesDigits(CharSequence input) {
        return digitPattern.matcher(input).matches();
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text as it would be after the edit
        String newStr = new StringBuilder(dest).replace(dstart, dend, source.toString()).toString();
        // Deletions are always accepted.
        if (source.length() == 0 || matchesDigits(newStr)) {
            return null;
        }
        // Rejected input is replaced by the text it would overwrite, leaving the field unchanged.
        return dest.subSequence(dstart, dend);
    }

}

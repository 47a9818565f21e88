/*
 * An InputFilter that limits the digits before the decimal separator, treating a comma as a dot;
 * returning "" rejects the edit and null accepts it.
 */
package pl.com.rennemex.android;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

public class InputFilterBeforeDecimalPoint implements InputFilter {

    private final int digits;
    final char comma = ',';
    final char dot = '.';

    public InputFilterBeforeDecimalPoint(int digitsBeforeDecimal) {
        super();
        digits = digitsBeforeDecimal;
    }

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { 
        // NOTE: source is the part given by user.
        
        final String input = source.subSequence(start, end).toString().replace(comma, dot);
        
        // The current text with the replaced range removed, so a dot that the edit overwrites does
        // not count as already present.
        final String destWithoutEdit = TextUtils.concat(dest.subSequence(0, dstart), dest.subSequence(dend, dest.length())).toString().replace(comma, dot);
        
        if (input.indexOf(dot) != -1 && destWithoutEdit.indexOf(dot) != -1) return "";  // input is dot and existint text has a dot
        
        final String newText = (dest.subSequence(0, dstart) + input + dest.subSequence(dend, dest.length())).replace(comma, dot);
        {
            // The integer part's length is the dot's index, or the whole length when there is no
            // dot; with digits 3, typing "4" after "123" gives "1234", index 4 > 3, so it is
            // rejected.
            int posNumberDot = newText.indexOf(dot);
            if (posNumberDot == -1) posNumberDot = newText.length();
            if (posNumberDot > digits) return ""; 
        }
        
        return null;  
    }
}

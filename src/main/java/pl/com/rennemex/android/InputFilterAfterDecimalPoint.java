package pl.com.rennemex.android;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits the digits after the decimal separator. A comma, typed or in the text, is checked as a dot.
 * Returning "" rejects the edit and null accepts it.
 */
public class InputFilterAfterDecimalPoint implements InputFilter {

    private final int digits;
    final char comma = ',';
    final char dot = '.';

    
    public InputFilterAfterDecimalPoint(int digitsAfterDecimal) {
        super();
        digits = digitsAfterDecimal;
    }

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { 
        // NOTE: source is the part given by user.
        
        final String input = source.toString().replace(comma, dot);
        if (input.isEmpty()) return null; // deletion is OK;
        
        final int inputDot = input.indexOf(dot),
                  numberDot = dest.toString().replace(comma, dot).indexOf(dot);
        
        if (inputDot == -1 && numberDot == -1) return null; // input is number and existing value is number       
        if (inputDot != -1 && numberDot != -1) return "";   // input is dot and existint text has a dot
        // For example, with digits = 2 and "1.5", typing "7" after the dot gives 1 + 1 = 2 and is
        // allowed. Another digit makes 3 and is rejected.
        if (numberDot != -1 && numberDot < dstart)  // digits are added after decimal point
            if ((dest.length() - (numberDot + 1)) + (end - start) > digits) return "";  // check digits after decimal point
        // When the dot itself is typed, the existing text after the edit plus the typed characters
        // after the dot count as decimals.
        if (inputDot != -1 && ((start <= inputDot) & (inputDot < end)))  // decimal point is added
            if ((dest.length() - dend) + (end - (inputDot + 1)) > digits) return "";  // check digits after decimal point including ones added now by user

        return null;  
    }
}

/*
 * Lets Moshi read and write LocalDate as ISO date text, so parse and toString round-trip in the
 * same form.
 */
package pl.com.rennemex.android.mobile.ksef.adapter;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import java.time.LocalDate;

public class LocalDateAdapter {

    @FromJson
    public LocalDate fromJson( String text ) {
        // Text that is not a valid ISO date throws DateTimeParseException out of this call.
        return LocalDate.parse( text );
    }

    @ToJson
    public String toJson(LocalDate localDate) {
        return localDate.toString();
    }
}

/*
 * Lets Moshi read and write OffsetDateTime as ISO-8601 text with an offset, so parse and toString
 * round-trip.
 */
package pl.com.rennemex.android.mobile.ksef.adapter;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import java.time.OffsetDateTime;

public final class OffsetDateTimeAdapter {

    @FromJson
    public OffsetDateTime fromJson(String text) {
        // Text without a valid offset or time throws DateTimeParseException out of this call.
        return OffsetDateTime.parse(text);
    }

    @ToJson
    public String toJson(OffsetDateTime offsetDateTime) {
        return offsetDateTime.toString();
    }
}

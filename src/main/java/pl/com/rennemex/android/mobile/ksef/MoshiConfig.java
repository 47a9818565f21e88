/*
 * Builds a new Moshi instance on each call, with the project's OffsetDateTime and LocalDate
 * adapters registered.
 */
package pl.com.rennemex.android.mobile.ksef;

import com.squareup.moshi.Moshi;

import pl.com.rennemex.android.mobile.ksef.adapter.LocalDateAdapter;
import pl.com.rennemex.android.mobile.ksef.adapter.OffsetDateTimeAdapter;

public final class MoshiConfig {

	public static Moshi create() {
		return new Moshi.Builder()
				.add(new OffsetDateTimeAdapter())
				.add(new LocalDateAdapter())
				.build();
	}

}

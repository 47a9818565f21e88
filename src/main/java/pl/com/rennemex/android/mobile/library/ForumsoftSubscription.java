/*
 * Immutable record carrying a subscription's ids, NIP, requester, permission codes, active flag,
 * dates and message, with two APK_ constants.
 */
package pl.com.rennemex.android.mobile.library;

import java.time.LocalDate;
import java.util.List;

public record ForumsoftSubscription(
        String uuid,
        String nip,
        int requester,
        List<Integer> permissions,
        boolean isActive,
        LocalDate validUntil,
        LocalDate lastRequest,
        LocalDate creationDate,
        String message) {

    public static final int APK_KSEF = 0;
    public static final int APK_BUSINESS = 1;

}

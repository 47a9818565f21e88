/*
 * Carries one batch of invoice metadata plus more-results, truncation and storage-date markers.
 */
package pl.com.rennemex.android.mobile.ksef.api.model;

import java.time.OffsetDateTime;
import java.util.List;

public record APIMetadataHeader(
        boolean hasMore,
        boolean isTruncated,
        OffsetDateTime permanentStorageHwmDate,
        List<APIMetadata> invoices) {
}

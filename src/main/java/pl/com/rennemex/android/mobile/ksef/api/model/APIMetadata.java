/*
 * Immutable invoice metadata record holding dates, parties, amounts, mode and form details. Nested
 * records model the seller, the buyer's typed identifier, the form code and any third subjects.
 * Equality compares component values, including the nested records.
 */
package pl.com.rennemex.android.mobile.ksef.api.model;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.List;

public record APIMetadata(String ksefNumber,
                           String invoiceNumber,
                           LocalDate issueDate,
                           OffsetDateTime invoicingDate,
                           OffsetDateTime acquisitionDate,
                           OffsetDateTime permanentStorageDate,
                           Party seller,
                           Buyer buyer,
                           double netAmount,
                           double grossAmount,
                           double vatAmount,
                           String currency,
                           String invoicingMode,
                           String invoiceType,
                           FormCode formCode,
                           boolean isSelfInvoicing,
                           boolean hasAttachment,
                           String invoiceHash,
                           List<ThirdSubject> thirdSubjects) {

    public record Party(String nip, String name) {}

    /**
     * Unlike the seller, the buyer carries a typed Identifier rather than a plain nip field.
     */
    public record Buyer(Identifier identifier, String name) {}

    public record Identifier(String type, String value) {}

    public record FormCode(String systemCode, String schemaVersion, String value) {}

    /**
     * Third subjects reuse Identifier and add an integer role.
     */
    public record ThirdSubject(Identifier identifier, String name, int role) {}
}

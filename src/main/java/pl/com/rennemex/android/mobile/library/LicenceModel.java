/*
 * Holds one licence record and converts it to and from XML. The constructor parses text through
 * setValue, which sends each recognised tag to a setter that normalises its value, and marshal
 * writes the fields back inside a Licence element. The other methods answer questions about the
 * parsed state: whether a permit is granted, whether a given nin and uuid match, and which key
 * file name belongs to the licence. Missing values are held as null strings or as -1.
 */
package pl.com.rennemex.android.mobile.library;

import pl.com.rennemex.android.AndroidXml;
import pl.com.rennemex.android.Marshaller;
import pl.com.rennemex.java.LibMath;

public class LicenceModel extends Marshaller {
    //region Fields
    private Long recordId = null;
    private String nin = null;
    /**
     * Stays -1 when no APP_CODE tag arrives and is then written back as "-1", because setAppCode,
     * which clamps negatives to 0, is never called.
     */
    private int appCode = -1;
    private String uuid = null; //Application installation id
    private String baseFunctionality = null;
    private String extraFunctionality = null;
    /**
     * Kept as a Long where -1 means none; the getters treat any value at or below 0 as unset, so 0
     * reads back as null from getExpirationDate, -1 from getExpirationLong, and an empty Date tag
     * in the XML.
     */
    private Long expiration = -1L;
    //endregion

    public LicenceModel(String xmlText) {
        // Field initialisers have already run at this point, so tags missing from xmlText leave
        // their defaults in place.
        this.unmarshal(xmlText);
    }

    //region Setters
    public void setRecordId(Long recordId) { this.recordId = (recordId != null && recordId > 0L ? recordId : -1L); }

    /**
     * Empty input is stored as null, so later checks only need to test for null.
     */
    public void setNin(String nin) { this.nin = (nin != null && ! nin.isEmpty() ? nin : null); }

    public void setAppCode(int appCode) { this.appCode = Math.max(appCode, 0); }

    public void setUuid(String uuid) { this.uuid = (uuid != null && ! uuid.isEmpty() ? uuid : null); }

    public void setBaseFunctionality(String baseFunctionality) {
        this.baseFunctionality = getString(baseFunctionality);
    }

    public void setExtraFunctionality(String extraFunctionality) {
        this.extraFunctionality = getString(extraFunctionality);
    }

    public void setExpirationDate(Long expirationDate) {
        this.expiration = (expirationDate != null ? expirationDate : -1L);
    }
    //endregion

    //region Getters
    public Long getRecordId() { return recordId; }

    public String getNin() { return nin; }

    public int getAppCode() { return appCode; }

    public String getUuid() { return uuid; }

    public String getBaseFunctionality() { return baseFunctionality; }

    public String getExtraFunctionality() { return extraFunctionality; }

    public Long getExpirationDate() { return (expiration != null && expiration > 0 ? expiration : null); }

    public long getExpirationLong() { return (expiration != null && expiration > 0 ? expiration : -1L); }

    private String getExpirationDateString() { return (expiration != null && expiration > 0 ? Long.toString(expiration) : ""); }
    //endregion

    public boolean isBaseFunctionality(int permitId) {
        String baseFunctionality = this.getBaseFunctionality();
        // An unset or empty base list grants every permit. Otherwise the permit's decimal digits
        // are looked up by plain text containment, with no parsing of separators.
        return (baseFunctionality == null || baseFunctionality.isEmpty() || baseFunctionality.contains(Integer.toString(permitId)));
    }

    public boolean isExtraFunctionality(int permitId) {
        String extraFunctionality = this.getExtraFunctionality();
        // Unlike base, a null or empty extra list grants nothing, because an empty string contains
        // no digits.
        return (extraFunctionality != null && extraFunctionality.contains(Integer.toString(permitId)));
    }

    /**
     * A null stored nin never verifies, even when the argument is null too.
     */
    public boolean isNinVerified(String verificationNin) { return this.getNin() != null && this.getNin().equals(verificationNin); }

    public boolean isVerified(String verificationNin, String verificationUuid) {
        return this.isNinVerified(verificationNin) && this.getUuid() != null && this.getUuid().equals(verificationUuid);
    }

    public String getKeyFileName() {
        // Example: nin 123, appCode 7 and uuid ab give 123.7.ab.key; without a uuid the result is
        // 123.7.key. A null nin is concatenated as the text null.
        String aKeyFileName = this.getNin() + "." + this.getAppCode();
        if (this.getUuid() != null && ! this.getUuid().isEmpty()) { aKeyFileName = aKeyFileName + "." + this.getUuid(); }
        aKeyFileName = aKeyFileName + ".key";
        return aKeyFileName;
    }

    @Override
    public String toString() { return this.marshal(); }

    //region Marshaller Members
    @Override
    public void setValue(String tagName, String content) {
        switch (tagName) {
            case TagNames.LICIT_nin: this.setNin(content); break;
            // The content is parsed with 0 as the fallback, and setAppCode then clamps any
            // negative result to 0.
            case TagNames.LICIT_app_code: this.setAppCode(LibMath.asInteger(content, 0)); break;
            case TagNames.LICIT_app_uuid: this.setUuid(content); break;
            // Null is passed as the parse fallback, and setExpirationDate turns it into -1.
            case TagNames.LICIT_date: this.setExpirationDate(LibMath.asLong(content, null)); break;
            case TagNames.LICIT_base: this.setBaseFunctionality(content); break;
            case TagNames.LICIT_extra: this.setExtraFunctionality(content); break;
        }
    }

    @Override
    public String xmlContent() {
        StringBuilder xmlText = new StringBuilder();
        xmlText.append(AndroidXml.asTag(TagNames.LICIT_nin, this.getNin()));
        xmlText.append(AndroidXml.asTag(TagNames.LICIT_app_code, Integer.toString(this.getAppCode())));
        xmlText.append(AndroidXml.asTag(TagNames.LICIT_app_uuid, this.getUuid()));
        xmlText.append(AndroidXml.asTag(TagNames.LICIT_date, this.getExpirationDateString()));
        xmlText.append(AndroidXml.asTag(TagNames.LICIT_base, this.getBaseFunctionality()));
        xmlText.append(AndroidXml.asTag(TagNames.LICIT_extra, this.getExtraFunctionality()));
        return xmlText.toString();
    }

    @Override
    public String marshal() { return AndroidXml.asTag(TagNames.LICIT_record, this.xmlContent()); }
    //endregion
}

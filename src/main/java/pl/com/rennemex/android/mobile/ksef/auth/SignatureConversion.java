/*
 * Inspects and rewrites the base64 SignatureValue of an XML-DSig document, switching an r,s
 * signature between fixed-length r||s (IEEE P1363) and a DER SEQUENCE of two INTEGERs. Both public
 * methods take the first SignatureValue in the xmldsig namespace, strip whitespace and decode it.
 * diagnoseSignature only logs, while convertSignatureFormat replaces the element text in place.
 * DER is parsed by walking tag and length bytes with readLength and getLengthBytes, and built from
 * BigInteger byte forms.
 */
package pl.com.rennemex.android.mobile.ksef.auth;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.Provider;
import java.util.Arrays;
import java.util.Base64;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pl.com.rennemex.android.mobile.library.AppTracer;
import pl.com.rennemex.android.mobile.library.AppUtils;

public class SignatureConversion {
    private static final String TAG = "SignatureConversion";

    public enum SignatureFormat {
        DEFAULT,
        IEEE_P1363,
        ASN1_DER
    }

    /**
     * Diagnoses and logs signature format information.
     */
    public static void diagnoseSignature(String label, Provider provider, Document document)  {
        AppTracer.logDebug(TAG, label);

        try {
            // Find the SignatureValue element (optional context)
            Element sigElement = (Element) document.getElementsByTagNameNS(
                    "http://www.w3.org/2000/09/xmldsig#",
                    "SignatureValue"
            ).item(0);

            // A document without a SignatureValue is skipped silently. A decode error, or a
            // signature shorter than four bytes, throws and is logged by the catch below.
            if (sigElement != null) {
                String base64Sig = sigElement.getTextContent().replaceAll("\\s+", "");
                byte[] sigBytes = Base64.getDecoder().decode(base64Sig);

                AppTracer.logDebug(TAG, "=== SIGNATURE DIAGNOSIS ===");
                AppTracer.logDebug(TAG, "Provider used: " + provider.getName() + " v" + provider.getVersion());
                AppTracer.logDebug(TAG, "Signature length: " + sigBytes.length + " bytes");
                AppTracer.logDebug(TAG, "First 4 bytes: " +
                        String.format("%02X %02X %02X %02X",
                                sigBytes[0], sigBytes[1], sigBytes[2], sigBytes[3]));

                // Detect format
                if (sigBytes.length == 64) {
                    // Length is tested before the 0x30 check, so a 64-byte value is never reported
                    // as DER.
                    AppTracer.logDebug(TAG, "Format: IEEE P1363 (r||s concatenated)");
                } else if (sigBytes[0] == 0x30) {
                    AppTracer.logDebug(TAG, "Format: ASN.1/DER SEQUENCE");
                    // The second byte is the SEQUENCE length, or a count marker when it is 0x80 or
                    // above.
                    AppTracer.logDebug(TAG, "DER length byte: " + String.format("0x%02X", sigBytes[1]));
                } else {
                    AppTracer.logDebug(TAG, "Format: UNKNOWN (length=" + sigBytes.length + ")");
                }

                AppTracer.logDebug(TAG, "===========================");
            }

        } catch (Exception e) {
            AppTracer.logDebug(TAG, "Signature diagnosis failed: " + AppUtils.getExceptionMessage(e));
        }
    }

    /**
     * Converts a signature between IEEE P1363 and ASN.1/DER formats.
     * With {@link SignatureFormat#DEFAULT} the signature is left unchanged.
     */
    public static void convertSignatureFormat(Document doc, SignatureFormat targetFormat) throws Exception {
        Element sigValElem = (Element) doc.getElementsByTagNameNS(
                "http://www.w3.org/2000/09/xmldsig#", "SignatureValue").item(0);
        if (sigValElem == null) throw new Exception("SignatureValue element not found");

        String base64Sig = sigValElem.getTextContent().replaceAll("\\s+", "");
        byte[] sigBytes = Base64.getDecoder().decode(base64Sig);

        // Detect current format
        boolean isDER = sigBytes.length > 64 && sigBytes[0] == 0x30;
        // A value counts as DER only when it is longer than 64 bytes and starts with 0x30;
        // anything else, including 64-byte input, is taken as P1363.
        AppTracer.logDebug(TAG, "Current signature length: " + sigBytes.length);
        AppTracer.logDebug(TAG, "Current signature appears to be: " + (isDER ? "DER" : "IEEE P1363"));
        AppTracer.logDebug(TAG, "Target format: " + targetFormat);

        byte[] converted;
        switch (targetFormat) {
            case IEEE_P1363 -> {
                // The 256-bit field size fixes the output at 64 bytes, 32 each for r and s.
                if (isDER) {
                    // DER -> IEEE P1363
                    converted = derToIeee1363(sigBytes, 256);
                    AppTracer.logDebug(TAG, "Converted DER to IEEE P1363");
                } else {
                    converted = sigBytes;
                    AppTracer.logDebug(TAG, "Already in IEEE P1363 format");
                }
            }
            case ASN1_DER -> {
                if (!isDER) {
                    // IEEE P1363 -> DER
                    converted = ieee1363ToDer(sigBytes);
                    AppTracer.logDebug(TAG, "Converted IEEE P1363 to DER");
                } else {
                    converted = sigBytes;
                    AppTracer.logDebug(TAG, "Already in DER format");
                }
            }
            default -> converted = sigBytes;
        }

        // The text is rewritten in every case, so even DEFAULT leaves the base64 without its
        // original whitespace.
        sigValElem.setTextContent(Base64.getEncoder().encodeToString(converted));
        AppTracer.logDebug(TAG, "New signature length: " + converted.length);
    }

    // === DER -> IEEE P1363 conversion ===
    private static byte[] derToIeee1363(byte[] derSig, int fieldSizeBits) throws IOException {
        // (256 + 7) / 8 = 32 bytes per half, 64 in total; rounding up covers field sizes not
        // divisible by eight.
        int signatureLength = ((fieldSizeBits + 7) / 8) * 2; // total length for r||s

        int offset = 0;

        if (derSig[offset] != 0x30) throw new IOException("Invalid DER signature: not a SEQUENCE");
        offset++;
        // Skip sequence length
        readLength(derSig, offset);
        // For the outer SEQUENCE only the position matters: this skips one short-form byte, or the
        // 0x8n marker plus n bytes.
        offset += getLengthBytes(derSig[offset]);

        // Read r
        if (derSig[offset] != 0x02) throw new IOException("Invalid DER signature: r is not an INTEGER");
        offset++;
        // rLen may be 33 when DER added a 0x00 sign byte, or below 32 when leading zeros were
        // dropped.
        int rLen = readLength(derSig, offset);
        offset += getLengthBytes(derSig[offset]);
        byte[] r = Arrays.copyOfRange(derSig, offset, offset + rLen);
        offset += rLen;

        // Read s
        if (derSig[offset] != 0x02) throw new IOException("Invalid DER signature: s is not an INTEGER");
        offset++;
        int sLen = readLength(derSig, offset);
        offset += getLengthBytes(derSig[offset]);
        byte[] s = Arrays.copyOfRange(derSig, offset, offset + sLen);

        // IEEE P1363 fixed-length r||s
        byte[] ieee = new byte[signatureLength];
        int half = signatureLength / 2;

        // Right-aligns r in the first half. With half 32, a 33-byte r copies from index 1 to drop
        // the sign byte, while a 31-byte r lands at index 1 behind one zero byte.
        System.arraycopy(r, Math.max(0, r.length - half), ieee, Math.max(0, half - r.length), Math.min(half, r.length));
        // Same alignment for s, offset by half into the second 32 bytes.
        System.arraycopy(s, Math.max(0, s.length - half), ieee, Math.max(0, half - s.length) + half, Math.min(half, s.length));

        return ieee;
    }

    // === IEEE P1363 -> DER conversion ===
    private static byte[] ieee1363ToDer(byte[] ieeeSig) throws IOException {
        // For a 64-byte input coordSize is 32, and r and s are the two halves.
        int coordSize = ieeeSig.length / 2;
        if (ieeeSig.length % 2 != 0) throw new IOException("Invalid IEEE P1363 signature length");

        byte[] r = Arrays.copyOfRange(ieeeSig, 0, coordSize);
        byte[] s = Arrays.copyOfRange(ieeeSig, coordSize, ieeeSig.length);

        // Signum 1 reads the halves as unsigned, so a first byte of 0x80 or more still gives a
        // positive value.
        BigInteger bigR = new BigInteger(1, r);
        BigInteger bigS = new BigInteger(1, s);

        return encodeDerSequence(bigR, bigS);
    }

    // === Helpers ===
    private static int readLength(byte[] bytes, int offset) {
        // Short form: below 0x80 the byte is the length. Long form: the low seven bits count the
        // big-endian bytes that follow, e.g. 0x81 0x88 gives 136.
        int lenByte = bytes[offset] & 0xFF;
        if (lenByte < 0x80) return lenByte;
        int numBytes = lenByte & 0x7F;
        int length = 0;
        for (int i = 0; i < numBytes; i++) {
            length = (length << 8) | (bytes[offset + 1 + i] & 0xFF);
        }
        return length;
    }

    /**
     * Bytes taken by the length field: 1 for short form, otherwise 1 plus the count, e.g. 2 for
     * 0x81.
     */
    private static int getLengthBytes(int firstByte) {
        int lenByte = firstByte & 0xFF;
        if (lenByte < 0x80) return 1;
        return (lenByte & 0x7F) + 1;
    }

    /**
     * For two 32-byte values with no sign byte this gives 0x30, length 68, then two 34-byte
     * INTEGERs.
     */
    private static byte[] encodeDerSequence(BigInteger r, BigInteger s) throws IOException {
        byte[] rBytes = encodeDerInteger(r);
        byte[] sBytes = encodeDerInteger(s);

        ByteArrayOutputStream seq = new ByteArrayOutputStream();
        seq.write(0x30); // SEQUENCE
        writeLength(seq, rBytes.length + sBytes.length);
        seq.write(rBytes);
        seq.write(sBytes);
        return seq.toByteArray();
    }

    /**
     * toByteArray gives the minimal two's-complement form, adding a 0x00 exactly when the top bit
     * is set.
     */
    private static byte[] encodeDerInteger(BigInteger value) throws IOException {
        byte[] intBytes = value.toByteArray(); // already has 0x00 if needed
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x02); // INTEGER
        writeLength(out, intBytes.length);
        out.write(intBytes);
        return out.toByteArray();
    }

    /**
     * Lengths under 128 take one byte. Larger ones write 0x80 ORed with the byte count, then the
     * bytes, e.g. 300 gives 0x82 0x01 0x2C.
     */
    private static void writeLength(ByteArrayOutputStream out, int length) throws IOException {
        if (length < 0x80) {
            out.write(length);
        } else {
            byte[] lenBytes = BigInteger.valueOf(length).toByteArray();
            out.write(0x80 | lenBytes.length);
            out.write(lenBytes);
        }
    }
}

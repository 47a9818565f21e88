/*
 * Checks XAdESGenerator.generateXAdES end to end on the plain JVM. Each case makes a fresh
 * certificate and encrypted key through TestSupport, then signs the challenge and NIP. It
 * validates the resulting XML with the JDK's javax.xml.crypto signature API against the
 * certificate's public key. verify returns the parsed document so a caller can look further, as
 * the EC case does with the signature value's length. A wrong key password must make signing
 * throw.
 */
package pl.com.rennemex.android.mobile.ksef.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import pl.com.rennemex.android.mobile.ksef.TestSupport;

public class XAdESGeneratorTest {
    private static final String PASSWORD = "secret";
    private static final String NIP = "1234567890";
    private static final String CHALLENGE = "20250101-CR-0123456789-ABCDEF0123-01";

    @Test
    public void rsaSignatureValidates() throws Exception {
        verify("RSA");
    }

    @Test
    public void ecSignatureValidatesInP1363Form() throws Exception {
        Document doc = verify("EC");

        String signatureValue = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "SignatureValue").item(0).getTextContent();
        // P1363 form is the bare r and s of a P-256 signature at 32 bytes each, 64 in all, instead
        // of a longer DER sequence; the MIME decoder tolerates line breaks in the Base64 text.
        assertEquals(64, Base64.getMimeDecoder().decode(signatureValue).length);
    }

    @Test
    public void wrongPasswordThrows() throws Exception {
        String[] pem = TestSupport.certificateAndKey("EC", PASSWORD);

        // Any exception passes, whichever step rejects the wrong password.
        assertThrows(Exception.class, () -> XAdESGenerator.generateXAdES(CHALLENGE, NIP, "wrong", stream(pem[0]), stream(pem[1])));
    }

    /**
     * Signs with a fresh self-signed certificate, checks the signature and both references with the
     * JDK and the signed content, and returns the parsed document.
     */
    private static Document verify(String keyAlgorithm) throws Exception {
        String[] pem = TestSupport.certificateAndKey(keyAlgorithm, PASSWORD);
        // The certificate is parsed from the same PEM text given to the generator, so its public
        // key is the one the signature must verify against.
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(stream(pem[0]));
        String xml = XAdESGenerator.generateXAdES(CHALLENGE, NIP, PASSWORD, stream(pem[0]), stream(pem[1]));

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed both for the getElementsByTagNameNS lookups and for
        // signature validation.
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));

        Element signature = (Element) doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
        Element signedProperties = (Element) doc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SignedProperties").item(0);
        // A parsed DOM does not treat Id as an ID attribute, so it is marked here; otherwise the
        // reference that points at SignedProperties by Id could not be resolved during validation.
        signedProperties.setIdAttributeNS(null, "Id", true);
        DOMValidateContext context = new DOMValidateContext(certificate.getPublicKey(), signature);
        XMLSignature xmlSignature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);

        assertTrue(xmlSignature.validate(context));
        // Exactly two references are expected, and each is validated on its own after the whole
        // signature has passed.
        assertEquals(2, xmlSignature.getSignedInfo().getReferences().size());
        for (Reference reference : xmlSignature.getSignedInfo().getReferences()) {
            assertTrue(reference.validate(context));
        }

        Element root = doc.getDocumentElement();
        // The root has to be in the KSeF auth token namespace and carry the challenge and NIP
        // unchanged.
        assertEquals("http://ksef.mf.gov.pl/auth/token/2.0", root.getNamespaceURI());
        assertEquals(CHALLENGE, root.getElementsByTagNameNS(root.getNamespaceURI(), "Challenge").item(0).getTextContent());
        assertEquals(NIP, root.getElementsByTagNameNS(root.getNamespaceURI(), "Nip").item(0).getTextContent());
        return doc;
    }

    private static ByteArrayInputStream stream(String pem) {
        return new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII));
    }
}

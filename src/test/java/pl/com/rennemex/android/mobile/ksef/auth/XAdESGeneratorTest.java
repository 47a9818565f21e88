package pl.com.rennemex.android.mobile.ksef.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Date;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PKCS8Generator;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class XAdESGeneratorTest {
    private static final Provider BC = new BouncyCastleProvider();
    private static final String PASSWORD = "secret";
    private static final String NIP = "1234567890";
    private static final String CHALLENGE = "20250101-CR-0123456789-ABCDEF0123-01";

    @Test
    public void rsaSignatureValidates() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        verify(generator.generateKeyPair(), "SHA256withRSA");
    }

    @Test
    public void ecSignatureValidatesInP1363Form() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        Document doc = verify(generator.generateKeyPair(), "SHA256withECDSA");

        String signatureValue = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "SignatureValue").item(0).getTextContent();
        assertEquals(64, Base64.getMimeDecoder().decode(signatureValue).length);
    }

    @Test
    public void wrongPasswordThrows() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair keyPair = generator.generateKeyPair();
        X509Certificate certificate = certificate(keyPair, "SHA256withECDSA");

        assertThrows(Exception.class, () -> XAdESGenerator.generateXAdES(CHALLENGE, NIP, "wrong",
                new ByteArrayInputStream(certificate.getEncoded()), encryptedKeyPem(keyPair)));
    }

    /**
     * Signs with a fresh self-signed certificate, checks the signature and both references with the
     * JDK and the signed content, and returns the parsed document.
     */
    private static Document verify(KeyPair keyPair, String certificateAlgorithm) throws Exception {
        X509Certificate certificate = certificate(keyPair, certificateAlgorithm);
        String xml = XAdESGenerator.generateXAdES(CHALLENGE, NIP, PASSWORD,
                new ByteArrayInputStream(certificate.getEncoded()), encryptedKeyPem(keyPair));

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));

        Element signature = (Element) doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
        Element signedProperties = (Element) doc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SignedProperties").item(0);
        signedProperties.setIdAttributeNS(null, "Id", true);
        DOMValidateContext context = new DOMValidateContext(certificate.getPublicKey(), signature);
        XMLSignature xmlSignature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);

        assertTrue(xmlSignature.validate(context));
        assertEquals(2, xmlSignature.getSignedInfo().getReferences().size());
        for (Object reference : xmlSignature.getSignedInfo().getReferences()) {
            assertTrue(((Reference) reference).validate(context));
        }

        Element root = doc.getDocumentElement();
        assertEquals("http://ksef.mf.gov.pl/auth/token/2.0", root.getNamespaceURI());
        assertEquals(CHALLENGE, root.getElementsByTagNameNS(root.getNamespaceURI(), "Challenge").item(0).getTextContent());
        assertEquals(NIP, root.getElementsByTagNameNS(root.getNamespaceURI(), "Nip").item(0).getTextContent());
        return doc;
    }

    private static X509Certificate certificate(KeyPair keyPair, String algorithm) throws Exception {
        X500Name name = new X500Name("CN=Test, O=Test, C=PL");
        Date from = new Date(System.currentTimeMillis() - 60_000);
        Date to = new Date(System.currentTimeMillis() + 86_400_000);
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(System.nanoTime()), from, to, name, keyPair.getPublic());
        return new JcaX509CertificateConverter().setProvider(BC)
                .getCertificate(builder.build(new JcaContentSignerBuilder(algorithm).setProvider(BC).build(keyPair.getPrivate())));
    }

    private static ByteArrayInputStream encryptedKeyPem(KeyPair keyPair) throws Exception {
        StringWriter pem = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(pem)) {
            writer.writeObject(new JcaPKCS8Generator(keyPair.getPrivate(),
                    new JceOpenSSLPKCS8EncryptorBuilder(PKCS8Generator.AES_256_CBC).setProvider(BC).setPassword(PASSWORD.toCharArray()).build()));
        }
        return new ByteArrayInputStream(pem.toString().getBytes(StandardCharsets.US_ASCII));
    }
}

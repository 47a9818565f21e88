package pl.com.rennemex.android.mobile.ksef.auth;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.xml.XMLConstants;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the KSeF AuthTokenRequest and signs it with an enveloped XAdES-BES signature.
 */
public final class XAdESGenerator {
    private static final String TAG = "XAdESGenerator";

    private static final String KSEF_NS = "http://ksef.mf.gov.pl/auth/token/2.0";
    private static final String XADES_NS = "http://uri.etsi.org/01903/v1.3.2#";
    private static final String SIGNED_PROPERTIES_TYPE = "http://uri.etsi.org/01903#SignedProperties";

    private XAdESGenerator() {
    }

    /**
     * Returns the signed request as a UTF-8 XML string. The key must be PKCS#8 PEM, encrypted with
     * the password or unencrypted; an EC key signs with ECDSA-SHA256, any other with RSA-SHA256.
     */
    public static String generateXAdES(String challenge, String nip, String password,
                                       InputStream certificateInputStream, InputStream privateKeyInputStream) throws Exception {
        // An instance rather than a registered name: Robolectric ships its own repackaged BC.
        Provider provider = new BouncyCastleProvider();
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(certificateInputStream);
        PrivateKey privateKey = readPrivateKey(privateKeyInputStream, password, provider);

        Document doc = createRequest(challenge, nip);
        boolean ec = privateKey instanceof ECPrivateKey;
        sign(doc, certificate, privateKey, ec ? SignatureMethod.ECDSA_SHA256 : SignatureMethod.RSA_SHA256);

        // XML signatures carry ECDSA as r||s; the JDK already writes it that way, this only guards it.
        if (ec) {
            SignatureConversion.convertSignatureFormat(doc, SignatureConversion.SignatureFormat.IEEE_P1363);
            SignatureConversion.diagnoseSignature(TAG, provider, doc);
        }
        return serialize(doc);
    }

    private static PrivateKey readPrivateKey(InputStream in, String password, Provider provider) throws Exception {
        // The stream belongs to the caller, so the parser is not closed here.
        Object pem = new PEMParser(new InputStreamReader(in, StandardCharsets.US_ASCII)).readObject();
        // BC decrypts, but the key comes from the default KeyFactory, asked for "EC" rather than
        // "ECDSA": that name finds a registered BC (as in Robolectric), whose key the signature
        // engine used by XMLSignature rejects.
        JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setAlgorithmMapping(X9ObjectIdentifiers.id_ecPublicKey, "EC");
        if (pem instanceof PKCS8EncryptedPrivateKeyInfo encrypted) {
            // A wrong password fails here with a PKCSException.
            return converter.getPrivateKey(encrypted.decryptPrivateKeyInfo(
                    new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(provider).build(password.toCharArray())));
        }
        if (pem instanceof PrivateKeyInfo info) {
            return converter.getPrivateKey(info);
        }
        throw new IllegalArgumentException("Unsupported private key: " + (pem == null ? "no PEM object" : pem.getClass().getSimpleName()));
    }

    private static Document createRequest(String challenge, String nip) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().newDocument();

        Element root = doc.createElementNS(KSEF_NS, "AuthTokenRequest");
        // Declared as an attribute too, so canonicalization sees the same namespaces as after parsing.
        root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns", KSEF_NS);
        doc.appendChild(root);

        appendElement(doc, root, KSEF_NS, "Challenge", challenge);
        Element context = appendElement(doc, root, KSEF_NS, "ContextIdentifier", null);
        appendElement(doc, context, KSEF_NS, "Nip", nip);
        appendElement(doc, root, KSEF_NS, "SubjectIdentifierType", "certificateSubject");
        return doc;
    }

    private static void sign(Document doc, X509Certificate certificate, PrivateKey privateKey, String signatureMethod) throws Exception {
        XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
        String signatureId = "Signature-" + UUID.randomUUID();
        String signedPropertiesId = "SignedProperties-" + UUID.randomUUID();

        DigestMethod sha256 = fac.newDigestMethod(DigestMethod.SHA256, null);
        Reference documentReference = fac.newReference("", sha256,
                List.of(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
        Reference propertiesReference = fac.newReference("#" + signedPropertiesId, sha256, null, SIGNED_PROPERTIES_TYPE, null);
        SignedInfo signedInfo = fac.newSignedInfo(
                fac.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
                fac.newSignatureMethod(signatureMethod, null),
                List.of(documentReference, propertiesReference));

        // Created in the same document, so the Object is appended as is and keeps the registered Id.
        Element qualifyingProperties = createQualifyingProperties(doc, certificate, signatureId, signedPropertiesId);
        XMLObject object = fac.newXMLObject(List.of(new DOMStructure(qualifyingProperties)), null, null, null);

        KeyInfoFactory kif = fac.getKeyInfoFactory();
        KeyInfo keyInfo = kif.newKeyInfo(List.of(kif.newX509Data(List.of(certificate))));

        DOMSignContext signContext = new DOMSignContext(privateKey, doc.getDocumentElement());
        signContext.setDefaultNamespacePrefix("ds");
        fac.newXMLSignature(signedInfo, keyInfo, List.of(object), signatureId, null).sign(signContext);
    }

    private static Element createQualifyingProperties(Document doc, X509Certificate certificate,
                                                      String signatureId, String signedPropertiesId) throws Exception {
        Element qualifyingProperties = doc.createElementNS(XADES_NS, "xades:QualifyingProperties");
        qualifyingProperties.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:xades", XADES_NS);
        qualifyingProperties.setAttribute("Target", "#" + signatureId);

        Element signedProperties = appendElement(doc, qualifyingProperties, XADES_NS, "xades:SignedProperties", null);
        signedProperties.setAttribute("Id", signedPropertiesId);
        signedProperties.setIdAttributeNS(null, "Id", true);

        Element signatureProperties = appendElement(doc, signedProperties, XADES_NS, "xades:SignedSignatureProperties", null);
        appendElement(doc, signatureProperties, XADES_NS, "xades:SigningTime", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        Element cert = appendElement(doc, appendElement(doc, signatureProperties, XADES_NS, "xades:SigningCertificate", null), XADES_NS, "xades:Cert", null);

        // The ds prefix is declared by the Signature element this ends up in.
        Element certDigest = appendElement(doc, cert, XADES_NS, "xades:CertDigest", null);
        appendElement(doc, certDigest, XMLSignature.XMLNS, "ds:DigestMethod", null).setAttribute("Algorithm", DigestMethod.SHA256);
        appendElement(doc, certDigest, XMLSignature.XMLNS, "ds:DigestValue",
                Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded())));

        Element issuerSerial = appendElement(doc, cert, XADES_NS, "xades:IssuerSerial", null);
        appendElement(doc, issuerSerial, XMLSignature.XMLNS, "ds:X509IssuerName", certificate.getIssuerX500Principal().getName());
        appendElement(doc, issuerSerial, XMLSignature.XMLNS, "ds:X509SerialNumber", certificate.getSerialNumber().toString());
        return qualifyingProperties;
    }

    /**
     * Appends a namespaced element, with text when it is not null.
     */
    private static Element appendElement(Document doc, Element parent, String ns, String name, String text) {
        Element element = doc.createElementNS(ns, name);
        if (text != null) {
            element.setTextContent(text);
        }
        parent.appendChild(element);
        return element;
    }

    /**
     * Without indentation: added whitespace would change the signed content.
     */
    private static String serialize(Document doc) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, StandardCharsets.UTF_8.name());
        transformer.setOutputProperty(OutputKeys.INDENT, "no");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(doc), new StreamResult(writer));
        return writer.toString();
    }
}

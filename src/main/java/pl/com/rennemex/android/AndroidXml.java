/*
 * Builds small XML fragments as strings and runs XSL transformations whose stylesheet is read from
 * the app's assets. Each transformation parses the XML into a DOM document, compiles the asset
 * stream into a Transformer and writes the result to a file or returns it as a string. The three
 * transformation overloads differ in input (file or text), output and error handling: the
 * file-input one logs and swallows every exception, while the text-input ones pass them to the
 * caller.
 */
package pl.com.rennemex.android;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AndroidXml {
	public final static String TAG = "AndroidXml";

	/**
	 * Adds nothing before or after the tag.
	 */
	public static String asTag(String tagName, String contentButTag) {
		return asTag(tagName, contentButTag, "", "");
	}

	/**
	 * Ends the tag with a newline, so asTag("b", "x", "  ") gives "  <b>x</b>" followed by a line
	 * break.
	 */
	public static String asTag(String tagName, String contentButTag, String beginning) {
		return asTag(tagName, contentButTag, beginning, "\n");
	}

	/**
	 * Null or empty content yields a self-closing tag, e.g. asTag("b", "", "", "") gives "<b />";
	 * any other content is inserted verbatim between the tags.
	 */
	public static String asTag(String tagName, String contentButTag, String beginning, String ending) {
		if (contentButTag == null || contentButTag.isEmpty())
			return String.format("%s<%s />%s", beginning, tagName, ending);
		else
			return String.format("%s<%s>%s</%s>%s", beginning, tagName, contentButTag, tagName, ending);
	}

	public static void xmlTransformation(Context context, String xslAssetName, File xml, File html) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		// Any failure in parsing, opening the asset or transforming is only logged under TAG, and
		// the caller gets no signal of it.
		try {
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document doc = builder.parse(xml);

			TransformerFactory factory = TransformerFactory.newInstance();
			// try-with-resources closes the asset stream whether the transform completes or
			// throws.
			try (InputStream xsl = context.getAssets().open(xslAssetName)) {
				Transformer transformer = factory.newTransformer(new StreamSource(xsl));
				transformer.transform(new DOMSource(doc), new StreamResult(html));
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	
	public static void xmlTransformation(Context context, String xslAssetName, String xmlText, File html) throws
            ParserConfigurationException, IOException, SAXException, TransformerException {
	    // With no stylesheet name nothing is written and no exception is raised.
	    if (xslAssetName == null) return;

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = dbf.newDocumentBuilder();
		Document doc = builder.parse(new InputSource(new StringReader(xmlText)));

		TransformerFactory factory = TransformerFactory.newInstance();
		try (InputStream xsl = context.getAssets().open(xslAssetName)) {
			Transformer transformer = factory.newTransformer(new StreamSource(xsl));
			transformer.transform(new DOMSource(doc), new StreamResult(html));
		}
	}

	public static String xmlTransformation(Context context, String xslAssetName, String xmlText) throws
            ParserConfigurationException, IOException, SAXException, TransformerException {
		// With no stylesheet name the input text is returned unchanged, without being parsed.
		if (xslAssetName == null) return xmlText;

		// Holds the transformed output in memory so it can be returned as a string.
		StringWriter xmlOut = new StringWriter();

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = dbf.newDocumentBuilder();
		Document doc = builder.parse(new InputSource(new StringReader(xmlText)));

		TransformerFactory factory = TransformerFactory.newInstance();
		try (InputStream xsl = context.getAssets().open(xslAssetName)) {
			Transformer transformer = factory.newTransformer(new StreamSource(xsl));
			transformer.transform(new DOMSource(doc), new StreamResult(xmlOut));
		}

		return xmlOut.toString();
	}
}

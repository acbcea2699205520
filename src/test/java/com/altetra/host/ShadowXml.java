/*
 * Replaces the stream form of Xml.parse with a JDK SAX parse that delivers the same ContentHandler
 * callbacks.
 */
package com.altetra.host;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/** Host glue: Xml.parse needs the native expat parser, which Robolectric lacks; the JDK's SAX parser reads instead. */
@Implements(Xml.class)
public class ShadowXml {
	@Implementation
	protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler)
			throws IOException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness fills the URI and local-name arguments of startElement and
		// endElement.
		factory.setNamespaceAware(true);
		try {
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			// The encoding argument is never used; the parser detects the encoding from the XML
			// declaration or byte order mark.
			reader.parse(new InputSource(in));
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
	}
}

/*
 * Parses an XML string into a W3C DOM Document using a default DocumentBuilder. getDomElement
 * returns null for null input and for any configuration, parse or read error, after printing the
 * stack trace.
 */
package com.caldavan.webservice;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLParser {

	public XMLParser() {
	}

	/**
	 * @return the DOM of the XML text, null if it cannot be parsed
	 */
	public Document getDomElement(String xml) {
		if (xml == null)
			return null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			// The text is read as characters, so no byte encoding is involved.
			is.setCharacterStream(new StringReader(xml));
			return db.parse(is);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}

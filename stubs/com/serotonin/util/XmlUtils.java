/*
 * Stand-in for the maker's com.serotonin utility class of the same name, which no registry
 * serves: only the members that this project calls, handing on to javax.xml.
 */
package com.serotonin.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XmlUtils {
    private final DocumentBuilder builder;

    public XmlUtils() throws ParserConfigurationException {
        builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
    }

    /**
     * Parses the stream and closes it.
     */
    public Document parse(InputStream in) throws SAXException, IOException {
        try {
            return builder.parse(in);
        }
        finally {
            in.close();
        }
    }

    /**
     * The direct child elements of the parent with the given tag name, in document order.
     */
    public List<Element> getElementsByTagNameShallow(Element parent, String tagName) {
        List<Element> result = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && tagName.equals(node.getNodeName()))
                result.add((Element) node);
        }
        return result;
    }

    /**
     * The attribute as an int, or the default when it is absent or not a whole number.
     */
    public int getIntAttribute(Element element, String name, int defaultValue) {
        try {
            return Integer.parseInt(element.getAttribute(name).trim());
        }
        catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}

/*
 * Reads the bundled thermostat model XML into a Configuration. parse loads the resource next to
 * this class and walks each top-level thermostats element, then each stat and its point children,
 * building a Thermostat per stat and a StatPoint per point. Each parse starts a fresh list in the
 * thermostats field, which parseStat appends to and the returned Configuration keeps, so separate
 * calls do not share thermostats. The first invalid model number or point aborts the whole parse
 * with a ViconicsConfigurationException.
 */
package com.serotonin.viconics.config;

import com.serotonin.ShouldNeverHappenException;
import com.serotonin.util.XmlUtils;
import com.serotonin.viconics.ViconicsConfigurationException;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.SAXException;

public class TstatModelsParser {
    /**
     * Runs a parse and discards the result, so it only shows whether the resource loads and
     * validates.
     */
    public static void main(String[] args) throws Exception {
        TstatModelsParser parser = new TstatModelsParser();
        parser.parse();
    }

    private final XmlUtils xmlUtils;
    private List<Thermostat> thermostats;

    public TstatModelsParser() {
        try {
            xmlUtils = new XmlUtils();
        }
        catch (ParserConfigurationException e) {
            throw new ShouldNeverHappenException(e);
        }
    }

    public Configuration parse() throws ViconicsConfigurationException {
        // The field must be reset before the walk because parseStat appends to it; the loop
        // variable below shadows it only inside the loop.
        thermostats = new ArrayList<Thermostat>();

        // Find the resource with the model info.
        Document doc;
        try {
            URL url = getClass().getResource("TstatModelsDetailed.xml");
            doc = xmlUtils.parse(url.openStream());
        }
        catch (IOException e) {
            throw new ViconicsConfigurationException(e);
        }
        catch (SAXException e) {
            throw new ViconicsConfigurationException(e);
        }

        Element root = doc.getDocumentElement();

        // Get the thermostats element.
        for (Element thermostats : xmlUtils.getElementsByTagNameShallow(root, "thermostats")) {
            parseThermostats(thermostats);
        }

        return new Configuration(thermostats);
    }

    private void parseThermostats(Element thermostats) throws ViconicsConfigurationException {
        for (Element stat : xmlUtils.getElementsByTagNameShallow(thermostats, "stat"))
            parseStat(stat);
    }

    private void parseStat(Element stat) throws ViconicsConfigurationException {
        // -1 is the default and is treated as invalid, so a model number of -1 itself is also
        // rejected.
        int modelNumber = xmlUtils.getIntAttribute(stat, "modelnumber", -1);
        if (modelNumber == -1)
            throw new ViconicsConfigurationException("Invalid model number: " + stat.getAttribute("modelnumber"));
        String model = stat.getAttribute("model");

        Thermostat thermostat = new Thermostat(modelNumber, model);

        for (Element point : xmlUtils.getElementsByTagNameShallow(stat, "point"))
            parsePoint(thermostat, point);

        thermostats.add(thermostat);
    }

    private void parsePoint(Thermostat thermostat, Element point) throws ViconicsConfigurationException {
        // Copies every XML attribute into a mutable map so that the point factory can remove each
        // key it uses and detect leftovers.
        Map<String, String> attributes = new HashMap<String, String>();
        NamedNodeMap attrs = point.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr attr = (Attr) attrs.item(i);
            attributes.put(attr.getName(), attr.getValue());
        }

        StatPoint statPoint = StatPoint.createFromAttributes(attributes);
        thermostat.addPoint(statPoint);
    }
}

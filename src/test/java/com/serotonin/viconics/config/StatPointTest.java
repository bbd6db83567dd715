/*
 * Checks the shipped model file and StatPoint.createFromAttributes, which builds a point from its
 * type, name, address, scale and facets and refuses bad ones with ViconicsConfigurationException.
 * attributes() and point() turn "key=value" strings into that map. The conversion tests trace
 * device integers to client values and back through the scale, whose two numbers, for example
 * "2;40", give device = client × 2 + 40.
 */
package com.serotonin.viconics.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.serotonin.viconics.ViconicsConfigurationException;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The model file, the rules that build points from their attributes, and the point conversions.
 */
public class StatPointTest {
    static Map<String, String> attributes(String... pairs) {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : pairs) {
            // Splits at the first '=' only, so "facets=units=c" keeps "units=c" as the value;
            // every pair must hold an '='.
            String[] kv = pair.split("=", 2);
            // A repeated key keeps its last value.
            map.put(kv[0], kv[1]);
        }
        return map;
    }

    static StatPoint point(String... pairs) throws ViconicsConfigurationException {
        return StatPoint.createFromAttributes(attributes(pairs));
    }

    @Test
    public void shippedFileParsesIntoItsModelAndPoints() throws Exception {
        // The plain parser reads the shipped file; model 1 has points 0x10 to 0x13.
        Thermostat stat = new TstatModelsParser().parse().getThermostatForModelNumber(1);
        assertEquals(4, stat.getPoints().size());
        StatPoint room = stat.getPoint(0x10);
        assertTrue(room instanceof NumericPoint);
        assertFalse(room.isWritable());
        assertTrue(room.isWatchlist());
        NumericPoint setpoint = (NumericPoint) stat.getPoint(0x11);
        assertTrue(setpoint.isWritable());
        // A delta of 0 demands the exact bounds.
        assertEquals(4.5, setpoint.getMin(), 0);
        assertEquals(32, setpoint.getMax(), 0);
        assertTrue(stat.getPoint(0x12) instanceof BinaryPoint);
        assertEquals(4, ((MultistatePoint) stat.getPoint(0x13)).getLabels().length);
    }

    @Test
    public void badAttributesAreRefused() {
        // Each row gives the expected message fragment first, then the attributes. The rows show
        // that "Numeric Readable" is no type and that the scale needs two numbers. Numeric facets
        // take only known keys, with numeric bounds. A boolean point needs both falseText and
        // trueText, refuses a factor of 10 and needs a numeric offset.
        String[][] cases = { //
        { "Point missing 'type'", "name=a", "address=10" }, //
                { "Unknown type", "type=Text Point", "name=a", "address=10" }, //
                { "Unknown type", "type=Numeric Readable", "name=a", "address=10" }, //
                { "missing 'name'", "type=Enum Point", "address=10", "facets=a;b" }, //
                { "missing 'address'", "type=Enum Point", "name=a", "facets=a;b" }, //
                { "invalid 'address'", "type=Enum Point", "name=a", "address=zz", "facets=a;b" }, //
                { "missing 'facets'", "type=Enum Point", "name=a", "address=10" }, //
                { "missing 'scale'", "type=Numeric Point", "name=a", "address=10", "facets=units=c" }, //
                { "Invalid 'scale'", "type=Numeric Point", "name=a", "address=10", "scale=10", "facets=units=c" }, //
                { "Invalid 'scale'", "type=Numeric Point", "name=a", "address=10", "scale=a;0", "facets=units=c" }, //
                { "Invalid 'facets'", "type=Numeric Point", "name=a", "address=10", "scale=10;0", "facets=units" }, //
                { "Invalid 'facets'", "type=Numeric Point", "name=a", "address=10", "scale=10;0", "facets=colour=red" }, //
                { "Invalid 'facets'", "type=Numeric Point", "name=a", "address=10", "scale=10;0", "facets=min=low" }, //
                { "Invalid 'scale'", "type=Boolean Point", "name=a", "address=10", "scale=10;0",
                        "facets=falseText=N,trueText=Y" }, //
                { "Invalid 'scale'", "type=Boolean Point", "name=a", "address=10", "scale=1;x",
                        "facets=falseText=N,trueText=Y" }, //
                { "Invalid 'facets'", "type=Boolean Point", "name=a", "address=10", "scale=1;0", "facets=falseText=N" }, //
                { "Invalid 'facets'", "type=Boolean Point", "name=a", "address=10", "scale=1;0",
                        "facets=falseText=N,onText=Y" }, //
                { "unknown attribute: colour=red", "type=Enum Point", "name=a", "address=10", "facets=a;b",
                        "colour=red" }, //
        };
        for (String[] c : cases) {
            // Drops the first element, the expected fragment.
            String[] pairs = new String[c.length - 1];
            System.arraycopy(c, 1, pairs, 0, pairs.length);
            try {
                point(pairs);
                fail("accepted " + attributes(pairs));
            }
            catch (ViconicsConfigurationException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(c[0]));
            }
        }
    }

    @Test
    public void numericConversion() throws Exception {
        NumericPoint p = (NumericPoint) point("type=Numeric Writable", "name=a", "address=11", "scale=10;0",
                "facets=units=celsius,min=4.5,max=32");
        assertEquals(21.5, (Double) p.getClientValue(215), 0);
        // 21.57 × 10 is 215.7 and the result is 215, so the fraction is dropped, not rounded.
        assertEquals(215, p.toDeviceFormat(21.57));
        assertEquals("21.5 celsius", p.getTextValue(215));
        NumericPoint shifted = (NumericPoint) point("type=Numeric Point", "name=a", "address=10", "scale=2;40",
                "facets=units=fahrenheit");
        // 5 × 2 + 40 = 50, and 50 back gives (50 − 40) / 2 = 5.
        assertEquals(50, shifted.toDeviceFormat(5));
        assertEquals(5, (Double) shifted.getClientValue(50), 0);
    }

    @Test
    public void binaryConversionWithShift() throws Exception {
        BinaryPoint p = (BinaryPoint) point("type=Boolean Writable", "name=a", "address=12", "scale=1;2",
                "facets=falseText=Off,trueText=On");
        assertEquals(Boolean.FALSE, p.getClientValue(2));
        assertEquals(Boolean.TRUE, p.getClientValue(3));
        // With offset 2, false is 2 and true is 3, so getTextValue(3) reads the trueText.
        assertEquals(3, p.toDeviceFormat(true));
        assertEquals(2, p.toDeviceFormat(false));
        assertEquals("On", p.getTextValue(3));
    }

    @Test
    public void enumLabelsAndOutOfRangeText() throws Exception {
        StatPoint p = point("type=Enum Writable", "name=a", "address=13", "facets=Off;Auto;Cool");
        assertEquals("Auto", p.getTextValue(1));
        // A value with no label comes back as its number in text.
        assertEquals("7", p.getTextValue(7));
        // An enum's client value is the device integer itself.
        assertEquals(1, p.getClientValue(1));
    }
}

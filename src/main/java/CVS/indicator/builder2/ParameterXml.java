/*
 * Serializes parameters to XML nodes and reads them back. toXml writes one element per kind
 * (boolean, int, double or price) with id, name and value attributes, numeric ranges as min and
 * max attributes, and a price's allowed values as value children. fromXml accepts those elements
 * and also a property element whose type attribute picks the kind, with ranges in an optional
 * constrains child. Any other element or type gives null.
 */
package CVS.indicator.builder2;

import CVS.collections.ObjectList;
import CVS.xml.XmlNode;

import java.util.Vector;

public class ParameterXml {
    /**
     * Numbers are written with String.valueOf, and fromXml reads them back with Integer.parseInt
     * or Double.parseDouble.
     */
    public static XmlNode toXml(Parameter parameter){
        if(parameter instanceof BooleanParameter) {
            BooleanParameter pm = (BooleanParameter)parameter;
            XmlNode node = new XmlNode("boolean");

            node.setAttribute("id", pm.getId());
            node.setAttribute("name", pm.getName());
            node.setAttribute("value", String.valueOf(pm.getValue()));

            return node;
        }
        if(parameter instanceof IntegerParameter) {
            IntegerParameter pm = (IntegerParameter)parameter;
            XmlNode node = new XmlNode("int");

            node.setAttribute("id", pm.getId());
            node.setAttribute("name", pm.getName());
            node.setAttribute("value", String.valueOf(pm.getValue()));
            node.setAttribute("min", String.valueOf(pm.getMin()));
            node.setAttribute("max", String.valueOf(pm.getMax()));

            return node;
        }
        if(parameter instanceof DecimalParameter) {
            DecimalParameter pm = (DecimalParameter)parameter;
            XmlNode node = new XmlNode("double");

            node.setAttribute("id", pm.getId());
            node.setAttribute("name", pm.getName());
            node.setAttribute("value", String.valueOf(pm.getValue()));
            node.setAttribute("min", String.valueOf(pm.getMin()));
            node.setAttribute("max", String.valueOf(pm.getMax()));

            return node;
        }
        if(parameter instanceof PriceParameter) {
            PriceParameter pm = (PriceParameter)parameter;
            XmlNode node = new XmlNode("price");

            node.setAttribute("id", pm.getId());
            node.setAttribute("name", pm.getName());
            // The price type goes in the value attribute, and each allowed source string becomes a
            // child value element whose id is that string.
            node.setAttribute("value", String.valueOf(pm.getPriceType()));

            for(String val : (Iterable<String>) pm.getSource()){
                XmlNode node2 = new XmlNode("value");
                node2.setAttribute("id", val);
                node.addChild(node2);
            }
            return node;
        }
        return null;
    }
    public static Parameter fromXml(XmlNode node){
        // A property element has no id attribute, so its name attribute serves as both id and
        // name.
        if( node.getCode().equals("property") ) {
            String val = node.getAttribute("type");
            // Only the types bool, int, double and string are recognized here; string maps to a
            // price parameter.
            if (val.equals("bool")) {
                BooleanParameter pm = new BooleanParameter(node.getAttribute("name"));

                pm.setName(node.getAttribute("name"));
                // Boolean.parseBoolean yields false for anything other than true in any letter
                // case, including a null value.
                pm.setValue(Boolean.parseBoolean(node.getAttribute("value")));

                return pm;
            }
            if (val.equals("int")) {
                IntegerParameter pm = new IntegerParameter(node.getAttribute("name"));
                pm.setName(node.getAttribute("name"));
                // A non-numeric value makes parseInt throw NumberFormatException out of this
                // method.
                pm.setValue(Integer.parseInt(node.getAttribute("value")));

                XmlNode child = node.getChild("constrains");
                // Without a constrains child, min and max keep whatever values the new parameter
                // starts with.
                if (child != null) {
                    pm.setMin(Integer.parseInt(child.getAttribute("min")));
                    pm.setMax(Integer.parseInt(child.getAttribute("max")));
                }

                return pm;
            }
            if (val.equals("double")) {
                DecimalParameter pm = new DecimalParameter(node.getAttribute("name"));
                pm.setName(node.getAttribute("name"));
                pm.setValue(Double.parseDouble(node.getAttribute("value")));

                XmlNode child = node.getChild("constrains");
                if (child != null) {
                    pm.setMin(Double.parseDouble(child.getAttribute("min")));
                    pm.setMax(Double.parseDouble(child.getAttribute("max")));
                }

                return pm;
            }
            if (val.equals("string")) {
                PriceParameter pm = new PriceParameter(node.getAttribute("name"));
                pm.setName(node.getAttribute("name"));
                // Here the price type comes from the element's own value, not from a value
                // attribute as in the price form.
                pm.setPriceType(node.getValue());

                XmlNode child = node.getChild("constrains");
                ObjectList list = new ObjectList();
                if (child != null)
                    for (XmlNode node2 : (Vector<XmlNode>) child.getChildren())
                        list.add(node2.getAttribute("id"));

                pm.setSource(list.getView());

                return pm;
            }
            return null;
        }
        // The remaining branches read the form that toXml writes, so its output round-trips
        // through them.
        if( node.getCode().equals("boolean") ) {
            BooleanParameter pm = new BooleanParameter(node.getAttribute("id"));
            pm.setName(node.getAttribute("name"));
            pm.setValue(Boolean.parseBoolean(node.getAttribute("value")));
            return pm;
        }
        if( node.getCode().equals("int") ) {
            IntegerParameter pm = new IntegerParameter(node.getAttribute("id"));
            pm.setName(node.getAttribute("name"));
            pm.setValue(Integer.parseInt(node.getAttribute("value")));
            // Here min and max are read as direct attributes and parsed unconditionally, with no
            // optional child.
            pm.setMin(Integer.parseInt(node.getAttribute("min")));
            pm.setMax(Integer.parseInt(node.getAttribute("max")));
            return pm;
        }
        if( node.getCode().equals("double") ) {
            DecimalParameter pm = new DecimalParameter(node.getAttribute("id"));
            pm.setName(node.getAttribute("name"));
            pm.setValue(Double.parseDouble(node.getAttribute("value")));
            pm.setMin(Double.parseDouble(node.getAttribute("min")));
            pm.setMax(Double.parseDouble(node.getAttribute("max")));
            return pm;
        }
        if( node.getCode().equals("price") ) {
            PriceParameter pm = new PriceParameter(node.getAttribute("id"));
            pm.setName(node.getAttribute("name"));
            pm.setPriceType(node.getAttribute("value"));
            ObjectList list = new ObjectList();
            // Every child element counts as an allowed value, read from its id attribute.
            for(XmlNode node2 : (Vector<XmlNode>) node.getChildren()) list.add(node2.getAttribute("id"));
            pm.setSource(list.getView());
            return pm;
        }
        
        return null;
    }
}

/*
 * Converts parameters into generic property widgets through the shared PropertyFactory, and
 * creates empty parameters from a ParameterType. Each conversion copies the name and value, plus
 * the min and max range for numeric kinds. A parameter of any other class, or null, gives null.
 */
package CVS.indicator.builder2;

import CVS.properties.Property;
import CVS.properties.PropertyFactory;

import java.util.Vector;

public class ParameterFactory {
    public static Property toWidget(Parameter parameter){
        PropertyFactory pfactory = PropertyFactory.getInstance();

        if(parameter instanceof BooleanParameter) {
            BooleanParameter pm = (BooleanParameter)parameter;
            return pfactory.boolProperty(pm.getName(), pm.getValue());
        }
        if(parameter instanceof IntegerParameter) {
            IntegerParameter pm = (IntegerParameter)parameter;
            return pfactory.intProperty(pm.getName(), pm.getValue(), pm.getMin(), pm.getMax());
        }
        if(parameter instanceof DecimalParameter) {
            DecimalParameter pm = (DecimalParameter)parameter;
            return pfactory.doubleProperty(pm.getName(), pm.getValue(), pm.getMin(), pm.getMax());
        }
        if(parameter instanceof PriceParameter) {
            PriceParameter pm = (PriceParameter) parameter;

            // The price source is copied into a Vector so the allowed values can be passed on as
            // an Enumeration, with the price type as the current value.
            final Vector vec = new Vector();
            for (String val : (Iterable<String>) pm.getSource())
                vec.addElement(val);

            return pfactory.stringProperty(pm.getName(), pm.getPriceType(), vec.elements());
        }

        return null;
    }

    /**
     * Returns a new parameter of the given type that carries only the id; a null type gives null.
     */
    public static Parameter createParameter(ParameterType type, String id){
        if(type == ParameterType.BOOLEAN) return new BooleanParameter(id);
        if(type == ParameterType.INTEGER) return new IntegerParameter(id);
        if(type == ParameterType.DECIMAL) return new DecimalParameter(id);
        if(type == ParameterType.PRICE) return new PriceParameter(id);

        return null;
    }
}

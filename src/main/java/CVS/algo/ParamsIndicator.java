package CVS.algo;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.Color;
import java.util.Enumeration;

import qst.trading.bridge.IIndicator;
import qst.trading.params.EParamType;
import qst.trading.params.ExternalValues;
import qst.trading.params.Param;
import qst.trading.params.ParamBool;
import qst.trading.params.ParamColor;
import qst.trading.params.ParamDouble;
import qst.trading.params.ParamInt;
import qst.trading.params.ParamLong;
import qst.trading.params.ParamText;
import qst.trading.params.ParamsSet;
import qst.trading.params.Value;
import qst.trading.params.ValueBool;
import qst.trading.params.ValueColor;
import qst.trading.params.ValueDouble;
import qst.trading.params.ValueInt;
import qst.trading.params.ValueLong;
import qst.trading.params.ValueText;

/**
 * A chart indicator as the algos see it: the indicator's properties of plain types (boolean,
 * int, long, double, text, color) are its parameters, and the colors of its components are
 * parameters named "Color" (a single component) or "<component> Color". Values come from the
 * externals, when defined, else from the indicator.
 */
public class ParamsIndicator implements IIndicator {

	private final AbstractIndicator indicator;

	/** Built from the indicator's properties on first use */
	private ParamsSet params;

	/** Algo externals that override parameter values; null when none */
	private ExternalValues externals;

	public ParamsIndicator(AbstractIndicator indicator) {
		this.indicator = indicator;
	}

	public AbstractIndicator getIndicator() {
		return indicator;
	}

	/** Computes the indicator on the given chart series */
	public void attach(AbstractChart series) {
		indicator.setDataSet(series);
	}

	/**
	 * Drops the parameters built from the indicator and the externals. The indicator itself
	 * belongs to the chart that computes it and is left as it is.
	 */
	public synchronized void release() {
		params = null;
		externals = null;
	}

	@Override
	public String type() {
		return indicator.getTypeName();
	}

	@Override
	public synchronized ParamsSet params() {
		if (params == null) {
			params = new ParamsSet();
			PropertyContainer properties = indicator.getProperties();
			if (properties != null) {
				for (Enumeration names = properties.propertyNames(); names.hasMoreElements();) {
					String name = (String) names.nextElement();
					Property property = properties.getProperty(name);
					Param param = (property != null) ? toParam(name, property.getValue()) : null;
					if (param != null) {
						params.add(param);
					}
				}
			}
			for (int m = 0; m < componentsNr(); m++) {
				Color color = indicator.getComponentColor(m);
				params.add(new ParamColor(colorParamName(m), new ValueColor(color)));
			}
		}
		return params;
	}

	@Override
	public Value getValue(Param param) {
		if (param == null) {
			return null;
		}
		if (externals != null) {
			Value external = externals.getValue(param.name());
			if (external != null) {
				return external;
			}
		}
		int component = componentOfColor(param);
		if (component >= 0) {
			return new ValueColor(indicator.getComponentColor(component));
		}
		Property property = indicator.getProperties().getProperty(param.name());
		return (property != null) ? toValue(param.type(), property.getValue()) : param.defaultVal();
	}

	@Override
	public void setValue(Param param, Value value) {
		if (param == null || value == null) {
			return;
		}
		int component = componentOfColor(param);
		if (component >= 0) {
			indicator.setComponentColor(component, ((ValueColor) value).value());
			return;
		}
		Property property = indicator.getProperties().getProperty(param.name());
		if (property != null) {
			Object content = toObject(value);
			// Float properties are offered as double parameters
			if (property.getValue() instanceof Float && content instanceof Double) {
				content = ((Double) content).floatValue();
			}
			property.setValue(content);
		}
	}

	/** Sets the externals that override parameter values; null clears them */
	public void defineExternals(ExternalValues externals) {
		this.externals = externals;
	}

	public int componentsNr() {
		return indicator.getComponentCount();
	}

	public String componentAt(int index) {
		return indicator.getComponentNameAt(index);
	}

	/** Value of the named component at the chart bar behind the given bar */
	public double calculateValue(String componentName, PriceBar bar) {
		return indicator.getValueByName(componentName, bar.getSource());
	}

	private String colorParamName(int component) {
		return (componentsNr() == 1) ? "Color" : componentAt(component) + " Color";
	}

	/** Index of the component whose color the parameter holds, or -1 */
	private int componentOfColor(Param param) {
		if (param.type() != EParamType.COLOR) {
			return -1;
		}
		for (int m = 0; m < componentsNr(); m++) {
			if (colorParamName(m).equals(param.name())) {
				return m;
			}
		}
		return -1;
	}

	private static Param toParam(String name, Object value) {
		if (value instanceof Boolean) {
			return new ParamBool(name, new ValueBool((Boolean) value));
		}
		if (value instanceof Integer) {
			return new ParamInt(name, null, new ValueInt((Integer) value));
		}
		if (value instanceof Long) {
			return new ParamLong(name, null, new ValueLong((Long) value));
		}
		if (value instanceof Double || value instanceof Float) {
			return new ParamDouble(name, null, new ValueDouble(((Number) value).doubleValue()));
		}
		if (value instanceof String) {
			return new ParamText(name, null, new ValueText((String) value));
		}
		if (value instanceof Color) {
			return new ParamColor(name, new ValueColor((Color) value));
		}
		return null;
	}

	private static Value toValue(EParamType type, Object value) {
		switch (type) {
		case BOOL:
			return new ValueBool((Boolean) value);
		case INT:
			return new ValueInt(((Number) value).intValue());
		case LONG:
			return new ValueLong(((Number) value).longValue());
		case DOUBLE:
			return new ValueDouble(((Number) value).doubleValue());
		case TEXT:
			return new ValueText(String.valueOf(value));
		case COLOR:
			return new ValueColor((Color) value);
		default:
			return null;
		}
	}

	private static Object toObject(Value value) {
		switch (value.type()) {
		case BOOL:
			return ((ValueBool) value).value();
		case INT:
			return ((ValueInt) value).value();
		case LONG:
			return ((ValueLong) value).value();
		case DOUBLE:
			return ((ValueDouble) value).value();
		case TEXT:
			return ((ValueText) value).value();
		case COLOR:
			return ((ValueColor) value).value();
		default:
			return null;
		}
	}
}

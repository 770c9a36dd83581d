/*
 * Converts formula functions and indicators to and from XmlNode trees: parseFunction and
 * parseIndicator read the element layout that writeFunction and writeIndicator produce. Ids and
 * names are escaped with DoubleStrings on write and unescaped on read, the formula source travels
 * as the "math" child, and compile settings sit in a "compiled" child holding a status,
 * per-function recursive flags and, for indicators, bar resolutions. The private helpers map
 * ComponentField values to attribute names and BarBasis values to lowercase type names, and
 * parseResolutionType inverts the latter by search. Each public method reports any Throwable
 * escaping its body through ErrorReporter and returns null.
 */
package CVS.indicator.builder;

import CVS.indicator.formula.BarBasis;
import CVS.indicator.formula.PeriodKey;
import CVS.indicator.builder2.Parameter;
import CVS.indicator.builder2.ParameterXml;
import CVS.formula.validation.IndicatorOptions;
import CVS.chart.candle.IndicatorXml;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Enumeration;
import java.util.Vector;

class ComputationXml {

	/**
	 * Builds an IndicatorFormula from a function element: id and name are unescaped, the math text
	 * becomes the formula, and compile data fills a fresh IndicatorOptions that is attached even
	 * when no "compiled" child exists.
	 */
	public static IndicatorFormula parseFunction(XmlNode xml) {
		try {
			// Create
			String id = DoubleStrings.unescapePseudoAscii(xml.getAttribute("id"));
			IndicatorFormula model = new IndicatorFormula(id);

			// Basic info
			model.setLabel(DoubleStrings.unescapePseudoAscii(xml.getAttribute("name")));

			// Source text
			XmlNode math = xml.getChild("math");
			if (math != null) {
				model.setFormulaText(math.getValue());
			}

			// Compile information
			IndicatorOptions settings = new IndicatorOptions();
			XmlNode compile = xml.getChild("compiled");
			if (compile != null) {
				String status = compile.getAttribute("status");
				// The status match ignores case, so "OK" and "ok" both mark the settings changed;
				// a missing status or any other text leaves it false.
				settings.setChanged(
						status != null && status.equalsIgnoreCase("ok") ? true
								: false);

				// Flag entries are read from a "functions" child when present, otherwise from the
				// children of "compiled" itself, so both layouts the writers emit are accepted.
				XmlNode funcChild = compile.getChild("functions");
				if (funcChild == null) {
					funcChild = compile;
				}

				Vector<XmlNode> functions = funcChild.getChildren();
				for (XmlNode next : functions) {
					String name = next.getAttribute("id");
					// Boolean.parseBoolean yields false for an absent attribute, so entries
					// written without "recursive" read back as false, matching how the writers
					// omit it for false flags.
					boolean param = Boolean.parseBoolean(next
							.getAttribute("recursive"));
					settings.setFlag(name, param);
				}
			}
			model.setSettings(settings);
			return model;
		} catch (Throwable e) {
			ErrorReporter.report(e, ComputationXml.class);
			return null;
		}
	}

	private static final String VERSION_ATTR = "version";
	private static final String VERSION_1_0 = "1.0";
	private static final String VERSION_1_1 = "1.1";

	/**
	 * Reads an indicator element the same way as parseFunction, adding the onChart activation
	 * flag, bar resolutions, components with their renderers, and properties that are turned into
	 * functions through ParameterXml.
	 */
	public static Indicator parseIndicator(XmlNode xml) {
		try {
			// Create
			String id = DoubleStrings.unescapePseudoAscii(xml.getAttribute("id"));
			Indicator model = new Indicator(id);

			// Basic info
			model.setLabel(DoubleStrings.unescapePseudoAscii(xml.getAttribute("name")));
			// Only the text "true", in any case, activates the indicator; a missing attribute
			// gives false.
			boolean activate = Boolean.parseBoolean(xml
					.getAttribute("onChart"));
			model.setActive(activate);

			// Source text
			XmlNode math = xml.getChild("math");
			if (math != null) {
				model.setFormulaText(math.getValue());
			}

			// Compile information
			IndicatorOptions settings = new IndicatorOptions();
			XmlNode compile = xml.getChild("compiled");
			if (compile != null) {
				String status = compile.getAttribute("status");
				settings.setChanged(
						status != null && status.equalsIgnoreCase("ok") ? true
								: false);

				XmlNode funcChild = compile.getChild("functions");
				if (funcChild == null) {
					funcChild = compile;
				}
				if (funcChild != null) {
					Vector<XmlNode> functions = funcChild.getChildren();
					for (XmlNode next : functions) {
						String name = next.getAttribute("id");
						boolean param = Boolean.parseBoolean(next
								.getAttribute("recursive"));
						settings.setFlag(name, param);
					}
				}

				XmlNode resChild = compile.getChild("resolutions");
				if (resChild != null) {
					Vector<XmlNode> resolutions2 = resChild.getChildren();
					for (XmlNode next : resolutions2) {
						// Each resolution is parsed on its own, so a bad entry, such as a missing
						// or non-numeric amount that makes Integer.parseInt throw, is printed and
						// skipped while the rest still load. Example: type "minute" with amount
						// "5" gives PeriodKey(MINUTE, 5).
						try {
							BarBasis elem = parseResolutionType(next
									.getAttribute("type"));
							int type = Integer.parseInt(next
									.getAttribute("amount"));
							PeriodKey resolution = new PeriodKey(elem, type);
							settings.addInput(resolution);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
			}
			model.setSettings(settings);

			// Components
			XmlNode componentsChild = xml.getChild("components");
			if (componentsChild != null) {
				Vector<XmlNode> components = componentsChild.getChildren();
				for (XmlNode next : components) {
					// Each component element yields one FieldLabels with its title, one label per
					// ComponentField and a renderer built from its "dataview" child.
					FieldLabels element = new FieldLabels();
					String name = DoubleStrings.unescapePseudoAscii(next
							.getAttribute("name"));
					element.setTitle(name);
					// Reads one attribute per ComponentField value under the name from
					// componentKeyName. For example, OPEN reads "openID" and VALUE reads "id".
					for (ComponentField type : ComponentField.values()) {
						String key = componentKeyName(type);
						String id2 = DoubleStrings.unescapePseudoAscii(next.getAttribute(key));
						element.setLabel(type, id2);
					}
					element.setRenderer(IndicatorXml.fromElement(next
							.getChild("dataview")));
					model.addComponent(element);
				}
			}

			// Properties
			XmlNode parametersChild = xml.getChild("properties");
			if (parametersChild != null) {
				// A failing property ends the loop, so later properties are dropped, but the
				// indicator is still returned with everything read so far.
				try {
					Vector<XmlNode> parameters = parametersChild.getChildren();
					for (XmlNode next : parameters) {
						Parameter parameter = ParameterXml.fromXml(next);
						model.addFunction(parameter);
					}
				} catch (Throwable e) {
					ErrorReporter.report(e, ComputationXml.class);
				}
			}

			return model;
		} catch (Throwable e) {
			ErrorReporter.report(e, ComputationXml.class);
			return null;
		}
	}

	/**
	 * Writes a function element with version "1.0", its escaped display text as id and tooltip as
	 * name, the formula in a CDATA "math" child, and a "compiled" child describing the settings.
	 */
	public static XmlNode writeFunction(IndicatorFormula model) {
		try {
			XmlNode function = new XmlNode("function");
			function.setAttribute("id", DoubleStrings.escapePseudoAscii(model.getDisplayText()));
			function.setAttribute("name",
					DoubleStrings.escapePseudoAscii(model.getTooltip()));
			function.setAttribute(VERSION_ATTR, VERSION_1_0);

			XmlNode math = new XmlNode("math");
			math.setCdata(model.getFormulaText());
			function.addChild(math);

			XmlNode compile = new XmlNode("compiled");
			IndicatorOptions settings = model.getSettings();
			// Null settings give status "error" and no flag entries; only non-null settings whose
			// changed flag is set write "ok".
			boolean valid = settings != null && settings.isChanged();
			compile.setAttribute("status", valid ? "ok" : "error");
			if (settings != null) {
				XmlNode general = new XmlNode("functions");
				Enumeration<String> names = settings.flagNames();
				while (names.hasMoreElements()) {
					String name = names.nextElement();
					boolean value = settings.getFlag(name);
					XmlNode functionChild = new XmlNode("function");
					functionChild.setAttribute("id", name);
					// The recursive attribute is written only for true flags; the readers treat
					// its absence as false.
					if (value) {
						functionChild.setAttribute("recursive",
								String.valueOf(value));
					}
					general.addChild(functionChild);
				}
				compile.addChild(general);

				// Same entries again, directly under the compiled node
				general.setAttribute("id", "");
				Enumeration<String> names2 = settings.flagNames();
				while (names2.hasMoreElements()) {
					String name = names2.nextElement();
					boolean value = settings.getFlag(name);
					XmlNode functionChild = new XmlNode("function");
					functionChild.setAttribute("id", name);
					if (value) {
						functionChild.setAttribute("recursive",
								String.valueOf(value));
					}
					compile.addChild(functionChild);
				}
			}
			function.addChild(compile);
			return function;
		} catch (Throwable e) {
			ErrorReporter.report(e, ComputationXml.class);
			return null;
		}
	}

	/**
	 * Writes an indicator element with version "1.1", the onChart flag, formula, components,
	 * properties and compile data, in the layout parseIndicator reads.
	 */
	public static XmlNode writeIndicator(Indicator model) {
		try {
			XmlNode indicator = new XmlNode("indicator");
			indicator
					.setAttribute("id", DoubleStrings.escapePseudoAscii(model.getName()));
			indicator.setAttribute("name",
					DoubleStrings.escapePseudoAscii(model.getLabel()));
			indicator.setAttribute("onChart",
					String.valueOf(model.isActive()));
			indicator.setAttribute(VERSION_ATTR, VERSION_1_1);

			XmlNode math = new XmlNode("math");
			math.setCdata(model.getFormulaText());
			indicator.addChild(math);

			XmlNode components = new XmlNode("components");
			Iterable<FieldLabels> allComponents = model.getComponents();
			// Components without a renderer are left out, so they do not survive a write and read
			// cycle.
			for (FieldLabels element : allComponents) {
				if (element.getRenderer() == null)
					continue;
				XmlNode componentChild = new XmlNode("component");
				componentChild.setAttribute("name", DoubleStrings.escapePseudoAscii(element.getTitle()));
				// Writes one attribute per ComponentField under the name from componentKeyName,
				// mirroring the loop in parseIndicator that reads them back.
				for (ComponentField type : ComponentField.values()) {
					String id = element.getLabel(type);
					String key = componentKeyName(type);
					componentChild.setAttribute(key, DoubleStrings.escapePseudoAscii(id));
				}
				XmlNode view = IndicatorXml.toElement(element.getRenderer());
				componentChild.addChild(view);
				components.addChild(componentChild);
			}
			indicator.addChild(components);

			XmlNode parametersChild = new XmlNode("properties");
			Iterable<Parameter> properties = model.getFunctions();
			for (Parameter parameter : properties) {
				XmlNode propertyChild = ParameterXml.toXml(parameter);
				parametersChild.addChild(propertyChild);
			}
			indicator.addChild(parametersChild);

			XmlNode compile = new XmlNode("compiled");
			IndicatorOptions settings = model.getSettings();
			// Status is "ok" only for non-null settings whose changed flag is set.
			compile.setAttribute("status", settings != null && settings.isChanged() ? "ok"
					: "error");
			if (settings != null) {
				XmlNode general = new XmlNode("functions");
				Enumeration<String> names = settings.flagNames();
				while (names.hasMoreElements()) {
					String name = names.nextElement();
					boolean value = settings.getFlag(name);
					XmlNode functionChild = new XmlNode("function");
					functionChild.setAttribute("id", name);
					if (value) {
						functionChild.setAttribute("recursive",
								String.valueOf(value));
					}
					general.addChild(functionChild);
				}
				compile.addChild(general);

				// Same entries again, directly under the compiled node
				general.setAttribute("id", "");
				Enumeration<String> names2 = settings.flagNames();
				while (names2.hasMoreElements()) {
					String name = names2.nextElement();
					boolean value = settings.getFlag(name);
					XmlNode functionChild = new XmlNode("function");
					functionChild.setAttribute("id", name);
					if (value) {
						functionChild.setAttribute("recursive",
								String.valueOf(value));
					}
					compile.addChild(functionChild);
				}

				// Each input resolution is written as its lowercase type name and integer amount;
				// for example DAY with offset 1 becomes type "day", amount "1", which
				// parseIndicator reads back as PeriodKey(DAY, 1).
				XmlNode resolutions = new XmlNode("resolutions");
				Iterable<PeriodKey> inputs = settings.getInputs();
				for (PeriodKey next : inputs) {
					BarBasis type = next.getBasis();
					int amount = next.getOffset();
					XmlNode resolutionChild = new XmlNode("resolution");
					resolutionChild.setAttribute("type", resolutionTypeName(type));
					resolutionChild.setAttribute("amount", String.valueOf(amount));
					resolutions.addChild(resolutionChild);
				}
				compile.addChild(resolutions);

				resolutions.setAttribute("id", "");
			}
			indicator.addChild(compile);
			return indicator;
		} catch (Throwable e) {
			ErrorReporter.report(e, ComputationXml.class);
			return null;
		}
	}

	/**
	 * Maps each ComponentField to its XML attribute name, with VALUE keeping the plain "id"; a
	 * null or unlisted value yields null.
	 */
	private static String componentKeyName(ComponentField type) {
		if (type == null)
			return null;
		switch (type) {
		case VALUE:
			return "id";
		case OPEN:
			return "openID";
		case CLOSE:
			return "closeID";
		case HIGH:
			return "highID";
		case LOW:
			return "lowID";
		case BUY:
			return "buyID";
		case SELL:
			return "sellID";
		default:
			return null;
		}
	}

	/**
	 * Maps each BarBasis to its lowercase XML name; null gives null and an unlisted value gives
	 * the empty string, so any non-null basis yields a non-null string for the equals call in
	 * parseResolutionType.
	 */
	private static String resolutionTypeName(BarBasis type) {
		if (type == null)
			return null;
		switch (type) {
		case TICK:
			return "tick";
		case PRICE_CHANGE:
			return "price_change";
		case PRICE_RANGE:
			return "price_range";
		case VOLUME:
			return "volume";
		case MINUTE:
			return "minute";
		case DAY:
			return "day";
		case WEEK:
			return "week";
		case MONTH:
			return "month";
		case QUARTER:
			return "quarter";
		case YEAR:
			return "year";
		default:
			return "";
		}
	}

	/**
	 * Finds the BarBasis whose name from resolutionTypeName equals the given text by linear
	 * search, so the match is exact and case-sensitive; null or unmatched text returns null.
	 */
	private static BarBasis parseResolutionType(String name) {
		if (name == null)
			return null;
		BarBasis[] families = BarBasis.values();
		for (BarBasis n : families) {
			if (resolutionTypeName(n).equals(name)) {
				return n;
			}
		}
		return null;
	}

}

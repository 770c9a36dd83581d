/*
 * Holds a named what-if set-up: a filter string, a list of group-level ChangeScope ops, a list of
 * per-instrument InstrumentTarget ops and a VolumeModel of settings. One constructor copies these
 * from live views; the other rebuilds them from an XmlNode that toXml writes with the same element
 * and attribute names. Each op is saved as an op element whose text is the group or instrument
 * name and whose type attribute picks the subclass to rebuild. Loading reports errors instead of
 * throwing, then fills missing parts with empty defaults, so after either constructor returns
 * every field is non-null.
 */
package CVS.template.dialog;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.util.IdGenerator;
import CVS.instrument.table.Instrument;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.orderentry.watermark.SeriesKind;
import CVS.orderentry.watermark.VolumeModel;
import CVS.whatif.changes.ChangeScope;
import CVS.whatif.changes.InstrumentTarget;
import CVS.whatif.changes.GroupPriceDeviationScope;
import CVS.whatif.changes.InstrumentPriceDeviationTarget;
import CVS.whatif.changes.GroupPricePercentScope;
import CVS.whatif.changes.InstrumentPricePercentTarget;
import CVS.whatif.changes.GroupPriceResetScope;
import CVS.whatif.changes.InstrumentPriceResetTarget;
import CVS.whatif.changes.InstrumentPriceAtTarget;
import CVS.whatif.changes.GroupVolatilityPercentScope;
import CVS.whatif.changes.OptionVolatilityPercentTarget;
import CVS.whatif.changes.GroupVolatilityResetScope;
import CVS.whatif.changes.OptionVolatilityResetTarget;
import CVS.whatif.changes.OptionVolatilityAtTarget;
import CVS.xml.XmlNode;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractDetails;
import CVS.contract.PriceCodec;

import java.util.Iterator;

public class Template extends LifecycleObject {

	/**
	 * New lists are filled from the given views, so later adds or removes in those views don't
	 * reach this template; the name starts empty and a null filter is stored as an empty string.
	 */
	public Template(VolumeModel settings, String filter, ObjectListView groups, ObjectListView instruments) {
		name = "";
		this.filter = (filter == null) ? "" : filter;
		this.groups = new ObjectList(groups.size());
		this.groups.addAll(groups);
		this.instruments = new ObjectList(instruments.size());
		this.instruments.addAll(instruments);
		this.settings = new VolumeModel(settings);
	}

	/**
	 * Each section is optional: a missing child leaves its field unset until the defaults after
	 * the catch.
	 */
	public Template(XmlNode node) {
		try {
			XmlNode child = node.getChild("name");
			if (child != null) name = child.getValue();
			child = node.getChild("filter");
			if (child != null) filter = child.getValue();
			child = node.getChild("groups");
			if (child != null) {
				// Sized from the child count, one entry per op element.
				groups = new ObjectList(child.getChildCount());
				Iterator <XmlNode> itr = child.getChildren().iterator();
				while (itr.hasNext()) {
					child = itr.next();
					// The result is added even when null, which happens for an unknown type or a
					// value that failed to parse; the instrument loop below does the same.
					ChangeScope scope = groupOpFromXml(child);
					groups.add(scope);
				}
			}
			child = node.getChild("instruments");
			if (child != null) {
				instruments = new ObjectList(child.getChildCount());
				Iterator <XmlNode> itr = child.getChildren().iterator();
				while (itr.hasNext()) {
					child = itr.next();
					InstrumentTarget target = instrumentOpFromXml(child);
					instruments.add(target);
				}
			}
			child = node.getChild("settings");
			if (child != null) {
				settings = new VolumeModel();
				loadSettings(settings, child);
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "WI - load template from XML");
		}
		if (name == null) name = "";
		if (filter == null) filter = "";
		if (groups == null) groups = new ObjectList(0);
		if (instruments == null) instruments = new ObjectList(0);
		if (settings == null) settings = new VolumeModel();
	}

	@Override
	public void release() {
		// Releases the owned lists and settings before the base class, and returns at once if
		// isReleased2 is already true.
		if (isReleased2()) return;
		groups.release();
		instruments.release();
		settings.release();
		super.release();
	}

	public String getName() {
		return name;
	}

	public void setName(String s) {
		name = (s == null) ? "" : s;
	}

	public VolumeModel getSettings() {
		return settings;
	}

	public String getFilter() {
		return filter;
	}

	/**
	 * Callers get views, not the lists themselves.
	 */
	public ObjectListView getGroups() {
		return groups.getView();
	}

	public ObjectListView getInstruments() {
		return instruments.getView();
	}

	public XmlNode toXml() {
		XmlNode node = new XmlNode("template");
		// An id is taken from the generator on each call; the XML constructor never reads it.
		node.setAttribute("id", IdGenerator.forPrefix("template").nextId());
		try {
			XmlNode child = new XmlNode("name");
			// Name and filter go out as CDATA, and the XML constructor reads them back with
			// getValue.
			child.setCdata(name);
			node.addChild(child);
			child = new XmlNode("filter");
			child.setCdata(filter);
			node.addChild(child);
			child = new XmlNode("groups");
			Iterator <ChangeScope> itr = groups.iterator();
			while (itr.hasNext()) {
				ChangeScope scope = itr.next();
				XmlNode node2 = groupOpToXml(scope);
				child.addChild(node2);
			}
			node.addChild(child);
			child = new XmlNode("instruments");
			Iterator <InstrumentTarget> itr2 = instruments.iterator();
			while (itr2.hasNext()) {
				InstrumentTarget target = itr2.next();
				XmlNode node2 = instrumentOpToXml(target);
				child.addChild(node2);
			}
			node.addChild(child);
			child = new XmlNode("settings");
			saveSettings(settings, child);
			node.addChild(child);
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "WI - save template to XML");
		}
		return node;
	}

	/**
	 * The checks run in order and the first matching subclass decides the type; a scope of any
	 * other class is written with its name but no type attribute.
	 */
	private XmlNode groupOpToXml(ChangeScope scope) {
		XmlNode node = new XmlNode("op");
		node.setCdata(scope.getName());
		if (scope instanceof GroupPriceResetScope) node.setAttribute(
				"type", "prcreset");
		else if (scope instanceof GroupVolatilityResetScope) node.setAttribute(
				"type", "volreset");
		else if (scope instanceof GroupPricePercentScope) {
			node.setAttribute("type", "prcpercent");
			// Group percents are written with String.valueOf and instrument percents with
			// formatPercent, yet both are read back through parsePercent.
			node.setAttribute("percent", String.valueOf(
					((GroupPricePercentScope) scope).getPercent()));
		} else if (scope instanceof GroupPriceDeviationScope) {
			node.setAttribute("type", "prcdeviations");
			node.setAttribute("deviations", String.valueOf(
					((GroupPriceDeviationScope) scope).getDeviation()));
		} else if (scope instanceof GroupVolatilityPercentScope) {
			node.setAttribute("type", "volpercent");
			node.setAttribute("percent", String.valueOf(
					((GroupVolatilityPercentScope) scope).getPercent()));
		}
		return node;
	}

	/**
	 * Works like groupOpToXml but writes the instrument's name, and two more kinds store an
	 * absolute value: prcvalue formats the price with the instrument's price symbol, and volvalue
	 * formats through the shared Instrument instance.
	 */
	private XmlNode instrumentOpToXml(InstrumentTarget target) {
		XmlNode node = new XmlNode("op");
		node.setCdata(target.getInstrument().getName());
		if (target instanceof InstrumentPriceResetTarget) node.setAttribute(
				"type", "prcreset");
		else if (target instanceof OptionVolatilityResetTarget) node.setAttribute(
				"type", "volreset");
		else if (target instanceof InstrumentPricePercentTarget) {
			node.setAttribute("type", "prcpercent");
			node.setAttribute("percent", formatPercent(
					((InstrumentPricePercentTarget) target).getPercent()));
		} else if (target instanceof InstrumentPriceDeviationTarget) {
			node.setAttribute("type", "prcdeviations");
			node.setAttribute("deviations", String.valueOf(
					((InstrumentPriceDeviationTarget) target).getDeviation()));
		} else if (target instanceof OptionVolatilityPercentTarget) {
			node.setAttribute("type", "volpercent");
			node.setAttribute("percent", formatPercent(
					((OptionVolatilityPercentTarget) target).getPercent()));
		} else if (target instanceof InstrumentPriceAtTarget) {
			node.setAttribute("type", "prcvalue");
			InstrumentPriceAtTarget t = (InstrumentPriceAtTarget) target;
			String s = PriceCodec.formatValue(
					target.getInstrument().getPriceSymbol(), t.getPrice());
			node.setAttribute("price", s);
		} else if (target instanceof OptionVolatilityAtTarget) {
			node.setAttribute("type", "volvalue");
			OptionVolatilityAtTarget t = (OptionVolatilityAtTarget) target;
			String s = Instrument.getInstance().formatVolatility(
					t.getPercent());
			node.setAttribute("volatility", s);
		}
		return node;
	}

	/**
	 * Type names must match exactly as toXml writes them; an unknown type gives null with no
	 * report, and a parse failure, such as a deviations value of "1.5" for Integer.parseInt, gives
	 * null after the error is reported.
	 */
	private ChangeScope groupOpFromXml(XmlNode node) {
		ChangeScope scope = null;
		try {
			String name = node.getValue();
			String type = node.getAttribute("type");
			if (type.equals("prcreset")) scope = new GroupPriceResetScope(name);
			else if (type.equals("volreset")) scope = new GroupVolatilityResetScope(name);
			else if (type.equals("prcpercent")) {
				double percent = parsePercent(node.getAttribute("percent"));
				scope = new GroupPricePercentScope(name, percent);
			} else if (type.equals("prcdeviations")) {
				int deviations = Integer.parseInt(node.getAttribute("deviations"));
				scope = new GroupPriceDeviationScope(name, deviations);
			} else if (type.equals("volpercent")) {
				double percent = parsePercent(node.getAttribute("percent"));
				scope = new GroupVolatilityPercentScope(name, percent);
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "WI - load group op from XML");
		}
		return scope;
	}

	/**
	 * The contract is looked up by the op's text; the three volatility types build a target only
	 * when the factory says the contract is an option, so a non-option yields null without an
	 * error.
	 */
	private InstrumentTarget instrumentOpFromXml(XmlNode node) {
		InstrumentTarget target = null;
		try {
			String name = node.getValue();
			ContractFactory factory = ContractFactory.getInstance();
			Contract contract = factory.findContract(name);
			String type = node.getAttribute("type");
			if (type.equals("prcreset")) target = new InstrumentPriceResetTarget(contract);
			else if (type.equals("volreset")) {
				if (factory.isOption(contract)) {
					ContractDetails c = factory.asOption(contract);
					target = new OptionVolatilityResetTarget(c);
				}
			} else if (type.equals("prcpercent")) {
				double percent = parsePercent(node.getAttribute("percent"));
				target = new InstrumentPricePercentTarget(contract, percent);
			} else if (type.equals("prcdeviations")) {
				int deviations = Integer.parseInt(node.getAttribute("deviations"));
				target = new InstrumentPriceDeviationTarget(contract, deviations);
			} else if (type.equals("volpercent")) {
				double percent = parsePercent(node.getAttribute("percent"));
				if (factory.isOption(contract)) {
					ContractDetails c = factory.asOption(contract);
					target = new OptionVolatilityPercentTarget(c, percent);
				}
			} else if (type.equals("prcvalue")) {
				String s = node.getAttribute("price");
				// Parsed with the contract's own price symbol, matching how instrumentOpToXml
				// formatted it.
				double price = PriceCodec.parseValue(contract.getPriceSymbol(), s);
				target = new InstrumentPriceAtTarget(contract, price);
			} else if (type.equals("volvalue")) {
				String s = node.getAttribute("volatility");
				Instrument instrument = Instrument.getInstance();
				double volatility = instrument.parseVolatility(s);
				if (factory.isOption(contract)) {
					ContractDetails c = factory.asOption(contract);
					target = new OptionVolatilityAtTarget(c, volatility);
				}
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "WI - load instrument op from XML");
		}
		return target;
	}

	/**
	 * computeVolWith wins when present: ST, LS and BA map to settlements, lasts and bids/asks, and
	 * any other code leaves the mode untouched; only when it is null is the older boolean
	 * computeVolWithST read, true giving settlements and anything else bids/asks. Example:
	 * computeVolWith="XX" with computeVolWithST="true" keeps the mode the new VolumeModel started
	 * with.
	 */
	private void loadSettings(VolumeModel settings, XmlNode node) {
		try {
			String s = node.getAttribute("synchOptions");
			// Boolean.parseBoolean treats only "true", ignoring case, as true.
			if (s != null)
				settings.setEnabled(Boolean.parseBoolean(s));
			s = node.getAttribute("computeVolWith");
			if (s != null) {
				if (s.equals("ST"))
					settings.setMode(SeriesKind.SETTLEMENTS);
				else if (s.equals("LS"))
					settings.setMode(SeriesKind.LASTS);
				else if (s.equals("BA"))
					settings.setMode(SeriesKind.BIDS_ASKS);
			} else {
				s = node.getAttribute("computeVolWithST");
				if (s != null) {
					if (Boolean.parseBoolean(s))
						settings.setMode(SeriesKind.SETTLEMENTS);
					else settings.setMode(SeriesKind.BIDS_ASKS);
				}
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "WI - load settings from XML");
		}
	}

	/**
	 * Writes only the computeVolWith code and never the older computeVolWithST attribute, so a
	 * template loaded in the old form is saved in the newer one.
	 */
	private void saveSettings(VolumeModel settings, XmlNode node) {
		try {
			node.setAttribute("synchOptions", String.valueOf(settings.isEnabled()));
			SeriesKind mode = settings.getMode();
			switch (mode) {
			case SETTLEMENTS: node.setAttribute("computeVolWith", "ST"); break;
			case LASTS: node.setAttribute("computeVolWith", "LS"); break;
			case BIDS_ASKS: node.setAttribute("computeVolWith", "BA"); break;
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "WI - save settings to XML");
		}
	}

	/**
	 * Both percent helpers use PriceCodec with the same symbol, so a value from formatPercent
	 * parses back here.
	 */
	private double parsePercent(String s) {
		return PriceCodec.parseValue('2', s);
	}

	private String formatPercent(double value) {
		return PriceCodec.formatValue('2', value);
	}

	private String name;
	private VolumeModel settings;
	private String filter;
	private ObjectList groups; // ChangeScope
	private ObjectList instruments; // InstrumentTarget
}

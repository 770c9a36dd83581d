/*
 * Reads each child of the root node as a scenario: its name attribute, an expected node (strategy,
 * side, qty, price) and a legs node whose children become ScenarioLeg entries. saveToXML goes the
 * other way, turning every scenario from an enumeration into the same structure and rewriting the
 * whole file. Sides are stored as OrderTextFormatter.describeSide text, and on loading any text
 * other than BUY's is read as SELL. A leg price is optional: NaN is written as no attribute and
 * read back as NaN.
 */
package CVS.multileg.tester;

import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Strategy;
import CVS.order.Side;
import CVS.orderentry5.LegConfig;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Loads and saves tester scenarios in the working folder's settings/test_multi_legs.xml. Each scenario has an expected
 * node and a legs node.
 */
class MultiLegOrderXMLData {
	static List loadFromXML() {
		// A file that loads as null gives an empty list, and an error partway through returns the
		// scenarios read up to that point.
		List list = new ArrayList();
		try {
			XmlFile file = new XmlFile(CVSApplication.getSettingsFolder() + "test_multi_legs.xml");
			XmlNode loadedNode = file.load();
			if (loadedNode != null) {
				XmlNode scenarioNode;
				for (Iterator iterator = loadedNode.getChildren().iterator(); iterator
						.hasNext(); list
						.add(createScenarioFromXML(scenarioNode))) {
					scenarioNode = (XmlNode) iterator.next();
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, MultiLegOrderXMLData.class, "MultiLegOrderXMLData.loadFromXML() - ");
		}
		return (list);
	}

	static void saveToXML(Enumeration enumeration) {
		try {
			XmlFile file = new XmlFile(CVSApplication.getSettingsFolder() + "test_multi_legs.xml");
			// An existing root node is reused with its children cleared, otherwise a new
			// "scenarios" root is made; either way the file then holds only the given scenarios.
			XmlNode rootNode = file.load();
			if (rootNode == null) {
				rootNode = new XmlNode("scenarios");
			} else {
				rootNode.clearChildren();
			}
			XmlNode scenarioNode;
			for (; enumeration.hasMoreElements(); rootNode
					.addChild(scenarioNode)) {
				MultiLegScenario scenario = (MultiLegScenario) enumeration
						.nextElement();
				scenarioNode = createXMLNodeFromScenario(scenario);
			}

			// The file is saved only after every scenario node has been built.
			file.save(rootNode);
		} catch (Throwable e) {
			ErrorReporter.report(e, MultiLegOrderXMLData.class, "MultiLegOrderXMLData.saveToXML() - ");
		}
	}

	private static MultiLegScenario createScenarioFromXML(XmlNode scenarioNode) {
		try {
			String scenarioName = scenarioNode.getAttribute("name");
			XmlNode expectedNode = scenarioNode.getChild("expected");
			String strategyName = expectedNode.getAttribute("strategy");
			Strategy strategy = ContractFactory.getInstance().findStrategy(
					strategyName);
			// The side text is compared with BUY's description, so any other value is SELL; a
			// missing side attribute throws, is reported, and the scenario becomes null.
			Side side = expectedNode.getAttribute("side").equals(
					CVS.order.text.OrderTextFormatter.describeSide(Side.BUY)) ? Side.BUY
					: Side.SELL;
			// A missing or non-numeric qty or price also makes the whole scenario null.
			int qty = Integer.parseInt(expectedNode.getAttribute("qty"));
			double price = Double.parseDouble(expectedNode
					.getAttribute("price"));
			ObjectList legs = createLegsFromXML(scenarioNode.getChild("legs"));
			return (new MultiLegScenario(scenarioName, legs, strategy, side,
					qty, price));
		} catch (Throwable e) {
			ErrorReporter.report(e, MultiLegOrderXMLData.class,
					"MultiLegOrdersTester.createScenarioFromXML() - ");
			return null;
		}
	}

	private static ObjectList createLegsFromXML(XmlNode legsNode) {
		// Errors stop the loop, and the legs read up to that point are kept; a missing legs node
		// gives an empty list.
		ObjectList legs = new ObjectList();
		try {
			for (Iterator iterator = legsNode.getChildren().iterator(); iterator
					.hasNext();) {
				XmlNode legNode = (XmlNode) iterator.next();
				Side side = legNode.getAttribute("side").equals(
						CVS.order.text.OrderTextFormatter.describeSide(Side.BUY)) ? Side.BUY
						: Side.SELL;
				String contractName = legNode.getAttribute("contract");
				// Contracts are looked up by the name written by createLegXMLNode.
				Contract contract = ContractFactory.getInstance().findContract(
						contractName);
				int qty = Integer.parseInt(legNode.getAttribute("qty"));
				String priceText = legNode.getAttribute("price");
				// Legs without a price attribute keep NaN.
				double price = Double.NaN;
				if (priceText != null) {
					price = Double.parseDouble(priceText);
				}
				legs.add(new ScenarioLeg(side, qty, contract, price));
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, MultiLegOrderXMLData.class, "MultiLegOrderXMLData.createLegsFromXML() - ");
		}
		return (legs);
	}

	private static XmlNode createXMLNodeFromScenario(MultiLegScenario scenario) {
		try {
			// Returns null, after reporting, if any part of the scenario fails to serialise.
			XmlNode scenarioNode = new XmlNode("scenario");
			scenarioNode.setAttribute("name", scenario.getName());
			scenarioNode.addChild(createExpectedXMLNode(scenario));
			scenarioNode.addChild(createLegsXMLNode(scenario));
			return (scenarioNode);
		} catch (Throwable e) {
			ErrorReporter.report(e, MultiLegOrderXMLData.class, "MultiLegOrdersTester.createXMLNodeFromScenario() - ");
			return null;
		}
	}

	private static XmlNode createLegsXMLNode(MultiLegScenario scenario) {
		XmlNode legsNode = new XmlNode("legs");
		LegConfig leg;
		for (Iterator iterator = scenario.getLegs().iterator(); iterator
				.hasNext(); legsNode.addChild(createLegXMLNode(leg))) {
			leg = (LegConfig) iterator.next();
		}
		return (legsNode);
	}

	private static XmlNode createLegXMLNode(LegConfig leg) {
		XmlNode legNode = new XmlNode("leg");
		// The leg's side comes from LegConfig.getContract().
		legNode.setAttribute("side", CVS.order.text.OrderTextFormatter.describeSide(leg
				.getContract()));
		legNode.setAttribute("qty", String.valueOf(leg.getQuantity()));
		legNode.setAttribute("contract", leg.getInstrument().getName());
		double price = leg.getPrice();
		// A NaN price is left out, and the loader turns the missing attribute back into NaN.
		if (!Double.isNaN(price)) {
			legNode.setAttribute("price", String.valueOf(price));
		}
		return (legNode);
	}

	private static XmlNode createExpectedXMLNode(MultiLegScenario scenario) {
		XmlNode expectedNode = new XmlNode("expected");
		// The strategy is saved by name and found again on load through
		// ContractFactory.findStrategy.
		expectedNode.setAttribute("strategy", scenario.getContract().getName());
		expectedNode.setAttribute("side", CVS.order.text.OrderTextFormatter
				.describeSide(scenario.getSide()));
		expectedNode.setAttribute("qty", String.valueOf(scenario.getQuantity()));
		// The price is always written; a NaN becomes the text "NaN", which Double.parseDouble
		// reads back as NaN.
		expectedNode.setAttribute("price", String.valueOf(scenario.getPrice()));
		return (expectedNode);
	}

	/**
	 * Only the static methods are used, so the class cannot be instantiated.
	 */
	private MultiLegOrderXMLData() {
	}
}

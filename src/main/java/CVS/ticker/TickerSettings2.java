/*
 * Holds a ticker's saved settings: one XML configuration node and a list of contracts. toXml
 * writes them under a "ticker" node, with the contracts as "contract" elements under a "data"
 * child. fromXml reads that shape back, and save and load move it through the server's settings
 * store.
 */
package CVS.ticker;

import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.xml.XmlNode;

import java.util.Vector;

class TickerSettings2 {
	private XmlNode config;
	private Vector symbols;

	public TickerSettings2(XmlNode config) {
		this(config, null);
	}

	public TickerSettings2(XmlNode config, Vector symbols) {
		this.config = config;
		this.symbols = symbols;
	}


	public Vector getSymbols() {
		return symbols;
	}

	public XmlNode getConfig() {
		return config;
	}

	public void setConfig(XmlNode config) {
		this.config = config;
	}

	public static void save(TickerSettings2 settings) {
		saveToFile(settings, "Ticker_default.xml");
	}

	public static void saveToFile(TickerSettings2 settings, String file) {
		try {
			// The second argument is true only when the target is the default ticker file.
			ServerAPI.getInstance().writeSettings(file, file.equals("Ticker_default.xml"), toXml(settings));
		} catch (Throwable t) {
			ErrorReporter.report(t, TickerSettings2.class, "save to file");
		}
	}

	/**
	 * If an error occurs partway through, the error is reported and the partly built node is still
	 * returned.
	 */
	public static XmlNode toXml(TickerSettings2 instance) {
		XmlNode node = new XmlNode("ticker");

		try {
			if (instance.config != null)
				node.addChild(instance.config);

			// With no symbol list, no "data" child is written, and fromXml then reads back an
			// empty list.
			if (instance.symbols != null) {
				XmlNode stocks = new XmlNode("data");

				for (Contract symbol : (Vector<Contract>) instance.symbols) {
					String name = symbol.toString();
					XmlNode stock = new XmlNode("contract");
					stock.setAttribute("symbol", name);
					stocks.addChild(stock);
				}

				node.addChild(stocks);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, TickerSettings2.class, "Save settings to XML");
		}

		return(node);
	}

	/**
	 * Returns null when reading fails or no setting is cached.
	 */
	public static TickerSettings2 load(String file) {
		TickerSettings2 result = null;

		try {
			XmlNode node = ServerAPI.getInstance().getCachedSetting(file);
			result = fromXml(node);
		} catch (Throwable t) {
			ErrorReporter.report(t, TickerSettings2.class, "Load from file");
		}

		return(result);
	}


	public static TickerSettings2 fromXml(XmlNode node) {
		if (node == null) return null;
		TickerSettings2 result = null;

		try {
			XmlNode config = null;
			Vector symbols = new Vector();

			Vector children = node.getChildren();
			for (int ii = 0; ii < children.size(); ii++) {
				XmlNode child = (XmlNode)children.elementAt(ii);

				// Each "contract" element's symbol attribute is resolved to a contract through the
				// factory.
				if (child.getCode().equals("data")) {
					Vector stock = child.getChildren();
					for (Object value : stock) {
						XmlNode item = (XmlNode) value;
						symbols.addElement(ContractFactory.getInstance().findContract(item.getAttribute("symbol")));
					}
				} else {
					// Every child other than "data" is taken as the configuration, so when there
					// are several, the last one wins.
					config = child;
				}
			}

			result = new TickerSettings2(config, symbols);
		} catch (Throwable t) {
			ErrorReporter.report(t, TickerSettings2.class, "Load from XML node");
		}

		return(result);
	}
}

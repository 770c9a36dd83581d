/*
 * Loads the clearing-firm settings document once, in the constructor of a lazily created shared
 * instance, and indexes its firm entries by exchange name. Lookups afterwards only read the two
 * collections filled while loading; no method here adds or removes entries later.
 */
package CVS.clearing.firms;

import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.ProductConfig;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.Security;
import CVS.quotes.LoadKey;
import CVS.quotes.ServiceLocator;
import CVS.quotes.ServerTime;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class ClearingFirms {
	
	/**
	 * Holds the name attribute of each exchange element, in document order, added again if the
	 * document repeats it.
	 */
	private ObjectList allFirms = new ObjectList(5);
	/**
	 * Maps an exchange name to the ObjectList of Firms declared under it; an exchange with no firm
	 * children gets no entry.
	 */
	private Hashtable firmsByExchange = new Hashtable();
	
	public static ClearingFirms getInstance() {
		return ClearingFirmsHolder.instance;
	}
	
	public ObjectListView getAllFirms() {
		return this.allFirms.getView();
	}
	
	/**
	 * Membership is tested by equality within the firm's own exchange list only, so a firm equal
	 * to one listed under another exchange counts as absent.
	 */
	public boolean isFirmPresent(Firm currentFirm) {
		if (currentFirm != null && currentFirm.getExchange() != null) {
			ObjectList exchangeFirms = (ObjectList)this.firmsByExchange.get(currentFirm.getExchange());
			if (exchangeFirms != null && exchangeFirms.indexOfEqual(currentFirm) >= 0) {
				return true;
			}
		}
		return false;
	}
	
	public ObjectListView getExchangeFirms(String exchangeName) {
		if (exchangeName == null) {
			return null;
		}
		ObjectList theseFirms = (ObjectList)this.firmsByExchange.get(exchangeName);
		if (theseFirms != null) {
			return theseFirms.getView();
		}
		return null;
	}
	
	/**
	 * The instrument's short code serves as the exchange key, and the first firm whose id equals
	 * firmID wins; null comes back when either argument, the instrument or the exchange list is
	 * missing.
	 */
	public Firm findFirm(String firmID, Contract contract) {
		if (contract != null && firmID != null) {
			Security security = contract.getInstrument();
			if (security != null) {
				String name = security.getShortCode();
				ObjectList exchangeFirms = (ObjectList)this.firmsByExchange.get(name);
				if (exchangeFirms != null) {
					for (Object exchangeFirm1 : exchangeFirms) {
						Firm firm = (Firm) exchangeFirm1;
						if (firmID.equals(firm.getId())) {
							return firm;
						}
					}
				}
			}
			return null;
		}
		return null;
	}
	
	private void loadFirms(XmlNode doc) {
		Vector settingsNodes = doc.getChildren();
		for (Object settingsNode1 : settingsNodes) {
			XmlNode exchanges = (XmlNode) settingsNode1;
			if (exchanges != null && "exchange".equals(exchanges.getCode())) {
				String name = exchanges.getAttribute("name");
				if (name != null) {
					this.allFirms.add(name);
					// Fetched before the firm loop so a repeated exchange element appends to the
					// existing list; a new list is created only when the first firm appears.
					ObjectList exchangeFirms = (ObjectList)this.firmsByExchange.get(name);
					Vector settingNodes = exchanges.getChildren();
					for (Object settingNode : settingNodes) {
						XmlNode setting = (XmlNode) settingNode;
						if (setting != null && "firm".equals(setting.getCode())) {
							Firm firm = new Firm(name, setting);
							if (exchangeFirms == null) {
								exchangeFirms = new ObjectList();
								this.firmsByExchange.put(name, exchangeFirms);
							}
							exchangeFirms.add(firm);
						}
					}
				}
			}
		}
	}
	
	private XmlNode loadFirmsDocument() {
		XmlFile xmlFile;
		XmlNode doc = null;
		// Nothing loads unless the account gate passes; then the local file is read only in
		// development or test builds, with the service loader and the server settings as
		// fallbacks, each tried only after the previous one gave null.
		if (FeatureGate.hasActiveAccount() && (FeatureGate.canUseRestrictedProduct() || FeatureGate.isDevOrEclipseFeatureTen() || FeatureGate.isDevOrEclipseFeatureEleven())) {
			xmlFile = new XmlFile(CVSApplication.getWorkingFolder() + "settings" + File.separator + "oe_clearing_firms.xml");
			if (ProductConfig.isDevelOrTest() && xmlFile != null) {
				doc = xmlFile.load();
			}
			if (doc == null) {
				LoadKey loadKey = new LoadKey("oe_clearing_firms.xml", true, true);
				doc = ServiceLocator.getInstance().load(loadKey);
			}
			if (doc == null) {
				doc = ServerTime.getInstance().loadSettings("oe_clearing_firms.xml");
			}
		}
		return doc;
	}

	ClearingFirms() {
		XmlNode doc = this.loadFirmsDocument();
		if (doc != null) {
			this.loadFirms(doc);
		}
	}
}

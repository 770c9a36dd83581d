/*
 * Keeps a table view's display settings (colors, font, shown fields, greeks model, column width,
 * row insets) as named properties with defaults, and reads and writes them as XML. The constructor
 * registers every property through the group's change listener before it takes the group's model,
 * and all name-based access (setProperty, getProperty, getColor and the typed getters) goes
 * through that model. The settings XML is a root tagged with version V2 that holds a Contracts
 * child from toXmlContracts and the node from getPropertyKind. loadFromXml reads both back and,
 * for a missing or older version, recomputes the table grid color from the table background.
 * FontSettingsBridge exposes the font properties of this same object through the FontSettings
 * interface.
 */
package CVS.options.allmonths;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.font.FontSettings;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.G.greeks.PricingModel;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Vector;

public class ChartSettings implements PropertyListener {

	/**
	 * Created in the constructor, set to null by dispose, and rebuilt on demand by
	 * getFontSettings.
	 */
	private FontSettingsBridge fontSettingsBridge;

	/**
	 * Model of propertySet, taken only after every property is registered; setProperties can
	 * replace it without moving the change listener.
	 */
	private PropertyContainer properties;

	private PropertyGroup propertySet;

	/**
	 * Stays null until loadFromXml finds a Contracts child or setContracts is called;
	 * toXmlContracts writes an empty Contracts node for null.
	 */
	private ObjectListView contracts;

	/**
	 * Kept apart from the "Price Id" property and not written by toXmlSettings.
	 */
	private String priceId = "";

	/**
	 * Row chosen in ContractHeaderPanel; -1 after the selected row is clicked again, 0 before any
	 * click.
	 */
	private int selectedIndex;

	public ChartSettings() {
		super();
		propertySet = new PropertyGroup();

		// Each visit registers one property in propertySet, so every property must be visited
		// before getModel is called at the end of the constructor.
		final PropertyVisitor binder = propertySet.getChangeListener();
		final PropertyFactory factory = PropertyFactory.getInstance();

		binder.visit(factory.colorProperty("Net Change Negative Color", Color.RED));
		binder.visit(factory.colorProperty("Net Change Positive Color", new Color(0, 165, 0)));
		binder.visit(factory.colorProperty("Header Title Background", new Color(217, 217, 217)));
		binder.visit(factory.colorProperty("Header Title Foreground", Color.BLACK));
		binder.visit(factory.colorProperty("Header Content Background", new Color(242, 242, 242)));
		binder.visit(factory.colorProperty("Header Content Foreground", Color.BLACK));
		binder.visit(factory.colorProperty("Table Content Background", Color.WHITE));
		binder.visit(factory.colorProperty("Table Content Foreground", Color.BLACK));
		// The default grid color is derived from the white table background; patchTableGridColor
		// repeats this derivation from the stored background for older files.
		binder.visit(factory.colorProperty("Table Grid Color", ThemeColors.computeGridColor(Color.WHITE)));
		binder.visit(factory.boolProperty("Enable Highlight", Boolean.TRUE.booleanValue()));
		binder.visit(factory.colorProperty("Highlight Background", new Color(255, 255, 153)));
		binder.visit(factory.colorProperty("Highlight Foreground", Color.BLACK));
		binder.visit(factory.colorProperty("Buttons Panel Background", Color.DARK_GRAY));
		binder.visit(factory.boolProperty("Override Font Size", Boolean.TRUE.booleanValue()));
		// The default size is read from FontFactory at construction time.
		binder.visit(factory.intProperty("Font Size", FontFactory.getInstance().resolveDefaultSize(), 9, 36));
		binder.visit(factory.boolProperty("Override Font Family", Boolean.FALSE.booleanValue()));
		binder.visit(factory.stringProperty("Font Family",
				FontFactory.defaultFamily.toString(),
				FontFactory.getFamilyNameEnumeration()));
		binder.visit(factory.boolProperty("Bold", true));
		binder.visit(factory.intProperty("Column width", 120));
		binder.visit(factory.stringProperty("Price Id", ""));
		binder.visit(factory.doubleProperty("Rate of interest", 0.05));

		// The two allowed values of Buttons Panel Type, offered as its choice list.
		Vector vector = new Vector(2);
		vector.addElement("Compressed");
		vector.addElement("Expanded");
		binder.visit(factory.stringProperty("Buttons Panel Type", "Expanded", vector.elements()));

		binder.visit(factory.boolProperty("Show Bid/Ask Size", false));
		binder.visit(factory.boolProperty("Show Last Size", false));

		binder.visit(factory.boolProperty("Show Underlying Price", true));
		binder.visit(factory.boolProperty("Show Days Till Expiration", false));
		binder.visit(factory.boolProperty("Show Expiration Date", false));
		binder.visit(factory.boolProperty("Show Volatility", false));
		binder.visit(factory.boolProperty("Show last underlining date", false));
		binder.visit(factory.boolProperty("Show last underlining moment", false));
		binder.visit(factory.boolProperty("Show the price name", false));

		// getGreeksModel maps these same toString values back to PricingModel, so the choice list
		// and that mapping must stay in step.
		Vector<String> pricingModels = new Vector<String>();
		pricingModels.addElement(PricingModel.BLACK76.toString());
		pricingModels.addElement(PricingModel.BLACK_SCHOLES.toString());
		pricingModels.addElement(PricingModel.BINOMIAL.toString());
		pricingModels.addElement(PricingModel.TRINOMIAL.toString());
		pricingModels.addElement(PricingModel.WHALEY.toString());
		binder.visit(factory.stringProperty("Greeks Model", PricingModel.BLACK76.toString(), pricingModels.elements()));

		binder.visit(factory.intProperty("Row Insets", 0, 0, 15));
		fontSettingsBridge = new FontSettingsBridge(this);
		// propertyChanged is empty, so registering this object as listener triggers no action.
		properties = propertySet.getModel();
		properties.addChangeListener(this);
	}

	/**
	 * Releases the group and detaches the listener; getFontSettings still works afterwards because
	 * it rebuilds the bridge.
	 */
	public void dispose() {
		properties.removeChangeListener(this);
		propertySet.release();
		fontSettingsBridge = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		// The new object starts with all defaults, and copyFrom brings over only the property
		// container; contracts, priceId and selectedIndex keep the new object's initial values.
		final ChartSettings settings = new ChartSettings();
		settings.properties.copyFrom(this.properties);
		return settings;
	}

	@Override
	public void propertyChanged(Property property) {
	}

	/**
	 * Unknown names are ignored. A value equal to the current one returns before setValue, e.g.
	 * setting "Font Size" to Integer 12 when it is already 12. Any Throwable from getValue or
	 * setValue is swallowed without a report.
	 */
	public void setProperty(String field, Object value) {
		Property property = properties.getProperty(field);
		if(property == null) {
			return;
		}
		try {
			if(property.getValue().equals(value)) {
				return;
			}
			property.setValue(value);
		} catch (Throwable botheredByIt) {
		}
	}

	/**
	 * An unknown name fails inside the try; the message goes to standard error and null is
	 * returned, which the unboxing getters of FontSettingsBridge cannot take.
	 */
	public Object getProperty(String field) {
		try {
			return properties.getProperty(field).getValue();
		} catch (Throwable botheredByIt) {
			System.err.println(botheredByIt.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * Counts seven of the Show flags; the bid/ask size and last size flags are not counted. With
	 * defaults only Show Underlying Price is true, so the result is 1.
	 */
	public int countShownFields() {
		int count = 0;
		if(((Boolean) properties.getProperty("Show Underlying Price").getValue()).booleanValue()) {
			count++;
		}
		if(((Boolean) properties.getProperty("Show Days Till Expiration").getValue()).booleanValue()) {
			count++;
		}
		if(((Boolean) properties.getProperty("Show Expiration Date").getValue()).booleanValue()) {
			count++;
		}
		if(((Boolean) properties.getProperty("Show Volatility").getValue()).booleanValue()) {
			count++;
		}
		if(((Boolean) properties.getProperty("Show last underlining date").getValue()).booleanValue()) {
			count++;
		}
		if(((Boolean) properties.getProperty("Show last underlining moment").getValue()).booleanValue()) {
			count++;
		}
		if(((Boolean) properties.getProperty("Show the price name").getValue()).booleanValue()) {
			count++;
		}
		return count;
	}

	/**
	 * Loads saved xml file and update properties
	 */
	public void loadSettingsFile(final String fileName) {
		// loadFromXml accepts a null node, so a missing cached response leaves the settings
		// unchanged.
		loadFromXml(ServiceLocator.getInstance().getCachedResponse(fileName));
	}

	/**
	 * Each part is optional: a missing container keeps current values and a missing Contracts
	 * child keeps the previous list. The version check runs after the container is loaded, so the
	 * patch reads the loaded table background.
	 */
	public void loadFromXml(final XmlNode settingsNode) {
		if(settingsNode != null) {
			XmlNode container = settingsNode.getChild("container");
			if(container != null) {
				properties.setPropertyKind(container);
			}
			XmlNode contractsNode = settingsNode.getChild("Contracts");
			if(contractsNode != null) {
				contracts = parseContracts(contractsNode);
			}
			// A root without a version attribute counts as outdated and is patched.
			if(isOutdatedVersion(settingsNode.getAttribute("version"))) {
				patchTableGridColor();
			}
		}
	}

	/**
	 * Saves a file with properties
	 */
	public void saveSettingsFile(final String fileName) {
		// Sends the same node that toXmlSettings builds, so loadSettingsFile can read it back.
		ServiceLocator.getInstance().sendCachedRequest(fileName, toXmlSettings());
	}

	// --------------------------------------------------------------------------------------------

	/**
	 * Loads from default settings file All months options
	 */
	public void loadAllMonthsOptions() {
		// Uses a fixed file name and handles only the property container: no contracts and no
		// version patch.
		XmlNode propsNode = ServiceLocator.getInstance().getCachedResponse("All_Month_Options.xml");

		if(propsNode != null) properties.setPropertyKind(propsNode);
	}

	/**
	 * Saves to default settings file All months options
	 */
	public void saveAllMonthsOptions() {
		// Writes only the property container, the one part that loadAllMonthsOptions reads back.
		ServiceLocator.getInstance().saveXml("All_Month_Options.xml", true, properties.getPropertyKind());
	}

	// --------------------------------------------------------------------------------------------

	public Color getColor(String field) {
		// A property that is missing or not a Color, such as getColor("Font Size"), is caught; the
		// message goes to standard error and null is returned.
		try {
			return (Color) properties.getProperty(field).getValue();
		} catch (Throwable nonProtetti) {
			System.err.println(nonProtetti.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * Each child's Contract_Name is looked up with ContractFactory; children without the attribute
	 * or with an unknown name are skipped, and the rest keep document order. A null or childless
	 * node gives an empty view.
	 */
	public ObjectListView parseContracts(final XmlNode contractNode) {
		final ObjectList list = new ObjectList();
		if(contractNode != null) {
			String str = null;
			ContractFactory factory = null;
			for(int i = 0; i < contractNode.getChildren().size(); i++) {
				str = ((XmlNode) contractNode.getChildren().elementAt(i)).getAttribute("Contract_Name");
				factory = ContractFactory.getInstance();
				if(str != null && factory.findContract(str) != null) {
					list.add(factory.findContract(str));
				}
			}
		}
		return list.getView();
	}

	/**
	 * Inverse of parseContracts: one Contract child per element, named by Contract.getName(); a
	 * null view gives an empty Contracts node. Every element must be a Contract.
	 */
	public XmlNode toXmlContracts(final ObjectListView view) {
		final XmlNode node = new XmlNode("Contracts");
		if(view != null) {
			XmlNode subnode;
			for(int i = 0; i < view.size(); i++) {
				subnode = new XmlNode("Contract");
				subnode.setAttribute("Contract_Name", ((Contract) view.get(i)).getName());
				node.addChild(subnode);
			}
		}
		return node;
	}

	/**
	 * @return Returns the properties.
	 */
	public PropertyContainer getProperties() {
		return properties;
	}

	/**
	 * @param properties
	 *            The properties to set.
	 */
	public void setProperties(PropertyContainer properties) {
		// The change listener stays on the old container and propertySet keeps its own model, so
		// dispose then acts on the new container.
		this.properties = properties;
	}

	/**
	 * @return Returns the contracts.
	 */
	public ObjectListView getContracts() {
		return contracts;
	}

	/**
	 * @return Returns the row insets.
	 */
	public int getInsetsValue() {
		try {
			// The property counts insets per row and this returns twice that, e.g. Row Insets 3
			// gives 6; ContractHeaderPanel adds it to each line height and uses half of it to
			// raise the text. Any failure is reported and 0 returned.
			return 2 * ((Integer) properties.getProperty("Row Insets").getValue()).intValue();
		} catch (Exception e) {
			ErrorReporter.report(e, getClass(), "Get Insets Value");
			return 0;
		}
	}

	/**
	 * @param contracts
	 *            The contracts to set.
	 */
	public void setContracts(ObjectListView contracts) {
		this.contracts = contracts;
	}

	public XmlNode toXmlSettings() {
		final XmlNode settingsNode = new XmlNode("All_Months_Options_Settings");
		// This must match currentVer in isOutdatedVersion, or saved files would be patched again
		// on every load.
		settingsNode.setAttribute("version", "V2");
		final XmlNode containerNode = properties.getPropertyKind();
		settingsNode.addChild(this.toXmlContracts(this.contracts));
		settingsNode.addChild(containerNode);
		return settingsNode;
	}

	/**
	 * A missing property counts as enabled.
	 */
	public boolean isHighlightEnabled() {
		try {
			return ((Boolean) properties.getProperty("Enable Highlight").getValue()).booleanValue();
		} catch (NullPointerException e) {
			return true;
		}
	}

	public void setPriceId(String priceId) {
		this.priceId = priceId;
	}

	public String getPriceId() {
		return priceId;
	}

	/**
	 * Falls back to BLACK76 when the property is missing or its value matches none of the other
	 * four names.
	 */
	public PricingModel getGreeksModel() {
		final Property property = properties.getProperty("Greeks Model");
		PricingModel model = PricingModel.BLACK76;
		if(property != null) {
			final String propValue = (String) property.getValue();
			if(propValue.equals(PricingModel.BLACK_SCHOLES.toString())) {
				model = PricingModel.BLACK_SCHOLES;
			} else if(propValue.equals(PricingModel.BINOMIAL.toString())) {
				model = PricingModel.BINOMIAL;
			} else if(propValue.equals(PricingModel.TRINOMIAL.toString())) {
				model = PricingModel.TRINOMIAL;
			} else if(propValue.equals(PricingModel.WHALEY.toString())) {
				model = PricingModel.WHALEY;
			}
		}
		return model;
	}

	/**
	 * @param selectedIndex
	 *            the selectedIndex to set
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/**
	 * @return the selectedIndex
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Rebuilds the bridge when dispose has cleared it.
	 */
	public FontSettings getFontSettings() {
		if(fontSettingsBridge == null) {
			fontSettingsBridge = new FontSettingsBridge(this);
		}
		return fontSettingsBridge;
	}

	/**
	 * Null or a value without a leading V is outdated; "V1" is outdated because 1 < 2; "V2" and
	 * "V10" are not. A non-numeric suffix such as "Vx" is reported and treated as current.
	 */
	private boolean isOutdatedVersion(String settingsFileVersion) {
		if(settingsFileVersion == null) {
			return true;
		}
		boolean result = false;
		try {
			if(settingsFileVersion.startsWith("V")) {
				final String currentVer = "V2";
				if(Integer.parseInt(settingsFileVersion.substring(1)) < Integer.parseInt(currentVer.substring(1))) {
					result = true;
				}
			} else {
				result = true;
			}
		} catch (Throwable tw) {
			ErrorReporter.report(tw, this.getClass(), "Charts - verify if the settings can be patched");
		}
		return result;
	}

	/**
	 * Derives the grid color from the current table background, as the constructor does for the
	 * default; failures are reported instead of thrown.
	 */
	private void patchTableGridColor() {
		try {
			setProperty("Table Grid Color", ThemeColors.computeGridColor(getColor("Table Content Background")));
		} catch (Throwable tw) {
			ErrorReporter.report(tw, this.getClass(), "Charts - patch the settings");
		}
	}
}

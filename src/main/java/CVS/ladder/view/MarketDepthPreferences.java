/*
 * Builds the ladder's default settings into one PropertyContainer in the constructor, attaches a
 * single PreferenceChangeRelay to every property, and offers typed getters and setters keyed by
 * property name. The name strings are the contract between callers and the model, and most
 * accessors return a fallback such as null, false, 0 or the default font size when a name is
 * missing or a value has another type, reporting the error rather than throwing. XML import and
 * export go through the container, stamped "V2", and older data gets its grid colour recomputed.
 * Colour import and export copy values between this model and a DefaultLadderTheme, whose keys use
 * different capitalisation.
 */
package CVS.ladder.view;

import CVS.AppVersion;
import CVS.FeatureGate;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.theme.ThemeRules;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.font.FontSettings;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Abstract base holding the ladder's settings as one property model. Each property change reaches
 * the listeners registered through addListener as onLoadField; bulk changes as onLoad.
 */
public abstract class MarketDepthPreferences extends LifecycleObject {

	/**
	 * Font-settings objects bound to this instance, one per ColumnPanel constant; each is created
	 * on its first request and then reused.
	 */
	private PreferencesFontSettings	tableHolder;
	private PreferencesFontSettings	fieldsHolder;

	/**
	 * SettingsListener instances that fireUpdated calls in the order they were added.
	 */
	private ObjectList	listeners			= new ObjectList(1);

	/**
	 * The model that every getter and setter reads; buildDefaults returns it in the constructor.
	 */
	private PropertyContainer	settings;
	/**
	 * One relay instance shared by every property: the constructor adds it to each property and
	 * release removes it.
	 */
	private PreferenceChangeRelay	settingsListener;
	/**
	 * Group filled by buildDefaults and released in release after the relay has been detached.
	 */
	private PropertyGroup		settingsSource	= new PropertyGroup();

	public MarketDepthPreferences() {

		// Initialize the default properties
		settings = buildDefaults(settingsSource);
		settingsListener = new PreferenceChangeRelay(this);

		// Attach the listeners to the properties
		Enumeration<String> names = settings.propertyNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			Property property = settings.getProperty(name);
			property.addChangeListener(settingsListener);
		}
	}

	// ============================================================
	// Lifecycle
	// ============================================================
	@Override
	public void release() {
		// A second call returns at once, so release can be called more than once.
		if (isReleased2()) {
			return;
		}

		listeners.release();

		// Detach the listeners from the properties
		Enumeration<String> names = settings.propertyNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			Property property = settings.getProperty(name);
			// Names with no property are skipped instead of failing the loop.
			if (property == null) {
				continue;
			}

			property.removeChangeListener(settingsListener);
		}

		settingsSource.release();

		super.release();
	}

	protected PropertyContainer buildDefaults(PropertyGroup source) {
		// Each property is passed to the group's visitor, and the method returns the group's
		// model, which then holds them.
		PropertyFactory PF = PropertyFactory.getInstance();

		PropertyVisitor VS = source.getChangeListener();

		// ------------------------
		VS.visit(PF.colorProperty("last price cell bg color", new Color(204, 255, 255)));
		VS.visit(PF.colorProperty("last price cell fg color", new Color(0, 0, 153)));
		VS.visit(PF.colorProperty("last price cell bg color bid", new Color(0, 146, 255)));
		VS.visit(PF.colorProperty("last price cell fg color bid", Color.BLACK));
		VS.visit(PF.colorProperty("last price cell bg color ask", new Color(252, 102, 102)));
		VS.visit(PF.colorProperty("last price cell fg color ask", Color.BLACK));
		VS.visit(PF.colorProperty("size columns bg color", Color.WHITE));
		VS.visit(PF.colorProperty("size columns fg color", Color.BLACK));
		VS.visit(PF.colorProperty("ask size bg color", ThemeColors.ERROR_RED));
		VS.visit(PF.colorProperty("ask size fg color", ThemeColors.ON_ERROR_TEXT));
		VS.visit(PF.colorProperty("bid size bg color", ThemeColors.INFO_BLUE));
		VS.visit(PF.colorProperty("bid size fg color", ThemeColors.ON_INFO_TEXT));
		VS.visit(PF.colorProperty("odd row bg color", Color.WHITE));
		VS.visit(PF.colorProperty("odd row fg color", Color.BLACK));
		VS.visit(PF.colorProperty("even row bg color", new Color(242, 242, 242)));
		VS.visit(PF.colorProperty("even row fg color", Color.BLACK));
		VS.visit(PF.colorProperty("high price cell bg color", ThemeColors.SUCCESS_GREEN));
		VS.visit(PF.colorProperty("high price cell fg color", ThemeColors.ON_SUCCESS_TEXT));
		VS.visit(PF.colorProperty("low price cell bg color", ThemeColors.ALARM_RED));
		VS.visit(PF.colorProperty("low price cell fg color", ThemeColors.ON_ALARM_TEXT));
		VS.visit(PF.colorProperty("buy order color", Color.BLUE));
		VS.visit(PF.colorProperty("sell order color", Color.RED));
		VS.visit(PF.colorProperty("agregate color", Color.GREEN.darker()));
		VS.visit(PF.colorProperty("PL gain color", new Color(0x99, 0xff, 0x66)));
		VS.visit(PF.colorProperty("PL loss color", new Color(0xff, 0x66, 0x66)));
		VS.visit(PF.colorProperty("PL breakeven color", new Color(0xcc, 0xcc, 0xff)));
		VS.visit(PF.colorProperty("tooltip box color", new Color(255, 255, 153)));
		VS.visit(PF.colorProperty("tooltip text color", Color.BLACK));
		// The grid default is derived from the two default row backgrounds, white and (242, 242,
		// 242); patchTableGridColor applies the same computation to stored row colours.
		Color defaultGrid = ThemeColors.computeGridColorAgainst(Color.WHITE, new Color(242, 242, 242));
		VS.visit(PF.colorProperty("table grid color", defaultGrid));

		// ------------------------
		VS.visit(PF.intProperty("Row Insets", 0, 0, 15));

		// ------------------------
		VS.visit(PF.boolProperty("Font Bold", false));
		VS.visit(PF.boolProperty("Override Font Size", true));
		// Table font size defaults to the FontFactory size and is bounded to 9..36; these five
		// names are the ColumnPanel.TABLE keys.
		VS.visit(PF.intProperty("font size", FontFactory.getInstance().resolveDefaultSize(), 9, 36));
		VS.visit(PF.boolProperty("Override Font Family", false));
		VS.visit(PF.stringProperty(("Font Family"), FontFactory.defaultFamily.toString(),
			FontFactory.getFamilyNameEnumeration()));

		// ------------------------
		VS.visit(PF.boolProperty("Show Cumulative Columns", false));

		// PL column
		VS.visit(PF.boolProperty("Show Profit/Loss", true));

		// Show Orders
		VS.visit(PF.boolProperty("Show Orders", true));

		// Bid/Ask gaps
		VS.visit(PF.boolProperty("Fill gaps in Bid/Ask", true));
		// At least one row is filled; the default is 50.
		VS.visit(PF.intProperty("Limit gaps in Bid/Ask", 50, 1, 10000));

		// Order placement mode
		Property TA;
		{
			Vector<String> enm1 = new Vector<String>(3);
			enm1.addElement("Enter the order immediately");
			enm1.addElement("Preview the order");
			enm1.addElement("Use setting from Order Entry Properties");
			// The default is the third choice; when the extended feature is on, the block below
			// forces "Preview the order" and disables the property, and importSettings forces the
			// value again after loading.
			TA = PF.stringProperty("Place Order", "Use setting from Order Entry Properties", enm1.elements());
			VS.visit(TA); // by default use the Order Entry settings
		}
		if (FeatureGate.isExtendedFeatureOn()) {
			TA.setValue("Preview the order");
			TA.setDisabled(true);
		}

		// Prevent duplicate orders
		VS.visit(PF.boolProperty("Prevent Duplicate Orders", true));

		// ------------------------
		VS.visit(PF.boolProperty("Display Market Depth On Top", false));
		VS.visit(PF.boolProperty("Display Price Ladder On Top", false));

		// ------------------------
		VS.visit(PF.boolProperty("Show Buy / Sell Buttons", true));
		VS.visit(PF.boolProperty("Show Cancel Buttons", true));
		// Only the default differs by product type: product type 18 starts with the
		// flatten/reverse buttons off, and every other product type starts with them on.
		if (AppVersion.getProductType() == 18) {
			VS.visit(PF.boolProperty("Show Flatten / Reverse Buttons", false));
		} else {
			VS.visit(PF.boolProperty("Show Flatten / Reverse Buttons", true));
		}
		VS.visit(PF.boolProperty("Show Contingencies", false));

		// ------------------------
		VS.visit(PF.boolProperty("Show Hi Field", true));
		VS.visit(PF.boolProperty("Show Lo Field", true));
		VS.visit(PF.boolProperty("Show Chg Field", true));
		VS.visit(PF.boolProperty("Show Vol Field", true));
		// User privileges
		boolean userPrivilges = FeatureGate.hasActiveAccount();

		// These four defaults follow whether an active account exists at build time.
		VS.visit(PF.boolProperty("Show Avg Field", userPrivilges));
		VS.visit(PF.boolProperty("Show OPL Field", userPrivilges));
		VS.visit(PF.boolProperty("Show TPL Field", userPrivilges));
		VS.visit(PF.boolProperty("Show Pos Field", userPrivilges));
		VS.visit(PF.boolProperty("Show Contract", true));
		VS.visit(PF.boolProperty("Show Quoted Instrument", false));
		VS.visit(PF.boolProperty("Show Pause Timeout", true));

		// ------------------------
		VS.visit(PF.boolProperty("Use Icons", false));
		Vector<String> enm2 = new Vector<String>(2);
		enm2.addElement("Small Icons");
		enm2.addElement("Large Icons");
		VS.visit(PF.stringProperty("Buttons' Icons", "Small Icons", enm2.elements()));

		// The button gap defaults to its minimum of 5, with 50 as the maximum.
		VS.visit(PF.intProperty("Icon Buttons Gap", 5, 5, 50));

		// ------------------------
		VS.visit(PF.boolProperty("Individual Access", true));
		// ------------------------

		VS.visit(PF.boolProperty("Fields Font Bolded", false));
		VS.visit(PF.boolProperty("Fields Override Font Size", true));
		// Same bounds as the table font size; these five names are the ColumnPanel.FIELDS keys.
		VS.visit(PF.intProperty("Fields Font Size", FontFactory.getInstance().resolveDefaultSize(), 9, 36));
		VS.visit(PF.boolProperty("Fields Override Font Family", false));
		VS.visit(PF.stringProperty(("Fields Font Family"), FontFactory.defaultFamily.toString(),
			FontFactory.getFamilyNameEnumeration()));

		// ------------------------
		{
			Vector<String> enm = new Vector<String>(3);
			enm.addElement("Place Orders");
			enm.addElement("Place Scale-In Limit Orders");
			enm.addElement("Place Scale-In Iceberg Orders");
			VS.visit(PF.stringProperty("When Click Place", "Place Orders", enm.elements()));
		}
		// ------------------------
		VS.visit(PF.boolProperty("Show Click Action Field", false));

		// ------------------------
		VS.visit(PF.boolProperty("Override Default Quantity", false));

		VS.visit(PF.boolProperty("Ovrd Qty Size In Cell", false));
		VS.visit(PF.boolProperty("Temporarily set quantity by clicking on Pos", false));
		// Defaults to 1 and allows 0 up to Integer.MAX_VALUE; getOverriddenQty reads it, and
		// getQuantityOverride pairs it with "Ovrd Qty Size In Cell".
		VS.visit(PF.intProperty("Overridden Qty", 1, 0, Integer.MAX_VALUE));

		// ------------------------
		VS.visit(PF.boolProperty("Enable", true));
		// ------------------------
		VS.visit(PF.boolProperty("Override Default Account", false));
		boolean topTier = ThemeRules.isTopTierMode();
		VS.visit(PF.boolProperty("Use left click limit order, right click stop order", topTier));
		// ------------------------
		VS.visit(PF.boolProperty("Should limit displayed depth", false));
		// The depth limit defaults to 5 within 1..255; setDepthLimitEnabled toggles this
		// property's editor.
		VS.visit(PF.intProperty("Limit displayed depth value", 5, 1, 255));

		// -------------------------
		Vector<String> enm3 = new Vector<String>(3);
		enm3.addElement("Implied");
		enm3.addElement("Outright");
		enm3.addElement("Combined");
		VS.visit(PF.boolProperty("Show Implied Field", ThemeRules.isPlusMode()));
		// The book type choice defaults to "Combined", one of the three names listed above.
		VS.visit(PF.stringProperty("Displayed book type", "Combined", enm3.elements()));

		VS.visit(PF.boolProperty("Show Price Selector", ThemeRules.isAdvancedMode()));

		return source.getModel();
	}

	// ============================================================
	// Properties, Objects and Rules
	// ============================================================
	public PropertyContainer getSettings() {
		// The model returned here is the live one, not a copy made by this method, so changes
		// through it reach the same properties that the accessors read.
		return (settings);
	}

	public void setSettings(PropertyContainer model) {
		// Only the reference changes; the getters and setters read whichever model was set last.
		settings = model;
	}

	// ============================================================
	// Listeners
	// ============================================================
	public void addListener(SettingsListener listener) {
		listeners.add(listener);
	}

	public void removeListener(SettingsListener listener) {
		listeners.removeIdentity(listener);
	}

	public void fireUpdated() {
		// Each listener gets its own try block, so a listener that throws is reported and the rest
		// still receive onLoad.
		for (SettingsListener listener : (Iterable<SettingsListener>) listeners) {
			try {
				listener.onLoad(this);
			} catch (Exception ex) {
				ErrorReporter.report(ex, getClass(), "Modules/MarketDepth/APreferences - updated");
			}
		}
	}

	/**
	 * Per-property variant that calls onLoadField with the name; a failing listener is reported
	 * with the name appended to the context text and the loop goes on.
	 */
	void fireUpdated(String settingName) {
		for (SettingsListener listener : (Iterable<SettingsListener>) listeners) {
			try {
				listener.onLoadField(this, settingName);
			} catch (Exception ex) {
				ErrorReporter.report(ex, getClass(), "Modules/MarketDepth/APreferences - updated" + settingName);
			}
		}
	}

	// ============================================================
	// Properties Methods
	// ============================================================

	public Color getColor(String settingName) {
		// Returns null both for an unknown name and for a value that is not a Color; the failed
		// cast is reported, not thrown.
		Property property = settings.getProperty(settingName);
		if (property == null) {
			return (null);
		}

		try {
			return ((Color) property.getValue());
		} catch (Throwable tr) {
			ErrorReporter.report(tr, getClass(), "fetch color : " + settingName);
			return (null);
		}
	}

	// ----------- Rows
	public int getRowInsets() {
		try {
			// A missing property causes a NullPointerException here, which the catch turns into a
			// report and 0. Example: a stored value of 3 gives 6.
			int insets = ((Integer) settings.getProperty("Row Insets").getValue()).intValue();
			// Return the insets for both top and bottom
			return (insets + insets);
		} catch (Exception ex) {
			ErrorReporter.report(ex, getClass(), "Get Insets Value");
			return (0);
		}
	}

	// ----------- Fonts Size

	public void setFontSize(int size) {
		// An unknown name is ignored; the int is autoboxed to an Integer before it is passed to
		// setValue.
		Property prop = settings.getProperty("font size");
		if (prop != null) {
			prop.setValue(size);
		}
	}

	public int getFontSize() {
		// Falls back to the FontFactory default size both when the property is missing and when
		// its value is not an Integer.
		Property prop = settings.getProperty("font size");
		if (prop == null) {
			return (FontFactory.getInstance().resolveDefaultSize());
		}

		try {
			return ((Integer) prop.getValue()).intValue();
		} catch (Throwable tr) {
			ErrorReporter.report(tr, getClass(), "fetch font size");
			return (FontFactory.getInstance().resolveDefaultSize());
		}
	}

	public boolean getBoolean(String settingKey) {
		// Reports false for a missing property, and also, after reporting the error, for a value
		// that is not a Boolean.
		Property p = settings.getProperty(settingKey);
		if (p == null) {
			return (false);
		}

		try {
			return ((Boolean) p.getValue()).booleanValue();
		} catch (Throwable tr) {
			ErrorReporter.report(tr, getClass());
			return (false);
		}
	}

	public void setBoolean(String settingKey, boolean set) {
		Property p = settings.getProperty(settingKey);
		if (p == null) {
			return;
		}

		try {
			// Errors from setValue are reported and swallowed, so callers cannot tell whether the
			// value was stored.
			p.setValue(set ? (Boolean.TRUE) : (Boolean.FALSE));
		} catch (Throwable tr) {
			ErrorReporter.report(tr, getClass());
			return;
		}
	}

	public void applySettings(PropertyContainer source) {
		// Values are copied into the existing model and its properties, then listeners get a
		// single bulk onLoad call.
		settings.copyFrom(source);
		fireUpdated();
	}

	public JComponent getEditor(String name) {
		try {
			// Returns the property's editor component, or null when the name is unknown or
			// creating the editor throws.
			Property property = settings.getProperty(name);
			if (property == null) {
				return (null);
			}

			return (property.getOrCreateComponent());
		} catch (Throwable tr) {
			ErrorReporter.report(tr, getClass(), "fetch editor : " + name);
			return (null);
		}
	}

	// ============================================================
	// Import / Export / Patch
	// ============================================================
	public XmlNode exportSettings() {
		XmlNode node;

		// The version attribute written here is the one that needsPatch checks when the same XML
		// is imported later.
		node = settings.getPropertyKind();
		node.setAttribute("version", "V2");

		return (node);
	}

	public void importSettings(XmlNode node) {
		if (node == null) {
			return;
		}

		// Order matters: values load first, the grid patch then reads the row colours just loaded,
		// and the forced "Place Order" value comes last so that imported data cannot override it.
		settings.setPropertyKind(node);
		if (needsPatch(node.getAttribute("version"))) {
			patchTableGridColor();
		}

		// Patch for all the version
		if (FeatureGate.isExtendedFeatureOn()) {
			Property TA = settings.getProperty("Place Order");
			if (TA != null) {
				TA.setValue("Preview the order");
			}
		}
	}

	public void importColors(DefaultLadderTheme host) {
		// There are 23 copies with no null checks: a key missing on either side throws out of the
		// method and leaves the earlier copies already applied.
		settings.getProperty("last price cell bg color").setValue(host.getSetting("Last price cell bg color").getValue());
		settings.getProperty("last price cell fg color").setValue(host.getSetting("Last price cell fg color").getValue());
		settings.getProperty("odd row bg color").setValue(host.getSetting("Odd row bg color").getValue());
		settings.getProperty("odd row fg color").setValue(host.getSetting("Odd row fg color").getValue());
		settings.getProperty("even row bg color").setValue(host.getSetting("Even row bg color").getValue());
		settings.getProperty("even row fg color").setValue(host.getSetting("Even row fg color").getValue());
		settings.getProperty("buy order color").setValue(host.getSetting("Buy order color").getValue());
		settings.getProperty("sell order color").setValue(host.getSetting("Sell order color").getValue());
		settings.getProperty("agregate color").setValue(host.getSetting("Agregate color").getValue());
		settings.getProperty("PL gain color").setValue(host.getSetting("PL gain color").getValue());
		settings.getProperty("PL loss color").setValue(host.getSetting("PL loss color").getValue());
		settings.getProperty("PL breakeven color").setValue(host.getSetting("PL breakeven color").getValue());
		settings.getProperty("tooltip box color").setValue(host.getSetting("Tooltip box color").getValue());
		settings.getProperty("tooltip text color").setValue(host.getSetting("Tooltip text color").getValue());
		settings.getProperty("ask size bg color").setValue(host.getSetting("Ask size bg color").getValue());
		settings.getProperty("ask size fg color").setValue(host.getSetting("Ask size fg color").getValue());
		settings.getProperty("bid size bg color").setValue(host.getSetting("Bid size bg color").getValue());
		settings.getProperty("bid size fg color").setValue(host.getSetting("Bid size fg color").getValue());
		settings.getProperty("high price cell bg color").setValue(host.getSetting("High bg color").getValue());
		settings.getProperty("high price cell fg color").setValue(host.getSetting("High fg color").getValue());
		settings.getProperty("low price cell bg color").setValue(host.getSetting("Low bg color").getValue());
		settings.getProperty("low price cell fg color").setValue(host.getSetting("Low fg color").getValue());
		settings.getProperty("table grid color").setValue(host.getSetting("Table Grid Color").getValue());
	}

	public void exportColors(DefaultLadderTheme host) {
		// Copies 15 colours to the theme using the theme's capitalised keys; as with importColors,
		// a missing key throws partway through the copy.
		host.getSetting("Odd row bg color").setValue(settings.getProperty("odd row bg color").getValue());
		host.getSetting("Odd row fg color").setValue(settings.getProperty("odd row fg color").getValue());
		host.getSetting("Even row bg color").setValue(settings.getProperty("even row bg color").getValue());
		host.getSetting("Even row fg color").setValue(settings.getProperty("even row fg color").getValue());
		host.getSetting("Last price cell bg color").setValue(
			settings.getProperty("last price cell bg color").getValue());
		host.getSetting("Last price cell fg color").setValue(
			settings.getProperty("last price cell fg color").getValue());
		host.getSetting("Buy order color").setValue(settings.getProperty("buy order color").getValue());
		host.getSetting("Sell order color").setValue(settings.getProperty("sell order color").getValue());
		host.getSetting("Agregate color").setValue(settings.getProperty("agregate color").getValue());
		host.getSetting("PL gain color").setValue(settings.getProperty("PL gain color").getValue());
		host.getSetting("PL loss color").setValue(settings.getProperty("PL loss color").getValue());
		host.getSetting("PL breakeven color").setValue(settings.getProperty("PL breakeven color").getValue());
		host.getSetting("Tooltip box color").setValue(settings.getProperty("tooltip box color").getValue());
		host.getSetting("Tooltip text color").setValue(settings.getProperty("tooltip text color").getValue());
		host.getSetting("Table Grid Color").setValue(settings.getProperty("table grid color").getValue());
	}

	// ============================================================
	// Overridden Quantity
	// ============================================================
	public int getOverriddenQty() {
		// Returns 0 both for a missing property and for a value that is not an Integer.
		Property prop = settings.getProperty("Overridden Qty");
		if (prop == null) {
			return (0);
		}

		try {
			return ((Integer) prop.getValue()).intValue();
		} catch (Throwable tr) {
			ErrorReporter.report(tr, getClass(), "fetch overridden qty");
			return (0);
		}
	}

	public void setOverriddenQty(int qty) {
		Property prop = settings.getProperty("Overridden Qty");
		if (prop == null) {
			return;
		}

		try {
			// The quantity is boxed explicitly; errors are reported and not passed back to the
			// caller.
			prop.setValue(Integer.valueOf(qty));
		} catch (Throwable tr) {
			ErrorReporter.report(tr, getClass(), "set overridden qty: " + qty);
			return;
		}
	}

	// ============================================================
	// Quantity Override
	// ============================================================
	public OverrideQtyPane getQuantityOverride() {
		// Returns a new OverrideQtyPane on every call, bound to the two quantity properties.
		Property useProp = settings.getProperty("Ovrd Qty Size In Cell");
		Property valueProp = settings.getProperty("Overridden Qty");
		return (new OverrideQtyPane(useProp, valueProp));
	}

	// ============================================================
	// Control Panel Methods
	// ============================================================

	public void refreshEditor(JComponent table) {
		// Only OverrideQtyPane editors are destroyed; any other component is left alone.
		if (table instanceof OverrideQtyPane) {
			OverrideQtyPane h = (OverrideQtyPane) table;
			h.destroy();
		}
	}

	public void setDepthLimitEnabled(boolean enabled) {
		// A missing property throws a NullPointerException here, because this method has no null
		// check.
		JComponent comp = settings.getProperty("Limit displayed depth value").getOrCreateComponent();
		comp.setEnabled(enabled);
	}

	public boolean isOverrideDefaultAccount() {
		// Unlike getBoolean, there is no fallback: a missing property or a value that is not a
		// Boolean throws to the caller.
		return ((Boolean) (settings.getProperty("Override Default Account").getValue())).booleanValue();
	}

	// ============================================================
	// Font settings
	// ============================================================
	public FontSettings getTableHolder() {
		// Created on the first call with the TABLE keys and returned again on each later call.
		if (tableHolder == null) {
			tableHolder = new PreferencesFontSettings(this, ColumnPanel.TABLE);
		}
		return tableHolder;
	}

	public FontSettings getFieldsHolder() {
		// Same as getTableHolder but with the FIELDS keys, so the two font settings stay
		// independent.
		if (fieldsHolder == null) {
			fieldsHolder = new PreferencesFontSettings(this, ColumnPanel.FIELDS);
		}
		return fieldsHolder;
	}

	// ============================================================
	// Private methods
	// ============================================================
	private boolean needsPatch(String currentSettingsVer) {
		final String latest = "V2";
		// A missing attribute means the data is older than the attribute, so it is patched.
		if (currentSettingsVer == null) {
			return true;
		}

		try {
			if (!currentSettingsVer.startsWith("V")) {
				return true;
			}

			// Examples: "V1" gives 1 < 2 and is patched; "V2" or "V7" is not; "X3" is patched by
			// the prefix check; "Vx" throws, and the error is reported with no patch.
			int cSetVer = Integer.parseInt(currentSettingsVer.substring(1));
			int latestSetVer = Integer.parseInt(latest.substring(1));
			if (cSetVer >= latestSetVer) {
				return false;
			}
		} catch (Throwable tr) {
			ErrorReporter.report(tr, getClass(), "Charts - verify if the settings can be patched");
			return false;
		}

		return true;
	}

	private void patchTableGridColor() {
		try {
			Color back1 = getColor("odd row bg color");
			Color back2 = getColor("even row bg color");
			// Uses the row colours as loaded; getColor can return null, and any exception from
			// here on is reported, leaving the stored grid colour unchanged.
			Color gridColor = ThemeColors.computeGridColorAgainst(back1, back2);

			settings.getProperty("table grid color").setValue(gridColor);
		} catch (Throwable tr) {
			ErrorReporter.report(tr, getClass(), "Charts - patch the settings");
		}
	}

	void setValue(String key, Object value) {
		// An unknown key is ignored and a failing setValue is reported, so the caller never sees
		// an exception.
		Property prop = settings.getProperty(key);
		if (prop == null) {
			return;
		}

		try {
			prop.setValue(value);
		} catch (Throwable tr) {
			ErrorReporter.report(tr, getClass(), "set value : " + key);
		}
	}

	final Object getValue(String key) {
		Property property = settings.getProperty(key);
		// Returns the raw value without a type check, or null for an unknown key.
		return (property == null ? null : property.getValue());
	}

}

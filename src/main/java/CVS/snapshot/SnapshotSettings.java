package CVS.snapshot;

import CVS.quotes.ServerAPI;
import CVS.AppVersion;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.util.ErrorReporter;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.xml.XmlNode;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;

import java.awt.Color;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Snapshots Settings Model.
 */
public class SnapshotSettings {
	/**
	 * The product settings for this toolbar.
	 */
	private PropertyContainer preferences;
	/**
	 * The visible columns of the table.
	 */
	private Vector displayedColumns;
	private Object displayedLock = new Object();
	/**
	 * The hidden columns of the table.
	 */
	private Vector hiddenColumns;
	private Object hiddenLock = new Object();
	/**
	 * The symbol names.
	 */
	private ObjectList contracts;
	/**
	 * Name of the settings.
	 */
	private String name;

	/**
	 * Creates this snapshot settings model.
	 */
	public SnapshotSettings(String name) {
		this.name = name;
		
		contracts = new ObjectList();
		
		PropertyGroup preferencesModel = new PropertyGroup();
		PropertyVisitor modelListener = preferencesModel.getChangeListener();
		preferences = preferencesModel.getModel();
		PropertyFactory factory = PropertyFactory.getInstance();
		// Limits are default 10, minimum 1, maximum 20. Font uses 9 to 36, the same bounds that
		// changeFontSize enforces.
		modelListener.visit(factory.intProperty("Snapshots Number", 10, 1, 20)); //$NON-NLS-1$
		modelListener.visit(factory.intProperty("Row Insets", 0, 0, 15)); //$NON-NLS-1$
		if (AppVersion.isQtBased()) {
			modelListener.visit(factory.colorProperty("P_Background", Color.LIGHT_GRAY)); //$NON-NLS-1$
			modelListener.visit(factory.colorProperty("P_Foreground", Color.BLACK)); //$NON-NLS-1$
			modelListener.visit(factory.colorProperty("P_Lower Value", Color.RED)); //$NON-NLS-1$
			modelListener.visit(factory.colorProperty("P_Higher Value", new Color(0, 102, 153))); //$NON-NLS-1$
			modelListener.visit(factory.colorProperty("T_Background", Color.WHITE)); //$NON-NLS-1$
			modelListener.visit(factory.colorProperty("T_Foreground", Color.BLACK)); //$NON-NLS-1$
			modelListener.visit(factory.colorProperty("T_Lower Value", Color.RED)); //$NON-NLS-1$
			modelListener.visit(factory.colorProperty("T_Higher Value", new Color(0, 102, 153))); //$NON-NLS-1$
			modelListener.visit(factory.colorProperty("T_Grid", ThemeColors.computeGridColorAgainst(Color.LIGHT_GRAY, Color.WHITE))); //$NON-NLS-1$
			modelListener.visit(factory.intProperty("Font", FontFactory.getInstance().resolveDefaultSize(), 9, 36)); //$NON-NLS-1$
		} else {
			modelListener.visit(factory.colorProperty("P_Background", Color.WHITE)); //$NON-NLS-1$
			modelListener.visit(factory.colorProperty("P_Foreground", Color.BLACK)); //$NON-NLS-1$
			modelListener.visit(factory.colorProperty("P_Lower Value", Color.RED)); //$NON-NLS-1$
			modelListener.visit(factory.colorProperty("P_Higher Value", new Color(0, 165, 0))); //$NON-NLS-1$
			modelListener.visit(factory.colorProperty("T_Background", new Color(242, 242, 242))); //$NON-NLS-1$
			modelListener.visit(factory.colorProperty("T_Foreground", Color.BLACK)); //$NON-NLS-1$
			modelListener.visit(factory.colorProperty("T_Lower Value", Color.RED)); //$NON-NLS-1$
			modelListener.visit(factory.colorProperty("T_Higher Value", new Color(0, 165, 0))); //$NON-NLS-1$
			modelListener.visit(factory.colorProperty("T_Grid", ThemeColors.computeGridColorAgainst(Color.WHITE, new Color(242, 242, 242)))); //$NON-NLS-1$
			modelListener.visit(factory.intProperty("Font", FontFactory.getInstance().resolveDefaultSize(), 9, 36)); //$NON-NLS-1$
		}
		// defaultColumns builds a fresh Vector each time, so this list is never shared with the
		// defaults.
		displayedColumns = defaultColumns();
		hiddenColumns = new Vector();
	}

	/**
	 * Applies all the changes.
	 */
	public void apply() {
		pushToPreferences();
	}
	
	/**
	 * Gets a copy of this settings.
	 * @return a snapshot settings instance.
	 */
	@Override
	public Object clone() {
		SnapshotSettings clone = new SnapshotSettings(this.name);
		clone.copyFrom(this);
		return clone;
	}

	/**
	 * Sets the displayed columns.
	 * @param key a Vector of displayed <code>SnapshotKey</code>.
	 */
	public void setDisplayedColumns(Vector key) {
		// The vector is refilled in place, so references from getDisplayedColumns stay valid. The
		// keys themselves are shared with the caller's vector, not duplicated.
		synchronized (displayedLock) {
			displayedColumns.removeAllElements();
			displayedColumns.addAll(key);
		}
	}
	
	/**
	 * Gets the displayed columns.
	 * @return a Vector of displayed <code>SnapshotKey</code>.
	 */
	public Vector getDisplayedColumns() {
		// Returns the live vector without taking displayedLock.
		return displayedColumns;
	}
	
	/**
	 * Sets the hidden columns.
	 * @param key a Vector of hidden <code>SnapshotKey</code>.
	 */
	public void setHiddenColumns(Vector key) {
		synchronized (hiddenLock) {
			hiddenColumns.removeAllElements();
			hiddenColumns.addAll(key);
		}
	}
	
	/**
	 * Gets the hidden columns.
	 * @return a Vector of hidden <code>SnapshotKey</code>.
	 */
	public Vector getHiddenColumns() {
		return hiddenColumns;
	}
	
	/**
	 * Gets a color for a specified property name.
	 * @param name the property name.
	 * @return the corresponding color if present, or <code>null</code> if the property does not exist.
	 */
	public Color getColor(String name) {
		if (name != null) {
			try {
				// A missing property raises the NullPointerException that yields null.
				return (Color)preferences.getProperty(name).getValue();
			} catch (NullPointerException npe) {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Gets the Insets values.
	 * @return twice the row insets value.
	 */
	public int getRowInsets() {
		try {
			// Doubled to give the total of both sides, e.g. a stored 5 yields 10.
			return 2 * ((Integer) preferences.getProperty("Row Insets").getValue()).intValue(); //$NON-NLS-1$
		} catch (Exception e) {
			ErrorReporter.report(e, getClass(), "Get Insets Value"); //$NON-NLS-1$
			return 0;
		}
	}
	
	/**
	 * Gets the font to use in Snapshots quotes.
	 * @return a font.
	 */
	public Font getFont() {
		int fontSize = ((Integer)preferences.getProperty("Font").getValue()).intValue(); //$NON-NLS-1$
		return FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), fontSize);
	}
	
	/**
	 * Sets the font size.
	 * @param font the font.
	 */
	public void setFont(Font font) {
		try {
			// A missing property or a null font is ignored silently.
			preferences.getProperty("Font").setValue(Integer.valueOf(font.getSize())); //$NON-NLS-1$
		} catch (NullPointerException npe) {};
	}
	
	/**
	 * Changes the font size.
	 * @param change the difference between new font size and original font size.
	 */
	public synchronized void changeFontSize(int change, Font currentFont) {
		boolean changePermitted = true;
		
		// The new size must stay within 9 to 36, e.g. 10 with -2 is refused. A refused change
		// leaves the font and the widths untouched.
		if (change < 0) {
			if (currentFont.getSize() + change < 9) {
				changePermitted = false;
			}
		} else {
			if (currentFont.getSize() + change > 36) {
				changePermitted = false;
			}
		}
		
		if (!changePermitted) {
			return;
		}
		
		Font newFont = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), currentFont.getSize() + change);
		setFont(newFont);
		
		// Column widths are stored in the key index and scale with the font. For example, 12 to 14
		// gives 1.1667, so width 80 becomes round(93.33) = 93.
		float multiplier = newFont.getSize() / (float) currentFont.getSize();
		
		Vector displayColumns = getDisplayedColumns();
		Enumeration dcols = displayColumns.elements();
		
		while (dcols.hasMoreElements()) {
			SnapshotKey key = (SnapshotKey)dcols.nextElement();
			key.setIndex(Math.round(key.getIndex() * multiplier));
		}
		
		Vector hiddenColumns = getHiddenColumns();
		Enumeration hcols = hiddenColumns.elements();
		
		while (hcols.hasMoreElements()) {
			SnapshotKey key = (SnapshotKey)hcols.nextElement();
			key.setIndex(Math.round(key.getIndex() * multiplier));
		}
	}
	
	/**
	 * Performs a search on all the displayed columns and assigns new width values
	 * by what they are in the model.
	 * @param model The model of the Snapshots Table.
	 */
	public void applyColumnWidths(SnapshotTableModel model) {
		try {
			TableColumnModel columnModel = model.getColumnModel();
			for (int i = 0; i < columnModel.getColumnCount(); i++) {
				TableColumn column = columnModel.getColumn(i);
				synchronized (displayedLock) {
					for (Enumeration en = displayedColumns.elements(); en.hasMoreElements();) {
						SnapshotKey key = (SnapshotKey)en.nextElement();
						// Matches on the header identifier and copies the current width into the
						// key's index.
						if (column.getIdentifier().equals(key.getText())) {
							key.setIndex(column.getWidth());
						}
					}
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}
	
	void readTableProperties(XmlNode source, boolean readContracts) {
		try {
			XmlNode propertiesNode = source.getChild("container"); //$NON-NLS-1$
			if (propertiesNode != null) {
				// Preferences come first, so the font below is derived from the size just read.
				preferences.setPropertyKind(propertiesNode);
				int fontSize = ((Integer)preferences.getProperty("Font").getValue()).intValue(); //$NON-NLS-1$
				setFont(FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), fontSize));
			}
			final XmlNode dcol = source.getChild("displayed_columns"); //$NON-NLS-1$
			final Vector dcolListCopy = new Vector(0); 
			if (dcol !=  null) {
				int width;
				synchronized (displayedLock) {
					// Cleared before parsing, so a failure part-way leaves a partial list. The
					// catch below keeps that partial list.
					displayedColumns.clear();
	
					Vector children = dcol.getChildren();
					for (Iterator it =		children.iterator(); it.hasNext();) {
						XmlNode dcolChild = (XmlNode)it.next();
						try {
							// A missing or non-numeric width throws NumberFormatException, and
							// that entry is skipped. Unknown labels are also skipped.
							width = Integer.parseInt(dcolChild.getAttribute("width")); //$NON-NLS-1$
							String value = dcolChild.getAttribute("name"); //$NON-NLS-1$
							String id = dcolChild.getAttribute("id"); //$NON-NLS-1$
							if (value != null) {
								QuoteColumn quoteColumn = QuoteColumn.forLabel(value);
								if (quoteColumn != null) {
									displayedColumns.addElement(new SnapshotKey(id, quoteColumn, width));
								}
							}
						} catch (NumberFormatException nfe) { }
					}
					dcolListCopy.addAll(displayedColumns);
				}
			}
			
			final XmlNode hcol = source.getChild("hidden_columns"); //$NON-NLS-1$
			if (hcol != null) {
				int width;
				synchronized (hiddenLock) {
					hiddenColumns.clear();
					
					Vector children = hcol.getChildren();
					for (Iterator it = children.iterator(); it.hasNext();) {
						XmlNode hcolChild = (XmlNode)it.next();
						try {
							width = Integer.parseInt(hcolChild.getAttribute("width")); //$NON-NLS-1$
							String value = hcolChild.getAttribute("name"); //$NON-NLS-1$
							String id = hcolChild.getAttribute("id"); //$NON-NLS-1$
							if (value != null) {
								QuoteColumn quoteColumn = QuoteColumn.forLabel(value);
								if (quoteColumn != null) {
									hiddenColumns.addElement(new SnapshotKey(id, quoteColumn, width));
								}
							}
						} catch (NumberFormatException nfe) { }
					}
					// Default columns found in neither list are added as hidden, so saved files
					// still expose every default column. Membership is judged by
					// SnapshotKey.equals.
					dcolListCopy.addAll(hiddenColumns);
					Vector defaultCols = defaultColumns();
					for (Iterator it = defaultCols.iterator(); it.hasNext();) {
						SnapshotKey key = (SnapshotKey)it.next();
						if (!dcolListCopy.contains(key)) {
							hiddenColumns.addElement(new SnapshotKey(key.getName(), QuoteColumn.forLabel(key.getText()), key.getIndex()));
						}
					}
					defaultCols.clear();
				}
				if (readContracts) {
					contracts.clear();
					XmlNode contractsNode = source.getChild("contracts"); //$NON-NLS-1$
					if (contractsNode != null) {
						final Vector children = contractsNode.getChildren();
						if (children != null) {
							for (final Iterator it = children.iterator(); it.hasNext();) {
								XmlNode child = (XmlNode) it.next();
								String productName = child.getAttribute("id"); //$NON-NLS-1$
								contracts.add(productName);
							}
						}
					}
				}
			}
			dcolListCopy.clear();
		} catch (final Throwable t) {
			// Missing or malformed properties are ignored.
		}
		return;
	}
	
	XmlNode buildTableProperties(boolean writeContracts) {
		XmlNode snapshotNode = new XmlNode("table_properties"); //$NON-NLS-1$
		
		XmlNode dcol = new XmlNode("displayed_columns"); //$NON-NLS-1$
		synchronized (displayedLock) {
			for (Enumeration en = displayedColumns.elements(); en.hasMoreElements();) {
				SnapshotKey key = (SnapshotKey)en.nextElement();
				XmlNode column = new XmlNode("column"); //$NON-NLS-1$
				// Reading matches this attribute with QuoteColumn.forLabel, so it has to be the
				// English label rather than a translated header.
				column.setAttribute("name",  key.getDescription()); //$NON-NLS-1$
				column.setAttribute("id", key.getName()); //$NON-NLS-1$
				// The key index holds the column width in pixels.
				column.setAttribute("width", String.valueOf(key.getIndex())); //$NON-NLS-1$
				dcol.addChild(column);
			}
		}
		snapshotNode.addChild(dcol);
		
		XmlNode hcol = new XmlNode("hidden_columns"); //$NON-NLS-1$
		synchronized (hiddenLock) {
			for (Enumeration en = hiddenColumns.elements(); en.hasMoreElements();) {
				SnapshotKey key = (SnapshotKey)en.nextElement();
				XmlNode column = new XmlNode("column"); //$NON-NLS-1$
				column.setAttribute("name", key.getDescription()); //$NON-NLS-1$
				column.setAttribute("id", key.getName()); //$NON-NLS-1$
				column.setAttribute("width", String.valueOf(key.getIndex())); //$NON-NLS-1$
				hcol.addChild(column);
			}
		}
		snapshotNode.addChild(hcol);

		XmlNode preferencesNode = preferences.getPropertyKind();
		snapshotNode.addChild(preferencesNode);
		if (writeContracts) {
			XmlNode contractsNode = new XmlNode("contracts"); //$NON-NLS-1$
			for (final Iterator it = contracts.iterator(); it.hasNext();) {
				final String productName = (String) it.next();
				XmlNode child = new XmlNode("contract"); //$NON-NLS-1$
				child.setAttribute("id",  productName); //$NON-NLS-1$
				contractsNode.addChild(child);
			}
			snapshotNode.addChild(contractsNode);			
		}
		return snapshotNode;
	}
	
	/**
	 * Gets the default columns.
	 * @return a <code>SnapshotKey</code> Vector.
	 */
	public Vector defaultColumns() {
		// All eleven default columns start displayed at width 80. Each call returns a new Vector
		// that callers may change.
		Vector defaultColumns = new Vector();
		
		defaultColumns.addElement(new SnapshotKey("LS", QuoteColumn.LAST, 80));
		defaultColumns.addElement(new SnapshotKey("NC", QuoteColumn.NET_CHANGE, 80));
		defaultColumns.addElement(new SnapshotKey("BD", QuoteColumn.BID, 80));
		defaultColumns.addElement(new SnapshotKey("AK", QuoteColumn.ASK, 80));
		defaultColumns.addElement(new SnapshotKey("HG", QuoteColumn.HIGH, 80));
		defaultColumns.addElement(new SnapshotKey("LW", QuoteColumn.LOW, 80));
		defaultColumns.addElement(new SnapshotKey("OP", QuoteColumn.OPEN, 80));
		defaultColumns.addElement(new SnapshotKey("CL", QuoteColumn.CLOSE, 80));
		defaultColumns.addElement(new SnapshotKey("PS", QuoteColumn.PREV_SETTLEMENT, 80));
		defaultColumns.addElement(new SnapshotKey("TV", QuoteColumn.VOLUME, 80));
		defaultColumns.addElement(new SnapshotKey("OI", QuoteColumn.OPEN_INTEREST, 80));

		return defaultColumns;
	}
	
	/**
	 * Gets settings properties container.
	 * @return a property container.
	 */
	public PropertyContainer getPreferences() {
		return preferences;
	}
	
	public void setPreferences(PropertyContainer p) {
		PropertyContainer cont = this.getPreferences();
		cont.copyFrom(p);
	}

	public void loadSettingsFile(final String name) {
		loadFromFile(name, true);
	}
	
	/**
	 * Initializes the model by a source element, including the contracts.
	 * @param node an XML element holding the required properties.
	 */
	public void loadSettings(final XmlNode node) {
		loadSettingsNode(node, true);
	}
	
	public void saveSettingsFile(final String name) {
		saveToFile(name, true);
	}
	
	/**
	 * Loads the Snapshot_default.xml file without the contracts.
	 */
	public void loadDefaults() {
		loadFromFile("Snapshot_default.xml", false);
	}
	
	/**
	 * Saves the Snapshot_default.xml file without the contracts.
	 */
	public void saveDefaults() {
		saveToFile("Snapshot_default.xml", false);
	}
	
	private void saveToFile(final String name, final boolean writeContracts) {
		final XmlNode node = buildSettingsNode(writeContracts);
		// The second argument is true only for the shared defaults file name.
		ServerAPI.getInstance().writeSettings(name, name.equals("Snapshot_default.xml"), node);
	}
	
	public XmlNode buildSettingsNode(final boolean writeContracts) {
		XmlNode node = new XmlNode("snapshot_settings"); //$NON-NLS-1$
		// loadSettingsNode compares this value against CSV7Version to decide whether to recompute
		// the grid color.
		node.setAttribute("version", CSV7Version); //$NON-NLS-1$
		node.addChild(this.buildTableProperties(writeContracts));
		return node;
	}

	private void loadFromFile(String name, boolean readContracts) {
		try {
			final XmlNode node = ServerAPI.getInstance().getCachedSetting(name);
			loadSettingsNode(node, readContracts);
		} catch (final Throwable t) { 
		}
	}
	
	public void loadSettingsNode(final XmlNode node, boolean readContracts) {
		if (node == null) {
			return;
		}
		try {
			XmlNode pref = node.getChild("table_properties"); //$NON-NLS-1$
			readTableProperties(pref, readContracts);
			final String version = node.getAttribute("version"); //$NON-NLS-1$
			// Checked after reading, so the patched grid color replaces the one loaded from the
			// file.
			if (isOutdatedVersion(version)) {
				patchGridColor();
			}
		} catch (final Throwable t) {
			ErrorReporter.report(t, this.getClass(), "Load settings from XML node"); //$NON-NLS-1$
		}
	}	
	
	/**
	 * Gets the contracts data.
	 * @return a view of the contracts data.
	 */
	public ObjectListView getContractData() {
		return contracts.getView();
	}
	
	/**
	 * Sets a contract in a specified row.
	 * @param name the contract name.
	 * @param row the row index.
	 */
	public void setContract(String name, int row) {
		// Pads with empty strings up to the row. For example, size 2 and row 4 adds three entries,
		// then sets index 4.
		while (contracts.size() <= row) {
			contracts.add(""); //$NON-NLS-1$
		}
		contracts.set(name, row);
	}
	
	/**
	 * Gets the contract at a specified index.
	 * @param row the row index.
	 * @return the contract displayed in the row.
	 */
	public String getContract(int row) {
		return (String)contracts.get(row);
	}
	
	/**
	 * Gets the number of snapshot panels displayed by this window.
	 * @return the number of snapshots.
	 */
	public int getSnapshotsNumber() {
		try {
			return ((Integer)preferences.getProperty("Snapshots Number").getValue()).intValue(); //$NON-NLS-1$
		} catch (Throwable t) {
			// Falls back to a single row when the property is missing or unreadable.
			return 1;
		}
	}
	
	/**
	 * Gets the name of this snapshot settings object.
	 * @return a name.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Loads a color scheme.
	 * @param theme a snapshot theme instance.
	 */
	public void loadColorScheme(SnapshotTheme theme) {
		PropertyContainer container = this.getPreferences();
		container.getProperty("P_Background").setValue(theme.getSetting("prices background color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		container.getProperty("P_Foreground").setValue(theme.getSetting("prices color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		container.getProperty("P_Higher Value").setValue(theme.getSetting("prices higher value color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		container.getProperty("P_Lower Value").setValue(theme.getSetting("prices lower value color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		container.getProperty("T_Background").setValue(theme.getSetting("timestamps background color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		container.getProperty("T_Foreground").setValue(theme.getSetting("timestamps color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		container.getProperty("T_Higher Value").setValue(theme.getSetting("timestamps higher value color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		container.getProperty("T_Lower Value").setValue(theme.getSetting("timestamps lower value color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		container.getProperty("T_Grid").setValue(theme.getSetting("Table Grid Color").getValue()); //$NON-NLS-1$ //$NON-NLS-2$

		// The theme carries the row count as well as the colors.
		container.getProperty("Snapshots Number").setValue(theme.getSetting("snapshots number").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Saves the color scheme in a theme instance.
	 * @param theme a theme instance.
	 */
	public void saveColorScheme(SnapshotTheme theme) {
		theme.getSetting("prices background color").setValue(preferences.getProperty("P_Background").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		theme.getSetting("prices color").setValue(preferences.getProperty("P_Foreground").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		theme.getSetting("prices higher value color").setValue(preferences.getProperty("P_Higher Value").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		theme.getSetting("prices lower value color").setValue(preferences.getProperty("P_Lower Value").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		theme.getSetting("timestamps background color").setValue(preferences.getProperty("T_Background").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		theme.getSetting("timestamps color").setValue(preferences.getProperty("T_Foreground").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		theme.getSetting("timestamps higher value color").setValue(preferences.getProperty("T_Higher Value").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		theme.getSetting("timestamps lower value color").setValue(preferences.getProperty("T_Lower Value").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		theme.getSetting("Table Grid Color").setValue(preferences.getProperty("T_Grid").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		theme.getSetting("snapshots number").setValue(preferences.getProperty("Snapshots Number").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Clones the settings of another panel.
	 * @param s the settings to copy.
	 */
	public void copyFrom(SnapshotSettings s) {
		this.preferences.copyFrom(s.getPreferences());
		// Fields are read directly so the copy happens under this instance's locks.
		this.setDisplayedColumns(s.displayedColumns);
		this.setHiddenColumns(s.hiddenColumns);
		this.setFont(s.getFont());
		// Appends to the current list; a fresh clone starts empty, so it ends up equal to s.
		contracts.addAll(s.getContractData());
	}
	
	private void pushToPreferences() {
		PropertyFactory factory = PropertyFactory.getInstance();
		for (final Enumeration props = this.preferences.propertyNames();
				props.hasMoreElements();) {
			String propertyName = (String) props.nextElement();
			factory.disposeProperty(this.preferences.getProperty(propertyName));
		}
	}
	
	/**
	 * Current version of the settings.
	 */
	private static final String CSV7Version = "V2"; //$NON-NLS-1$
	
	private boolean isOutdatedVersion(String version) {
		// A missing version or one without the V prefix is outdated. "V1" is outdated too, since 1
		// < 2.
		if (version == null) {
			return true;
		}
		try {
			if (!version.startsWith("V")) {  //$NON-NLS-1$
				return true;
			}
			
			return ((Integer.parseInt(version.substring(1)) < Integer.parseInt(CSV7Version.substring(1)))); 
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "Charts - verify if the settings can be patched"); //$NON-NLS-1$
			// An unparsable number such as "Vx" is reported and treated as current, so no patch is
			// applied.
			return false;
		}
	}
	
	private void patchGridColor() {
		try {
			Color backgroundColor = getColor("T_Background");  //$NON-NLS-1$
			Color foregroundColor = getColor("P_Background");  //$NON-NLS-1$
			// The grid color is recomputed from the timestamp and price backgrounds, the same way
			// the constructor derives its default.
			Color gridColor = ThemeColors.computeGridColorAgainst(foregroundColor, backgroundColor);
			preferences.getProperty("T_Grid").setValue(gridColor); //$NON-NLS-1$
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Charts - patch the settings"); //$NON-NLS-1$
		}
	}
}

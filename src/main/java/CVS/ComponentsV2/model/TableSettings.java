/*
 * Holds one table's display settings: named properties for row colors, value colors, boldness and
 * font size, plus ordered column entries and sort keys. The constructor builds the property group
 * and visitor and registers the defaults through the visitor. Only then does it take the group's
 * model as settingsStore, which every getter and setter reads. Getters fall back to fixed values
 * when a property is missing or null, and setters go through setSetting. Settings are copied with
 * copyFrom or clone and stored as XML with columns, sorting and container children.
 */
package CVS.ComponentsV2.model;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.SortOrder3;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Vector;

import javax.swing.JComponent;

public class TableSettings extends LifecycleObject
{
	private ObjectList columns;
	private ObjectList sortKeys;
	private PropertyContainer settingsStore;
	private PropertyVisitor settingsTemplate;
	private PropertyFactory settingsProvider;
	private PropertyGroup settingsManager;

	//--------------------------------------------------------------
	public TableSettings()
	//--------------------------------------------------------------
	{
		// This order is required: registerDefaults needs the visitor and factory from
		// initSettings, and settingsStore is fetched only after the defaults exist.
		// addExtraDefaults runs inside this constructor, before a subclass's own field
		// initializers, so overrides must not depend on subclass fields.
		initSettings();
		registerDefaults(settingsTemplate, settingsProvider);
		settingsStore = settingsManager.getModel();
		addExtraDefaults(settingsTemplate);
		columns = new ObjectList();
		sortKeys = new ObjectList();
	}

	public void initSettings()
	{
		settingsManager = new PropertyGroup();
		settingsTemplate = settingsManager.getChangeListener();
		settingsProvider = PropertyFactory.getInstance();
	}

	public void registerDefaults(PropertyVisitor template, PropertyFactory provider)
	{
		// These names are the lookup keys the getters and setters use and must match them exactly;
		// for example, getEvenForeground reads "evan foreground".
		template.visit(provider.colorProperty("odd background", Color.WHITE));
		template.visit(provider.colorProperty("odd foreground", Color.BLACK));
		template.visit(provider.colorProperty("even background", new Color(242, 242, 242)));
		template.visit(provider.colorProperty("evan foreground", Color.BLACK));
		template.visit(provider.colorProperty("negative value color", Color.RED));
		template.visit(provider.colorProperty("positive value color", new Color(0, 165, 0)));
		template.visit(provider.colorProperty("rejected strategy color", Color.RED));
		template.visit(provider.boolProperty("Use default color", false));
		template.visit(provider.boolProperty("Bold", false));
		template.visit(provider.intProperty("font size", 12));
		template.visit(provider.intProperty("font size", FontFactory.getInstance().resolveDefaultSize(), 9, 36));
	}

	protected void addExtraDefaults(PropertyVisitor template) {}

	@Override
	public void release()
	{
		// A second release returns at once; columns is only cleared, while sortKeys and the
		// property group are released.
		if (isReleased2()) return; //nothing to do
		columns.clear();
		sortKeys.release();
		settingsTemplate = null;
		settingsProvider = null;
		settingsManager.release();
		super.release();
	}

	/**
	 * A missing property or null value falls back to white, not to the registered (242, 242, 242);
	 * a stored value of another type throws ClassCastException.
	 */
	public Color getEvenBackground()
	{
		Property prop = settingsStore.getProperty("even background");
		if (prop != null) {
			Color background = (Color) prop.getValue();
			if (background != null) {
				return background;
			}
		}
		return Color.WHITE;
	}

	public Color getOddBackground()
	{
		Property prop = settingsStore.getProperty("odd background");
		if (prop != null) {
			Color background = (Color) prop.getValue();
			if (background != null) {
				return background;
			}
		}
		return Color.WHITE;
	}

	public Color getEvenForeground()
	{
		Property prop = settingsStore.getProperty("evan foreground");
		if (prop != null) {
			Color foreground = (Color) prop.getValue();
			if (foreground != null) {
				return foreground;
			}
		}
		return Color.BLACK;
	}

	public Color getOddForeground()
	{
		Property prop = settingsStore.getProperty("odd foreground");
		if (prop != null) {
			Color background = (Color) prop.getValue();
			if (background != null) {
				return background;
			}
		}
		return Color.BLACK;
	}

	public Color getNegativeValueColor()
	{
		Property prop = settingsStore.getProperty("negative value color");
		if (prop != null) {
			Color color = (Color) prop.getValue();
			if (color != null) {
				return color;
			}
		}
		return Color.RED;
	}

	public Color getPositiveValueColor()
	{
		Property prop = settingsStore.getProperty("positive value color");
		if (prop != null) {
			Color color = (Color) prop.getValue();
			if (color != null) {
				return color;
			}
		}
		return new Color(0, 165, 0);
	}

	public int getFontSize()
	{
		Property prop = settingsStore.getProperty("font size");
		if (prop != null) {
			Integer size = (Integer) prop.getValue();
			if (size != null) {
				int sz = size.intValue();
				// Non-positive sizes fall back to 11: a stored 0 returns 11, and a stored 14
				// returns 14.
				if (sz > 0) {
					return size;
				}
			}
		}
		return 11;
	}

	public boolean isBold()
	{
		Property prop = settingsStore.getProperty("Bold");
		if (prop != null) {
			Boolean value = (Boolean) prop.getValue();
			if (value != null) {
				return value;
			}
		}
		return false;
	}

	public Color getRejectedStrategyColor()
	{
		Property prop = settingsStore.getProperty("rejected strategy color");
		if (prop != null) {
			Color color = (Color) prop.getValue();
			if (color != null) {
				return color;
			}
		}
		return Color.RED;
	}

	public boolean isUseDefaultColor()
	{
		Property prop = settingsStore.getProperty("Use default color");
		if (prop != null) {
			Boolean value = (Boolean) prop.getValue();
			if (value != null) {
				return value;
			}
		}
		return false;
	}

	//--------------------------------------------------------------
	public void setSetting(String name, Object value)
	//--------------------------------------------------------------
	{
		// Unknown names are ignored, and a value is written only when it differs from the current
		// one. Any exception here is reported rather than thrown.
		Property prop = settingsStore.getProperty(name);
		try {
			if (prop == null) {
				return;
			}

			// Null-safe change check: null to null and equal values skip setValue, so only a real
			// change is written.
			if (prop.getValue() == null ? value != null : !prop.getValue().equals(value)) {
				prop.setValue(value);
			}
		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass());
		}
	}

	public void setEvenForeground(Color background)
	{
		setSetting("evan foreground", background);
	}

	public void setOddBackground(Color background)
	{
		setSetting("odd background", background);
	}

	public void setEvenBackground(Color background)
	{
		setSetting("even background", background);
	}

	public void setOddForeground(Color foreground)
	{
		setSetting("odd foreground", foreground);
	}

	public void setNegativeValueColor(Color negative)
	{
		setSetting("negative value color", negative);
	}

	public void setPositiveValueColor(Color positive)
	{
		setSetting("positive value color", positive);
	}

	public void setFontSize(Integer fontSize)
	{
		setSetting("font size", fontSize);
	}

	public void setBold(Boolean bold)
	{
		setSetting("Bold", bold);
	}

	public void setRejectedStrategyColor(Color rejected)
	{
		setSetting("rejected strategy color", rejected);
	}

	public void setUseDefaultColor(Boolean value)
	{
		setSetting("Use default color", value);
	}

	public Object getSetting(String name)
	{
		Object result = null;
		try {
			Property prop = settingsStore.getProperty(name);
			// An unknown name leaves prop null, so the resulting NullPointerException is caught
			// and printed and null is returned.
			result = prop.getValue();
		}
		catch (Throwable e) {
			System.err.println(e.getLocalizedMessage());
		}
		return result;
	}

	public JComponent getSettingEditor(String name)
	{
		JComponent result = null;
		try {
			Property prop = settingsStore.getProperty(name);
			// Same pattern: an unknown name prints the exception and yields null.
			result = prop.getOrCreateComponent();
		}
		catch (Throwable e) {
			System.err.println(e.getLocalizedMessage());
		}
		return result;
	}

	public void setColumnInfos(Vector columnInfoList)
	{
		if (columnInfoList == null) return;
		// A null list keeps the current entries; otherwise the old ones are cleared first, and an
		// element that is not a NamedValue throws ClassCastException after the clear.
		columns.clear();
		for (int i = 0; i < columnInfoList.size(); i++) {
			columns.add((NamedValue) columnInfoList.get(i));
		}
	}

	public void setColumnOrder(ObjectListView columnOrder)
	{
		if (columnOrder == null) return;
		columns.clear();
		columns.addAll(columnOrder);
	}

	public void addColumnEntry(String columnName, int width)
	{
		// Positions here count from 1: on an empty list the first entry gets 1, the next gets 2.
		NamedValue column = new NamedValue(columnName, width, columns.size() + 1);
		columns.add(column);
	}

	public void setSortOrder(ObjectListView sortOrder)
	{
		sortKeys.clear();
		sortKeys.addAll(sortOrder);
	}

	public ObjectList getColumns()
	{
		// Returns the live list, so changes made by callers change these settings.
		return (columns);
	}

	public ObjectListView getSortOrder()
	{
		return (sortKeys.getView());
	}

	public PropertyContainer getSettingsStore()
	{
		return (settingsStore);
	}

	public void copyFrom(TableSettings aSource)
	{
		// Copying from itself or from null does nothing; otherwise columns and sort keys are
		// replaced and properties copied through the container.
		if (aSource == this) return;
		if (aSource == null) return;
		setColumnOrder(aSource.getColumns().getView());
		setSortOrder(aSource.getSortOrder());
		settingsStore.copyFrom(aSource.settingsStore);
	}

	@Override
	public Object clone()
	{
		// Builds a fresh TableSettings through the constructor rather than super.clone, so the
		// copy is always of this exact class and starts with defaults before copyFrom overwrites
		// them.
		TableSettings settings = new TableSettings();
		settings.copyFrom(this);
		return (settings);
	}

	public void loadFromXml(XmlNode node)
	{
		try {
			// Any failure, such as a missing width attribute making Integer.parseInt throw, is
			// reported and ends loading at that point, leaving earlier sections applied.
			columns.clear();
			XmlNode cols = node.getChild("columns");
			Vector colList = (cols == null) ? null : cols.getChildren();
			if (colList != null) {
				for (int i = 0; i < colList.size(); i++) {
					XmlNode child = (XmlNode) colList.elementAt(i);
					String name = child.getAttribute("id");

					String strWidth = child.getAttribute("width");
					String strPos = child.getAttribute("pos");
					int width = Integer.parseInt(strWidth);
					int pos = Integer.parseInt(strPos);
					NamedValue columnInfo = new NamedValue(name, width, pos);
					columns.add(columnInfo);
				}
			}
			// Sorting by pos makes the list order follow the saved positions, whatever the XML
			// child order.
			Sorter.sort(columns, new ColumnPositionComparator(this));

			sortKeys.clear();
			XmlNode srt = node.getChild("sorting");
			Vector sortList = (srt == null) ? null : srt.getChildren();
			if (sortList != null) {
				for (int i = 0; i < sortList.size(); i++) {
					XmlNode child = (XmlNode) sortList.elementAt(i);
					String name = child.getAttribute("id");
					String value = child.getAttribute("order");
					int value2 = Integer.parseInt(child.getAttribute("level"));
					SortOrder3 direction = SortOrder3.fromString(value);
					// The level goes in as the third argument, which toXml writes back from
					// getPosition.
					ColumnInfo sortKey = new ColumnInfo(name, direction, value2);
					sortKeys.add(sortKey);
				}
			}
			Sorter.sort(sortKeys, new SortKeyComparator(this));

			XmlNode container = node.getChild("container");
			if (container != null) {
				// Property values are replaced only when a container child exists; otherwise the
				// current ones stay.
				settingsStore.setPropertyKind(container);
			}
		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "load table settings from xml");
		}
	}

	public XmlNode toXml()
	{
		// Builds the layout loadFromXml reads: table_settings holding columns/col (id, width,
		// pos), sorting/info (id, level, order) and the container node from getPropertyKind.
		XmlNode result = new XmlNode("table_settings");
		XmlNode cols = new XmlNode("columns");
		for (int i = 0; i < columns.size(); i++) {
			NamedValue columnInfo = (NamedValue) columns.get(i);
			XmlNode child = new XmlNode("col");
			child.setAttribute("id", columnInfo.getName());
			child.setAttribute("width", String.valueOf(columnInfo.getWidth()));
			// pos carries getHeight(), which loadFromXml passes back as the third NamedValue
			// argument and ColumnPositionComparator sorts on.
			child.setAttribute("pos", String.valueOf(columnInfo.getHeight()));
			cols.addChild(child);
		}
		result.addChild(cols);

		XmlNode srt = new XmlNode("sorting");
		for (int i = 0; i < sortKeys.size(); i++) {
			ColumnInfo sortKey = (ColumnInfo) sortKeys.get(i);
			XmlNode child = new XmlNode("info");
			child.setAttribute("id", sortKey.getName());
			child.setAttribute("level", String.valueOf(sortKey.getPosition()));
			// order is the text of getColumn(), which loadFromXml converts back with
			// SortOrder3.fromString.
			child.setAttribute("order", sortKey.getColumn().toString());
			srt.addChild(child);
		}
		result.addChild(srt);
		result.addChild(settingsStore.getPropertyKind());
		return (result);
	}
}

/*
 * Wraps an OptionChainSettings store and gives the options-chain UI access to it: named property
 * reads and writes, default column layouts, import and export of theme colors, persistence to an
 * XML file, and per-cell styling. Three pieces of state are shared: the store, the current file
 * name, and a LevelColors shade cache. The file name starts as "OptionsBasic.xml", and loads,
 * theme saves and font-size saves all use it. The shade cache is rebuilt from the strike
 * background color when a theme is applied and while strike cells are styled.
 */
package CVS.options.chain;

import CVS.AppVersion;
import CVS.ComponentsV2.font.FontUtils;
import CVS.contract.Contract;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.quotes.ServiceLocator;
import CVS.themes.ModuleConfig;
import CVS.ui.options.OptionColumn;
import CVS.ui.options.ItemRef;
import CVS.ui.options.OptionChainDescriptor;
import CVS.ui.options.Refreshable;
import CVS.ui.options.SeriesKind;
import CVS.util.ColorUtil;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Vector;

public class OptionsSettings implements Cloneable
{

	/**
	 * Resolved once when the class loads, so it holds the net-change column's localized name as it
	 * was at that moment.
	 */
	public static final String netChangeKey = OptionColumn.NET_CHANGE_COLUMN.getLocalizedName();

	private OptionChainSettings options;
	private String optionsFileName;
	private LevelColors colorCache;


	OptionsSettings()
	{
		this(new OptionChainSettings());
	}

	/**
	 * Shares the given store rather than copying it. The file name starts at the default and the
	 * shade cache is new, so a changed file name is not carried into copies.
	 */
	OptionsSettings(OptionChainSettings options)
	{
		this.options = options;
		optionsFileName = "OptionsBasic.xml";
		colorCache = new LevelColors();
	}

	public void setValue(String pkey, Object value)
	{
		options.getPropertyStore().getProperty(pkey).setValue(value);
	}

	public Object getValue(String pkey)
	{
		return options.getPropertyStore().getProperty(pkey).getValue();
	}

	public Vector getOptionsVector()
	{
		return options.getFuturesColumns();
	}

	public Vector getOptionsVectorB()
	{
		return options.getFuturesHiddenColumns();
	}

	/**
	 * Writes the hidden-columns list, which getOptionsVectorB returns; setVectorB writes the list
	 * that getOptionsVector returns.
	 */
	public void setVectorA(Vector option)
	{
		options.setFuturesHiddenColumns(option);
	}

	public void setVectorB(Vector optionB)
	{
		options.setFuturesColumns(optionB);
	}

	/**
	 * Builds a default layout mirrored around the strike column, with the put side in reverse
	 * order. For product types other than 25 and 8, each side has bid, ask, net change and last (9
	 * columns), plus open interest and volume at both ends when that setting is on (13 columns).
	 * For types 25 and 8, only net change and last flank the strike (5 columns).
	 */
	public Vector getColumns()
	{
		Vector columns = new Vector<>();
		if (AppVersion.getProductType() != 25 && AppVersion.getProductType() != 8) {
			ItemRef ref = null;
			if (isShowVolumeAndOpenInterest()) {
				ref = new ItemRef(OptionColumn.OPEN_INTEREST_COLUMN, 0);
				columns.addElement(ref);
				ref = new ItemRef(OptionColumn.VOLUME_COLUMN, 0);
				columns.addElement(ref);
			}

			ref = new ItemRef(OptionColumn.BID_COLUMN, 0);
			columns.addElement(ref);
			ref = new ItemRef(OptionColumn.ASK_COLUMN, 0);
			columns.addElement(ref);
			ref = new ItemRef(OptionColumn.NET_CHANGE_COLUMN, 0);
			columns.addElement(ref);
			ref = new ItemRef(OptionColumn.LAST_COLUMN, 0);
			columns.addElement(ref);
			ref = new ItemRef(OptionColumn.STRIKE_COLUMN, 0);
			columns.addElement(ref);
			ref = new ItemRef(OptionColumn.LAST_COLUMN, 0);
			columns.addElement(ref);
			ref = new ItemRef(OptionColumn.NET_CHANGE_COLUMN, 0);
			columns.addElement(ref);
			ref = new ItemRef(OptionColumn.ASK_COLUMN, 0);
			columns.addElement(ref);
			ref = new ItemRef(OptionColumn.BID_COLUMN, 0);
			columns.addElement(ref);

			if (isShowVolumeAndOpenInterest()) {
				ref = new ItemRef(OptionColumn.VOLUME_COLUMN, 0);
				columns.addElement(ref);
				ref = new ItemRef(OptionColumn.OPEN_INTEREST_COLUMN, 0);
				columns.addElement(ref);
			}
		}
		else {
			ItemRef ref = null;
			ref = new ItemRef(OptionColumn.NET_CHANGE_COLUMN, 0);
			columns.addElement(ref);
			ref = new ItemRef(OptionColumn.LAST_COLUMN, 0);
			columns.addElement(ref);
			ref = new ItemRef(OptionColumn.STRIKE_COLUMN, 0);
			columns.addElement(ref);
			ref = new ItemRef(OptionColumn.LAST_COLUMN, 0);
			columns.addElement(ref);
			ref = new ItemRef(OptionColumn.NET_CHANGE_COLUMN, 0);
			columns.addElement(ref);
		}
		return columns;
	}

	public Property getProperty(String name)
	{
		return options.getPropertyStore().getProperty(name);
	}

	public int getIndex(String name)
	{
		return options.getAlignment(name);
	}

	public ScrollButtonsLayout getSettings()
	{
		return options.getScrollButtonsLayout();
	}

	public boolean isEnabled(String st)
	{
		return options.getBoolean(st);
	}

	public Color getColor(String name)
	{
		return options.getColor(name);
	}

	/**
	 * Returns null only when the Contract property is absent; otherwise the stored value is cast
	 * to String and parsed.
	 */
	public OptionChainDescriptor getContract()
	{
		Property p = options.getPropertyStore().getProperty("Contract");
		if (p == null) {
			return null;
		}
		return OptionChainDescriptor.parse((String)p.getValue());
	}

	public void setContract(Contract contract)
	{
		options.getPropertyStore().getProperty("Contract").setValue(contract);
	}

	/**
	 * Does nothing when the Contract property is absent; a null descriptor is stored as an empty
	 * string.
	 */
	public void setContractDescriptor(OptionChainDescriptor desc)
	{
		Property p = options.getPropertyStore().getProperty("Contract");
		if (p == null) {
			return;
		}
		p.setValue(desc == null ? "" : desc.toString());
	}

	/**
	 * Reloads the store from the new file at once; later saves in saveFontSize and loadThemeColors
	 * also go to this name.
	 */
	public void setOptionsFileName(String fileName)
	{
		optionsFileName = fileName;
		options.loadFrom(optionsFileName);
	}

	public void resetOptionsFileName()
	{
		optionsFileName = "OptionsBasic.xml";
		options.loadFrom(optionsFileName);
	}

	public void setSetting(String name)
	{
		options.saveToFile(name);
	}

	/**
	 * Copies the current font size into Font_Size first so the serialized XML includes it. The
	 * boolean passed to saveProperties is true only when the current file is OptionsBasic.xml.
	 */
	public void saveFontSize()
	{
		options.getPropertyStore().getProperty("Font_Size").setValue(options.getFontSize());
		XmlNode card = options.toXmlElement();
		ServiceLocator.getInstance().saveProperties(optionsFileName, optionsFileName.equals("OptionsBasic.xml"), card);
	}

	/**
	 * After the copy, the last-highlight colors are overwritten with the regular highlight colors,
	 * so both pairs end up equal.
	 */
	public void copyFrom(OptionsSettings st)
	{
		options.copyFrom(st.options);

		PropertyContainer pc = options.getPropertyStore();
		pc.getProperty("Highlight_Last_Background").setValue(pc.getProperty("Highlight_Background").getValue());
		pc.getProperty("Highlight_Last_Text").setValue(pc.getProperty("Highlight_Text").getValue());
	}

	/**
	 * The copy gets a cloned store, the default file name and a fresh shade cache.
	 */
	public OptionsSettings copy()
	{
		OptionChainSettings optionCopy = (OptionChainSettings)options.clone();
		return new OptionsSettings(optionCopy);
	}

	public void setProperty(String name, String value)
	{
		options.setPropertyValue(name, value);
	}

	public void setScrollButtonsLayout(ScrollButtonsLayout settings)
	{
		options.setScrollButtonsLayout(settings);

	}

	public synchronized void scaleColumnWidths(float ratio)
	{
		options.scaleColumnWidths(ratio);

	}

	public void setColumnWidth(Refreshable quote, SeriesKind series, OptionColumn ctype, int newWidth)
	{
		options.setColumnWidth(quote, series, ctype, newWidth);

	}

	public void setIntSetting(String name, int value)
	{
		setValue(name, value);

	}

	/**
	 * Order matters here. loadThemeColors writes the theme colors and saves them to the current
	 * file. The store is then reloaded from that file, and only after that is the shade cache
	 * rebuilt from the reloaded strike background.
	 */
	public void applyTheme(ModuleConfig config)
	{
		loadThemeColors(config);
		options.loadFrom(optionsFileName);
		colorCache.fillShades((Color)getValue("Strikes_Degardee_Background"));
	}

	/**
	 * Mirrors loadThemeColors in the other direction, except that the table grid color is only
	 * imported there.
	 */
	public void writeThemeTo(OptionsBasicTheme theme)
	{
		PropertyContainer pobj = options.getPropertyStore();
		theme.getSetting("Odd Background Color").setValue(pobj.getProperty("Odd_Background").getValue());
		theme.getSetting("Odd Foreground Color").setValue(pobj.getProperty("Odd_Text").getValue());
		theme.getSetting("Odd NC Positive Color").setValue(pobj.getProperty("Odd_NC_Positive").getValue());
		theme.getSetting("Odd NC Negative Color").setValue(pobj.getProperty("Odd_NC_Negative").getValue());

		theme.getSetting("Even Background Color").setValue(pobj.getProperty("Even_Background").getValue());
		theme.getSetting("Even Foreground Color").setValue(pobj.getProperty("Even_Text").getValue());
		theme.getSetting("Even NC Positive Color").setValue(pobj.getProperty("Even_NC_Positive").getValue());
		theme.getSetting("Even NC Negative Color").setValue(pobj.getProperty("Even_NC_Negative").getValue());

		theme.getSetting("Highlight Background").setValue(pobj.getProperty("Highlight_Background").getValue());
		theme.getSetting("Highlight Foreground").setValue(pobj.getProperty("Highlight_Text").getValue());

		theme.getSetting("Highligh last background").setValue(pobj.getProperty("Highlight_Last_Background").getValue());
		theme.getSetting("Highligh last text").setValue(pobj.getProperty("Highlight_Last_Text").getValue());
		theme.getSetting("Strikes Background Color").setValue(pobj.getProperty("Strikes_Degardee_Background").getValue());
		theme.getSetting("Strikes Foreground Color").setValue(pobj.getProperty("Strikes_Degardee_Text").getValue());
		theme.getSetting("Underlying Price Background").setValue(pobj.getProperty("Underlying Price Color").getValue());
	}

	/**
	 * The regular highlight pair and the last-highlight pair both take the theme's Highlight
	 * Background and Foreground. Each call ends by saving the store to optionsFileName.
	 */
	public void loadThemeColors(ModuleConfig config)
	{
		PropertyContainer pobj = options.getPropertyStore();
		pobj.getProperty("Odd_Background").setValue(config.getSetting("Odd Background Color").getValue());
		pobj.getProperty("Odd_Text").setValue(config.getSetting("Odd Foreground Color").getValue());

		pobj.getProperty("Odd_NC_Negative").setValue(config.getSetting("Odd NC Negative Color").getValue());
		pobj.getProperty("Odd_NC_Positive").setValue(config.getSetting("Odd NC Positive Color").getValue());

		pobj.getProperty("Even_Background").setValue(config.getSetting("Even Background Color").getValue());
		pobj.getProperty("Even_Text").setValue(config.getSetting("Even Foreground Color").getValue());

		pobj.getProperty("Even_NC_Negative").setValue(config.getSetting("Even NC Negative Color").getValue());
		pobj.getProperty("Even_NC_Positive").setValue(config.getSetting("Even NC Positive Color").getValue());

		pobj.getProperty("Highlight_Background").setValue(config.getSetting("Highlight Background").getValue());
		pobj.getProperty("Highlight_Text").setValue(config.getSetting("Highlight Foreground").getValue());

		pobj.getProperty("Highlight_Last_Background").setValue(config.getSetting("Highlight Background").getValue());
		pobj.getProperty("Highlight_Last_Text").setValue(config.getSetting("Highlight Foreground").getValue());

		pobj.getProperty("Strikes_Degardee_Background").setValue(config.getSetting("Strikes Background Color").getValue());
		pobj.getProperty("Strikes_Degardee_Text").setValue(config.getSetting("Strikes Foreground Color").getValue());
		pobj.getProperty("Table Grid Color").setValue(config.getSetting("Table grid color").getValue());
		pobj.getProperty("Underlying Price Color").setValue(config.getSetting("Underlying Price Background").getValue());
		options.saveToFile(optionsFileName);

	}

	public void release()
	{
		options.release();
	}

	public CellStyle2 createCellStyle(int row, int column, boolean selected, OptionsTableModel model)
	{

		CellStyle2 style = new CellStyle2();
		style.setFont(FontUtils.getEffectiveFont(options.getViewHelper()));
		OptionColumn type = model.getColumnType(column);
		// Columns left of the midpoint count as calls. With 13 columns, 13 / 2 = 6, so columns 0
		// to 5 are calls, 6 is the strike and 7 to 12 are puts.
		boolean isCall = column < (model.getColumnCount() / 2);
		boolean isEven = (row % 2 == 0);
		if (type == OptionColumn.STRIKE_COLUMN) {
			Color color = (Color)getValue("Strikes_Degardee_Background");
			// An ATM index of -1 means there is no at-the-money row, so the plain strike
			// background is used.
			if (model.getAtmIndex() != -1) {
				// delta is the distance from the ATM row and is positive above it. With ATM index
				// 10, row 7 gets 3 and row 12 gets -2; the cache maps delta to a shade.
				int delta = model.getAtmIndex() - row;
				Color background = null;

				// The ATM row uses the underlying-price color only when that option is enabled;
				// otherwise it takes the shade for delta 0.
				if (delta == 0 && options.isUnderlyingPriceColorEnabled()) {
					background = (Color)getValue("Underlying Price Color");
				}
				else {
					colorCache.fillShades(color);
					background = colorCache.colorAt(delta);
				}
				style.setBackground(background);
			}
			else {
				style.setBackground(color);
			}

			// The strike text color is adjusted to stay readable against whichever background was
			// chosen.
			style.setForeground(ensureContrast((Color)getValue("Strikes_Degardee_Text"), style.getBackground()));
			style.setAlignment(options.getAlignment("Alignment_For_Strikes"));
		}
		else {
			if (type == OptionColumn.NET_CHANGE_COLUMN) {
				Double value = model.getNetChange(row, (isCall ? OptionSide.Call : OptionSide.Put));
				Color positive = (Color)getValue(isEven ? "Even_NC_Positive" : "Odd_NC_Positive");
				Color negative = (Color)getValue(isEven ? "Even_NC_Negative" : "Odd_NC_Negative");

				// A null or zero net change leaves the foreground unset, so only positive and
				// negative values get their colors.
				if (value != null) {
					if (value.compareTo(0d) > 0) {
						style.setForeground(positive);
					}
					else if (value.compareTo(0d) < 0) {
						style.setForeground(negative);
					}
				}
			}
			else {
				style.setForeground((Color)getValue((isEven ? "Even_Text" : "Odd_Text")));
			}

			style.setBackground((Color)getValue(isEven ? "Even_Background" : "Odd_Background"));
			style.setAlignment(options.getAlignment("Alignment_For_Prices"));
		}
		return style;
	}

	public LevelColors getColorCache()
	{
		return colorCache;
	}

	/**
	 * A NullPointerException during the lookup, such as from unboxing a null value, yields the
	 * default of true; the two methods below follow the same rule.
	 */
	public boolean isHighlightEnabled()
	{
		try {
			return (Boolean)options.getPropertyStore().getProperty("Enable_Highlight").getValue();
		}
		catch (NullPointerException e) {
			return true;
		}
	}

	public boolean isMirrorColumns()
	{
		try {
			return Boolean.valueOf(options.getBoolean("Mirror Columns Calls and Puts"));
		}
		catch (NullPointerException e) {
			return true;
		}
	}

	public boolean isShowVolumeAndOpenInterest()
	{
		try {
			return Boolean.valueOf(options.getBoolean("Show Volume and Open Interest Columns"));
		}
		catch (NullPointerException e) {
			return true;
		}
	}

	/**
	 * When ColorUtil judges the two colors too similar, returns the color that ColorUtil.adjust
	 * derives from them; otherwise returns the foreground unchanged.
	 */
	private static final Color ensureContrast(final Color foreground, final Color background)
	{
		if (ColorUtil.isTooSimilar(foreground, background)) {
			return ColorUtil.adjust(background, foreground, false);
		}
		return foreground;
	}

	public XmlNode getProperties()
	{
		return options.toXmlElement();
	}

	public void loadFromXml(XmlNode card)
	{
		options.load(card.getChild("Tables_Properties"));
	}

	public OptionChainSettings getOptionsStore()
	{
		return options;
	}

	/**
	 * Delegates to copy() instead of Object.clone, so the result has the same fresh-cache and
	 * default-file-name state as any copy.
	 */
	@Override
	public Object clone()
	{

		return copy();
	}
} // OptionsSettings

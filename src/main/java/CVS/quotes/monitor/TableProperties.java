/*
 * Holds the settings of a quote table view. The constructor registers default-valued properties
 * into a PropertyGroup, picking colors, alignments and starting columns by
 * ProductConfig.isQtBased, then subscribes itself to every property of the resulting container.
 * Typed getters and setters reach that container by name, and the getters fall back to fixed
 * values when a property cannot be read. Six column vectors (visible and invisible, for display,
 * print and XLS) are filled by load from XML and written by save with version V4, and older
 * versions are patched during load. Quote, title and common font sizes move together, and a size
 * matching the current maximum can rescale column widths.
 */
package CVS.quotes.monitor;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.font.FontSettings;
import CVS.ComponentsV2.font.FontUtils;
import CVS.FeatureGate;
import CVS.Provisioning;
import CVS.ProductConfig;
import CVS.orderentry.settings.OrderEntrySettings;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.properties.StringConstraints;
import CVS.quantity.spread.SpreadLeggerSettings;
import CVS.test.InstanceMonitor;
import CVS.theme.HighlightColors;
import CVS.theme.ThemeRules;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Defines all user-customizable settings for the Quotes Monitor module.
 * This class owns the property container, font settings, color schemes,
 * column configurations (for display, print and XLS), and order entry settings.
 * <p>
 * Provides XML serialization/deserialization, version migration (V0 through V4),
 * and coordinated font-size adjustment across quote, title, and cell font styles.
 */
public class TableProperties implements PropertyListener, Cloneable {
    // ======== Column configuration ========
    private Vector visibleColumns;
    /**
     * Each visible list pairs with an invisible list for the same output. Entries are CellData
     * whose index holds the column width: setColumnWidth writes it there, save writes it as the
     * Width attribute and scaleFonts multiplies it.
     */
    private Vector invisibleColumns;
    private Vector visiblePrintColumns;
    private Vector invisiblePrintColumns;
    private Vector visibleXlsColumns;
    private Vector invisibleXlsColumns;

    // ======== Font sizing ========
    private Vector fontSizeItems;
    /**
     * Zero means no common size has been recorded. getMaxFontSize then falls back to
     * getCommonFontSize, and setOverrideFontSize never scales columns while this holds zero or
     * less. Only increaseFontSizes and decreaseFontSizes assign it, and neither writes the
     * Font_Size_Override property, so the two can hold different values.
     */
    private int overrideFontSize = 0;  // stored common-override font size

    // ======== Property store ========
    private PropertyContainer properties;
    /**
     * Feeds the defaults in through its change-listener visitor, and its model becomes properties
     * once the constructor has registered them all. clear releases it.
     */
    private PropertyGroup propertyStore;
    /**
     * Its keys double as the allowed options of the three line-alignment properties, and
     * getAlignment maps a stored label back through it. For example, "Right" gives 4.
     */
    private final Hashtable alignments;  // alignment name -> SwingConstants value

    // ======== Extended settings ========
    private SpreadLeggerSettings orderEntry = new SpreadLeggerSettings();
    private OrderEntrySettings orderEntrySettings = new OrderEntrySettings();
    /**
     * Built over the same property store before any property is registered. load hands it the
     * container node as the very last step, after the columns are rebuilt.
     */
    private final EmailProperties settingsListener;

    // ======== Cached FontSettings views ========
    private FontGroupSettings quoteSizes;
    /**
     * Each FontGroupSettings view is created on first request with this object and a FontStyleKey,
     * then reused on every later call.
     */
    private FontGroupSettings titleSizes;
    private FontGroupSettings overrideSizes;

    // ======== Constructor ========

    public TableProperties() {
        // Every default below is registered by passing a factory-made property to this group's
        // visitor, so only properties visited here exist in the container afterwards.
        propertyStore = new PropertyGroup();
        PropertyVisitor visitor = propertyStore.getChangeListener();
        PropertyFactory factory = PropertyFactory.getInstance();

        // Receives the store while it is still empty, before any default is visited in.
        settingsListener = new EmailProperties(propertyStore);
        fontSizeItems = new Vector();

        // Options offered by the "Double click a contract" property. Edit is always present, while
        // Chart and Options are added only when Provisioning reports the matching limit or feature
        // at construction time.
        Vector tabs = new Vector();
        tabs.addElement("Edit");
        if (Provisioning.getInstance().hasLimit(0))
            tabs.addElement("Chart");
        if (Provisioning.getInstance().hasLimit(8) || Provisioning.getInstance().hasFeature(1152921504606847232L))
            tabs.addElement("Options");

        // Both branches register the same property names with different defaults. The Qt-based
        // branch centers all three line kinds and starts from the option and spread column sets,
        // while the other branch left-aligns them and starts from the trade and best column sets.
        if (ProductConfig.isQtBased()) {
            visitor.visit(factory.colorProperty("Even_Background", Color.WHITE));
            visitor.visit(factory.colorProperty("Even_Text", Color.BLACK));
            visitor.visit(factory.colorProperty("Even_NC_Negative", Color.RED));
            visitor.visit(factory.colorProperty("Even_NC_Positive", new Color(0x3366FF)));
            visitor.visit(factory.colorProperty("evenLastToHighColor", Color.RED));
            visitor.visit(factory.colorProperty("evenLowToLastColor", new Color(0x3333FF)));
            visitor.visit(factory.colorProperty("evenopenColor", Color.BLACK));
            visitor.visit(factory.colorProperty("Odd_Background", Color.WHITE));
            visitor.visit(factory.colorProperty("Odd_Text", Color.BLACK));
            visitor.visit(factory.colorProperty("Odd_NC_Negative", Color.RED));
            visitor.visit(factory.colorProperty("Odd_NC_Positive", new Color(0x3333FF)));
            visitor.visit(factory.colorProperty("oddLastToHighColor", Color.RED));
            visitor.visit(factory.colorProperty("oddLowToLastColor", new Color(0x3333FF)));
            visitor.visit(factory.colorProperty("oddopenColor", Color.BLACK));

            visitor.visit(factory.boolProperty("Highlight in Sync with NC", Boolean.FALSE.booleanValue()));
            visitor.visit(factory.boolProperty("Enable_Highlight", Boolean.TRUE.booleanValue()));
            visitor.visit(factory.colorProperty("Highlight_Background", Color.WHITE));
            visitor.visit(factory.colorProperty("Highlight_Text", Color.BLACK));
            visitor.visit(factory.boolProperty("Highlight Last in Sync with NC", Boolean.FALSE.booleanValue()));
            visitor.visit(factory.boolProperty("Enable_Highlight_Last", Boolean.TRUE.booleanValue()));
            visitor.visit(factory.colorProperty("Highlight_Last_Background", Color.BLUE));
            visitor.visit(factory.colorProperty("loadingQuoteColor", Color.BLUE));
            visitor.visit(factory.colorProperty("unknownQuoteColor", Color.RED));
            visitor.visit(factory.colorProperty("Highlight_Last_Text", new Color(0xFFFF33)));
            visitor.visit(factory.colorProperty("Title_Background", Color.BLACK));
            visitor.visit(factory.colorProperty("Title_Text", Color.YELLOW));
            // Here the grid color is derived from white alone, whereas the other branch derives it
            // against both row backgrounds.
            visitor.visit(factory.colorProperty("table grid color", ThemeColors.computeGridColor(Color.WHITE)));

            // Int properties take a default followed by bounds. Row Insets starts at 0 within
            // 0..15, and getRowInsetsSize doubles the stored value.
            visitor.visit(factory.intProperty("Row Insets", 0, 0, 15));

            // alignments is final, so each branch must assign it exactly once, which is why the
            // table is built in both.
            alignments = new Hashtable();
            alignments.put("Left", 2);
            alignments.put("Center", 0);
            alignments.put("Right", 4);

            // An Enumeration can be walked only once, so every alignment property gets its own
            // alignments.keys() rather than sharing this one.
            Enumeration enumeration = alignments.keys();
            visitor.visit(factory.stringProperty("Quote_Lines_Alignment", "Center", enumeration));
            visitor.visit(factory.stringProperty("Titled_Lines_Alignment", "Center", alignments.keys()));
            visitor.visit(factory.stringProperty("Text_Lines_Alignment", "Center", alignments.keys()));
            visitor.visit(factory.intProperty("Tick_Length", 10, 1, 100));
            visitor.visit(factory.boolProperty("Tick_Direction", true));
            visitor.visit(factory.boolProperty("Bold_Quote", true));
            visitor.visit(factory.boolProperty("Bold_Title", true));
            visitor.visit(factory.boolProperty("NC_Color_For_Last", false));
            visitor.visit(factory.boolProperty("PREV_Color_For_Last", false));
            visitor.visit(factory.boolProperty("As Value Change", false));

            visiblePrintColumns = QuoteColumns.getOptionColumns();
            invisiblePrintColumns = QuoteColumns.getSpreadColumns();
            visibleColumns = QuoteColumns.getOptionColumns();
            invisibleColumns = QuoteColumns.getSpreadColumns();

            visitor.visit(factory.boolProperty("Print_Filter", true));
            visitor.visit(factory.boolProperty("Print_Page_Nr", false));
            visitor.visit(factory.boolProperty("Print_Dialog", true));

            visitor.visit(factory.boolProperty("Show_Trading_Size", true));

            // Trading_Size_Rendering offers exactly two options and defaults to SEPARATOR.
            // getTradingSizeRendering turns the stored string back into a TokenKind by comparing
            // it with each option's getValue.
            StringConstraints constraints = new StringConstraints();
            constraints.options = new Vector(2);
            constraints.options.add(TokenKind.PARENTHESIS.getValue());
            constraints.options.add(TokenKind.SEPARATOR.getValue());
            visitor.visit(factory.radioProperty("Trading_Size_Rendering", TokenKind.SEPARATOR.getValue(), constraints));

            // The default is read from ThemeRules once, at construction. Later theme changes do
            // not alter an existing property.
            visitor.visit(factory.boolProperty("Show_Implied_Size_Marker", ThemeRules.isHighAltMode()));
            visitor.visit(factory.boolProperty("Disable_rows_drag_and_drop", false));
            visitor.visit(factory.boolProperty("Show Calendar Date For Timestamp", false));
            visitor.visit(factory.boolProperty("Show Trading Date For Timestamp", false));
            visitor.visit(factory.stringProperty("Double click a contract", "Edit", tabs.elements()));
            visitor.visit(factory.boolProperty("prop_display_strategies_type", false));
            visitor.visit(factory.boolProperty("Enable Bid Ask Estimations", false));
            visitor.visit(factory.colorProperty("Estimations Foreground Color", new Color(0x1E3C73)));
        } else {
            visitor.visit(factory.colorProperty("Even_Background", new Color(0xF2F2F2)));
            visitor.visit(factory.colorProperty("Even_Text", Color.BLACK));
            visitor.visit(factory.colorProperty("Even_NC_Negative", Color.RED));
            visitor.visit(factory.colorProperty("Even_NC_Positive", new Color(0x00A500)));
            visitor.visit(factory.colorProperty("evenLastToHighColor", Color.RED));
            visitor.visit(factory.colorProperty("evenLowToLastColor", new Color(0x00CC00)));
            visitor.visit(factory.colorProperty("evenopenColor", Color.BLACK));
            visitor.visit(factory.colorProperty("Odd_Background", Color.WHITE));
            visitor.visit(factory.colorProperty("Odd_Text", Color.BLACK));
            visitor.visit(factory.colorProperty("Odd_NC_Negative", Color.RED));
            visitor.visit(factory.colorProperty("Odd_NC_Positive", new Color(0x00A500)));
            visitor.visit(factory.colorProperty("oddLastToHighColor", Color.RED));
            visitor.visit(factory.colorProperty("oddLowToLastColor", new Color(0x00CC00)));
            visitor.visit(factory.colorProperty("oddopenColor", Color.BLACK));

            visitor.visit(factory.boolProperty("Highlight in Sync with NC", Boolean.FALSE.booleanValue()));
            visitor.visit(factory.boolProperty("Enable_Highlight", Boolean.TRUE.booleanValue()));
            visitor.visit(factory.colorProperty("Highlight_Background", new Color(0xFFFF99)));
            visitor.visit(factory.colorProperty("Highlight_Text", Color.BLACK));
            visitor.visit(factory.boolProperty("Highlight Last in Sync with NC", Boolean.FALSE.booleanValue()));
            visitor.visit(factory.boolProperty("Enable_Highlight_Last", Boolean.TRUE.booleanValue()));
            visitor.visit(factory.colorProperty("Highlight_Last_Background", new Color(0xFFFF99)));
            visitor.visit(factory.colorProperty("Highlight_Last_Text", Color.BLACK));
            visitor.visit(factory.colorProperty("loadingQuoteColor", Color.BLACK));
            visitor.visit(factory.colorProperty("unknownQuoteColor", Color.BLACK));
            visitor.visit(factory.colorProperty("Title_Background", new Color(0x767676)));
            visitor.visit(factory.colorProperty("Title_Text", Color.BLACK));
            // The grid color is computed against the odd (white) and even (0xF2F2F2) backgrounds.
            // patchSettings repeats the same computation with the loaded row colors for settings
            // older than V2.
            visitor.visit(factory.colorProperty("table grid color", ThemeColors.computeGridColorAgainst(Color.WHITE, new Color(0xF2F2F2))));

            visitor.visit(factory.intProperty("Row Insets", 0, 0, 15));

            alignments = new Hashtable();
            alignments.put("Left", 2);
            alignments.put("Center", 0);
            alignments.put("Right", 4);

            Enumeration enumeration = alignments.keys();
            visitor.visit(factory.stringProperty("Quote_Lines_Alignment", "Left", enumeration));
            visitor.visit(factory.stringProperty("Titled_Lines_Alignment", "Left", alignments.keys()));
            visitor.visit(factory.stringProperty("Text_Lines_Alignment", "Left", alignments.keys()));
            visitor.visit(factory.intProperty("Tick_Length", 10, 1, 100));
            visitor.visit(factory.boolProperty("Tick_Direction", true));
            visitor.visit(factory.boolProperty("Bold_Quote", true));
            visitor.visit(factory.boolProperty("Bold_Title", true));
            visitor.visit(factory.boolProperty("NC_Color_For_Last", false));
            visitor.visit(factory.boolProperty("PREV_Color_For_Last", false));
            visitor.visit(factory.boolProperty("As Value Change", false));

            visibleColumns = QuoteColumns.getTradeColumns();
            invisibleColumns = QuoteColumns.getBestColumns();
            visiblePrintColumns = QuoteColumns.getTradeColumns();
            invisiblePrintColumns = QuoteColumns.getBestColumns();

            visitor.visit(factory.boolProperty("Print_Filter", true));
            visitor.visit(factory.boolProperty("Print_Page_Nr", false));
            visitor.visit(factory.boolProperty("Print_Dialog", true));

            visitor.visit(factory.boolProperty("Show_Trading_Size", true));

            StringConstraints constraints = new StringConstraints();
            constraints.options = new Vector(2);
            constraints.options.add(TokenKind.PARENTHESIS.getValue());
            constraints.options.add(TokenKind.SEPARATOR.getValue());
            visitor.visit(factory.radioProperty("Trading_Size_Rendering", TokenKind.SEPARATOR.getValue(), constraints));

            visitor.visit(factory.boolProperty("Show_Implied_Size_Marker", ThemeRules.isHighAltMode()));
            visitor.visit(factory.boolProperty("Disable_rows_drag_and_drop", false));
            visitor.visit(factory.boolProperty("Show Calendar Date For Timestamp", false));
            visitor.visit(factory.boolProperty("Show Trading Date For Timestamp", false));
            visitor.visit(factory.stringProperty("Double click a contract", "Edit", tabs.elements()));
            visitor.visit(factory.boolProperty("prop_display_strategies_type", false));

            visitor.visit(factory.boolProperty("Enable Bid Ask Estimations", false));
            visitor.visit(factory.colorProperty("Estimations Foreground Color", new Color(0x1E3C73)));
        }

        // Common column defaults
        visibleXlsColumns = QuoteColumns.getSummaryColumns();
        // Both branches share the XLS defaults. On load, this pair is reconciled with
        // mergeRequiredColumns, while the display and print pairs use mergeAllColumns.
        invisibleXlsColumns = QuoteColumns.getShortColumns();

        visitor.visit(factory.boolProperty("Override_Font_Size_Quote", true));
        visitor.visit(factory.boolProperty("Override_Font_Size_Title", true));
        // Font sizes range over 9..36, the same bounds hard-coded in the increment, decrement and
        // shift helpers and in increaseFontSizes and decreaseFontSizes.
        visitor.visit(factory.intProperty("Font_Size_Quote", FontFactory.getInstance().resolveDefaultSize(), 9, 36));
        visitor.visit(factory.intProperty("Font_Size_Title", FontFactory.getInstance().resolveDefaultSize(), 9, 36));
        visitor.visit(factory.boolProperty("Override_Font_Family_Quote", false));
        visitor.visit(factory.boolProperty("OVerride_Font_Family_Title", false));
        visitor.visit(factory.stringProperty("Font_Family_Quote", FontFactory.defaultFamily.toString(), FontFactory.getFamilyNameEnumeration()));
        visitor.visit(factory.stringProperty("Font_Family_Title", FontFactory.defaultFamily.toString(), FontFactory.getFamilyNameEnumeration()));
        visitor.visit(factory.boolProperty("Use Frame Font for Status Bar", Boolean.TRUE.booleanValue()));

        // Both override switches start false, yet isOverrideColorsEnabled and
        // isOverrideFontEnabled return true when the property cannot be read.
        visitor.visit(factory.boolProperty("Override_Colors_Enabled", false));
        visitor.visit(factory.boolProperty("Override_Font_Enabled", false));
        visitor.visit(factory.colorProperty("Override_Background", Color.BLACK));
        visitor.visit(factory.colorProperty("Override_Foreground", Color.WHITE));
        visitor.visit(factory.boolProperty("Ov_Font_Size_Override", true));
        // Font_Size_Override is the value that setOverrideFontSize writes and getOverrideFontSize
        // reads. It is distinct from the overrideFontSize field.
        visitor.visit(factory.intProperty("Font_Size_Override", FontFactory.getInstance().resolveDefaultSize(), 9, 36));
        visitor.visit(factory.boolProperty("Font_Style_Override", false));
        visitor.visit(factory.boolProperty("Ov_Font_Family_Override", false));
        visitor.visit(factory.stringProperty("Font_Family_Override", FontFactory.defaultFamily.toString(), FontFactory.getFamilyNameEnumeration()));
        visitor.visit(factory.intProperty("Font_Size_Print", FontFactory.getInstance().resolveDefaultSize(), 9, 36));

        visitor.visit(factory.boolProperty("Show tooltips", true));
        visitor.visit(factory.boolProperty("autoBuySellShowPreview", false));
        visitor.visit(factory.boolProperty("autoBuySellRememberLastQuantitiesAsDefault", true));
        visitor.visit(factory.boolProperty("Highlight_Quoted_Instrument", ThemeRules.isPreviewMode()));
        visitor.visit(factory.boolProperty("confirmRowRemoval", true));
        visitor.visit(factory.boolProperty("Override_Selected_Colors", false));
        visitor.visit(factory.colorProperty("Override_Background_Selected_Color", new Color(0xE4F1FD)));
        visitor.visit(factory.colorProperty("Override_Foreground_Selected_Color", Color.BLACK));

        // The bid defaults copy the highlight flag and both colors from ThemeRules.alertColors at
        // construction time. The ask defaults below are read the same way.
        HighlightColors bidColors = ThemeRules.alertColors();
        visitor.visit(factory.boolProperty("Override_Bid_Colors", bidColors.isHighlighted()));
        visitor.visit(factory.colorProperty("Override_Background_Bid_Color", bidColors.background()));
        visitor.visit(factory.colorProperty("Override_Foreground_Bid_Color", bidColors.foreground()));

        HighlightColors askColors = ThemeRules.alertColors();
        visitor.visit(factory.boolProperty("Override_Ask_Colors", askColors.isHighlighted()));
        visitor.visit(factory.colorProperty("Override_Background_Ask_Color", askColors.background()));
        visitor.visit(factory.colorProperty("Override_Foreground_Ask_Color", askColors.foreground()));

        visitor.visit(factory.boolProperty("Override_Bid_Ask_At_Order_Price", false));
        visitor.visit(factory.colorProperty("Override_Background_Bid_Ask_At_Order_Price", Color.YELLOW));
        visitor.visit(factory.colorProperty("Override_Foreground_Bid_Ask_At_Order_Price", Color.BLACK));

        // getSeparatorAllocatedCharacters returns 4 when this property is absent, matching its
        // default within 1..9.
        visitor.visit(factory.intProperty("Trading_Size_Separator_Allocated_Characters", 4, 1, 9));

        // properties is assigned only after every default is registered. Until then, the getters
        // that dereference it directly would throw.
        properties = propertyStore.getModel();

        // Every registered property, from whichever branch ran plus the common section, gets this
        // object as a change listener.
        Enumeration propertyNames = properties.propertyNames();
        while (propertyNames.hasMoreElements()) {
            String name = ((String) propertyNames.nextElement()).toString();
            Property property = properties.getProperty(name);
            property.addChangeListener(this);
        }

        // Paired with the release notice in finalize, so InstanceMonitor sees one creation and one
        // release for each finalized instance.
        InstanceMonitor.getInstance().onInstanceCreated(getClass());
    }

    /**
     * Runs only if the garbage collector finalizes this object, which the JVM may delay
     * indefinitely. The release notice is sent after super.finalize().
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        InstanceMonitor.getInstance().onInstanceReleased(getClass());
    }

    // clear monitor tables and release the owned settings
    public void clear() {
        // Afterwards fontSizeItems is null. The size helpers that test for null return early.
        // Because alignments is empty, getAlignment reports an error and returns 0.
        visibleColumns.clear();
        invisibleColumns.clear();
        visiblePrintColumns.clear();
        invisiblePrintColumns.clear();
        visibleXlsColumns.clear();
        invisibleXlsColumns.clear();
        alignments.clear();
        fontSizeItems.clear();
        fontSizeItems = null;
        orderEntrySettings.release();
        orderEntry.release();
        settingsListener.release();
        propertyStore.release();
    }

    // ======== Property access ========

    public PropertyContainer getProperties() {
        // Returns the very container this object reads and writes, so changes made through it are
        // seen by every getter.
        return this.properties;
    }

    // ======== Cloning and synchronization ========

    @Override
    public Object clone() {
        // Uses the constructor instead of Object.clone, so the copy gets fresh defaults and
        // listener subscriptions first. fontSizeItems and overrideFontSize are not copied: the
        // copy keeps an empty list and 0.
        TableProperties copy = new TableProperties();
        copy.copyFrom(this);
        return copy;
    }

    public void copyFrom(TableProperties source) {
        // Property values and both order-entry objects are copied in place. Each column list is
        // passed through QuoteColumns.cloneColumns and then a package setter, which replaces this
        // object's vector reference.
        this.properties.copyFrom(source.properties);
        this.orderEntry.copyFrom(source.getOrderEntry());
        this.orderEntrySettings.copySettingsFrom(source.getOrderEntrySettings());

        setVisibleColumns(QuoteColumns.cloneColumns(source.visibleColumns));
        setInvisibleColumns(QuoteColumns.cloneColumns(source.invisibleColumns));
        setVisiblePrintColumns(QuoteColumns.cloneColumns(source.visiblePrintColumns));
        setInvisiblePrintColumns(QuoteColumns.cloneColumns(source.invisiblePrintColumns));
        setVisibleXlsColumns(QuoteColumns.cloneColumns(source.visibleXlsColumns));
        setInvisibleXlsColumns(QuoteColumns.cloneColumns(source.invisibleXlsColumns));
    }

    // ======== Color getters ========

    public Color getColor(String name) {
        // Returns null for a null name, or when the lookup raises NullPointerException (which is
        // reported). Any other failure, such as a non-Color value, is not caught here.
        if (name != null) {
            try {
                Property property = properties.getProperty(name);
                return (Color) property.getValue();
            } catch (NullPointerException ex) {
                ErrorReporter.report(ex, getClass(), "Can't return color for: " + name);
                return null;
            }
        }
        return null;
    }

    /**
     * Catches any Throwable, including a value that is not a String, and reports it before
     * returning null.
     */
    public String getString(String name) {
        if (name != null) {
            try {
                Property property = properties.getProperty(name);
                return (String) property.getValue();
            } catch (Throwable ex) {
                ErrorReporter.report(ex, getClass(), "Could not return string for: " + name);
            }
        }
        return null;
    }

    /**
     * Both keys must be non-null. An empty key means no change. When the two colors are equal,
     * only the second key is rewritten, with ColorUtil.findContrastColor applied to the pair, so
     * the first color stays as it was.
     */
    public void adjustColorIfSame(String colorKey1, String colorKey2) {
        if (colorKey1.isEmpty() || colorKey2.isEmpty()) {
            return;
        }
        Color color1 = this.getColor(colorKey1);
        Color color2 = this.getColor(colorKey2);
        if (color1.equals(color2)) {
            Color adjusted = ColorUtil.findContrastColor(color1, color2, false);
            properties.getProperty(colorKey2).setValue(adjusted);
        }
    }

    /**
     * Missing property, null value or non-Boolean value all yield false, without any report.
     */
    public boolean getBooleanProperty(String name) {
        try {
            Property property = properties.getProperty(name);
            return ((Boolean) property.getValue()).booleanValue();
        } catch (Throwable ex) {
            return false;
        }
    }

    // ======== Boolean feature flags ========

    public boolean isNcColorForLast() {
        // The is* getters in this group catch only NullPointerException. On that path,
        // Enable_Highlight, Enable_Highlight_Last, Override_Colors_Enabled, Override_Font_Enabled,
        // Print_Filter and Print_Dialog give true, and the others give false.
        try {
            Property property = properties.getProperty("NC_Color_For_Last");
            return ((Boolean) property.getValue()).booleanValue();
        } catch (NullPointerException ex) {
            return false;
        }
    }

    public boolean isPrevColorForLast() {
        try {
            Property property = properties.getProperty("PREV_Color_For_Last");
            return ((Boolean) property.getValue()).booleanValue();
        } catch (NullPointerException ex) {
            return false;
        }
    }

    public boolean isHighlightInSyncWithNc() {
        try {
            Property property = properties.getProperty("Highlight in Sync with NC");
            return ((Boolean) property.getValue()).booleanValue();
        } catch (NullPointerException ex) {
            return false;
        }
    }

    public boolean isEnableHighlight() {
        try {
            Property property = properties.getProperty("Enable_Highlight");
            return ((Boolean) property.getValue()).booleanValue();
        } catch (NullPointerException ex) {
            return true;
        }
    }

    public boolean isHighlightLastInSync() {
        try {
            Property property = properties.getProperty("Highlight Last in Sync with NC");
            return ((Boolean) property.getValue()).booleanValue();
        } catch (NullPointerException ex) {
            return false;
        }
    }

    public boolean isEnableHighlightLast() {
        try {
            Property property = properties.getProperty("Enable_Highlight_Last");
            return ((Boolean) property.getValue()).booleanValue();
        } catch (NullPointerException ex) {
            return true;
        }
    }

    public boolean isOverrideColorsEnabled() {
        try {
            Property property = properties.getProperty("Override_Colors_Enabled");
            return ((Boolean) property.getValue()).booleanValue();
        } catch (NullPointerException ex) {
            return true;
        }
    }

    public boolean isOverrideFontEnabled() {
        try {
            Property property = properties.getProperty("Override_Font_Enabled");
            return ((Boolean) property.getValue()).booleanValue();
        } catch (NullPointerException ex) {
            return true;
        }
    }

    /**
     * Unlike its neighbors, catches any Throwable and reports it before returning false.
     */
    public boolean isTradingSizeVisible() {
        try {
            Property property = properties.getProperty("Show_Trading_Size");
            return ((Boolean) property.getValue()).booleanValue();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "TableProperties - isTradingSizeVisible()");
            return false;
        }
    }

    /**
     * A missing property or null value gives UNDETERMINED. Otherwise the value's string is matched
     * against each option. For example, a value equal to SEPARATOR.getValue() returns SEPARATOR,
     * and any unmatched string returns UNDETERMINED.
     */
    public TokenKind getTradingSizeRendering() {
        Property property = properties.getProperty("Trading_Size_Rendering");
        if (property == null) {
            return TokenKind.UNDETERMINED;
        }
        Object value = property.getValue();
        if (value == null) {
            return TokenKind.UNDETERMINED;
        }
        String tradingSize = value.toString();
        if (TokenKind.PARENTHESIS.getValue().equals(tradingSize)) {
            return TokenKind.PARENTHESIS;
        }
        if (TokenKind.SEPARATOR.getValue().equals(tradingSize)) {
            return TokenKind.SEPARATOR;
        }
        return TokenKind.UNDETERMINED;
    }

    public boolean isDisableRowsDragAndDrop() {
        try {
            Property property = properties.getProperty("Disable_rows_drag_and_drop");
            return ((Boolean) property.getValue()).booleanValue();
        } catch (NullPointerException ex) {
            return false;
        }
    }

    public boolean isEnableBidAskEstimations() {
        try {
            Property property = properties.getProperty("Enable Bid Ask Estimations");
            return ((Boolean) property.getValue()).booleanValue();
        } catch (NullPointerException ex) {
            return false;
        }
    }

    /**
     * These null-checking getters return false when the container, property or value is null, and
     * otherwise auto-unbox the value cast to Boolean.
     */
    public boolean isHighlightQuotedInstrument() {
        if (properties != null) {
            Property property = properties.getProperty("Highlight_Quoted_Instrument");
            if (property == null || property.getValue() == null) {
                return false;
            }
            return (Boolean) property.getValue();
        }
        return false;
    }

    public boolean isOverrideSelectedColors() {
        if (properties != null) {
            Property property = properties.getProperty("Override_Selected_Colors");
            if (property == null || property.getValue() == null) {
                return false;
            }
            return (Boolean) property.getValue();
        }
        return false;
    }

    public boolean isOverrideBidColors() {
        if (properties != null) {
            Property property = properties.getProperty("Override_Bid_Colors");
            if (property == null || property.getValue() == null) {
                return false;
            }
            return (Boolean) property.getValue();
        }
        return false;
    }

    public boolean isOverrideAskColors() {
        if (properties != null) {
            Property property = properties.getProperty("Override_Ask_Colors");
            if (property == null || property.getValue() == null) {
                return false;
            }
            return (Boolean) property.getValue();
        }
        return false;
    }

    public boolean isOverrideBidAskAtOrderPrice() {
        if (properties != null) {
            Property property = properties.getProperty("Override_Bid_Ask_At_Order_Price");
            if (property == null || property.getValue() == null) {
                return false;
            }
            return (Boolean) property.getValue();
        }
        return false;
    }

    public boolean isShowCalendarDate() {
        try {
            Property property = properties.getProperty("Show Calendar Date For Timestamp");
            return ((Boolean) property.getValue()).booleanValue();
        } catch (NullPointerException ex) {
            return false;
        }
    }

    public boolean isUseFrameFontForStatusBar() {
        try {
            Property property = properties.getProperty("Use Frame Font for Status Bar");
            return ((Boolean) property.getValue()).booleanValue();
        } catch (NullPointerException ex) {
            return false;
        }
    }

    /**
     * The boolean setters store a Boolean object and silently do nothing when the property lookup
     * raises NullPointerException.
     */
    public void setUseFrameFontForStatusBar(boolean value) {
        try {
            Property property = properties.getProperty("Use Frame Font for Status Bar");
            property.setValue(Boolean.valueOf(value));
        } catch (NullPointerException ex) {
            // Ignore
        }
    }

    public void setShowCalendarDate(boolean value) {
        try {
            Property property = properties.getProperty("Show Calendar Date For Timestamp");
            property.setValue(Boolean.valueOf(value));
        } catch (NullPointerException ex) {
            // Ignore
        }
    }

    public boolean isShowTradingDate() {
        try {
            Property property = properties.getProperty("Show Trading Date For Timestamp");
            return ((Boolean) property.getValue()).booleanValue();
        } catch (NullPointerException ex) {
            return false;
        }
    }

    public void setShowTradingDate(boolean value) {
        try {
            Property property = properties.getProperty("Show Trading Date For Timestamp");
            property.setValue(Boolean.valueOf(value));
        } catch (NullPointerException ex) {
            // Ignore
        }
    }

    // ======== Column list getters/setters ========

    public Vector getVisibleColumns() {
        // The column getters hand out the live vectors. Edits by callers change what save writes
        // and what scaleFonts rescales.
        return visibleColumns;
    }

    /**
     * The package-private setters pass the supplied vector to removeDuplicateColumns, then keep
     * that same vector rather than a copy.
     */
    void setVisibleColumns(Vector v) {
        QuoteColumns.removeDuplicateColumns(v);
        this.visibleColumns = v;
    }

    public Vector getVisiblePrintColumns() {
        return visiblePrintColumns;
    }

    void setVisiblePrintColumns(Vector v) {
        QuoteColumns.removeDuplicateColumns(v);
        this.visiblePrintColumns = v;
    }

    public Vector getVisibleXlsColumns() {
        return visibleXlsColumns;
    }

    void setVisibleXlsColumns(Vector v) {
        QuoteColumns.removeDuplicateColumns(v);
        visibleXlsColumns = v;
    }

    /**
     * Searches only the visible display columns, compares fields by identity and updates just the
     * first match. An absent field changes nothing.
     */
    public void setColumnWidth(QuoteField field, int width) {
        for (int i = 0; i < visibleColumns.size(); i++) {
            CellData data = (CellData) visibleColumns.elementAt(i);
            if (data.getValue() == field) {
                data.setIndex(width);
                break;
            }
        }
    }

    /**
     * A factor of 0 is ignored. Every display width, visible and invisible, is multiplied and
     * rounded; for example, 60 × 14/12 gives 70. Print and XLS widths are left unchanged.
     */
    public synchronized void scaleFonts(float factor) {
        if (factor == 0.0) {
            return;
        }

        for (int i = 0; i < visibleColumns.size(); i++) {
            CellData data = (CellData) visibleColumns.elementAt(i);
            data.setIndex(Math.round(factor * data.getIndex()));
        }

        for (int i = 0; i < invisibleColumns.size(); i++) {
            CellData data = (CellData) invisibleColumns.elementAt(i);
            data.setIndex(Math.round(factor * data.getIndex()));
        }
    }

    public Vector getInvisibleColumns() {
        return invisibleColumns;
    }

    void setInvisibleColumns(Vector v) {
        QuoteColumns.removeDuplicateColumns(v);
        invisibleColumns = v;
    }

    public Vector getInvisiblePrintColumns() {
        return invisiblePrintColumns;
    }

    void setInvisiblePrintColumns(Vector v) {
        QuoteColumns.removeDuplicateColumns(v);
        invisiblePrintColumns = v;
    }

    public Vector getInvisibleXlsColumns() {
        return invisibleXlsColumns;
    }

    void setInvisibleXlsColumns(Vector v) {
        QuoteColumns.removeDuplicateColumns(v);
        this.invisibleXlsColumns = v;
    }

    /**
     * Reads the stored label and maps it through alignments. For example, "Center" gives 0. A null
     * name returns 0 silently, while a missing property or a label with no mapping is reported
     * before returning 0.
     */
    public int getAlignment(String name) {
        if (name != null) {
            try {
                Property property = properties.getProperty(name);
                return ((Integer) alignments.get(property.getValue())).intValue();
            } catch (Throwable ex) {
                ErrorReporter.report(ex, getClass(), "TableProperties - getAlignment() - " + name);
                return 0;
            }
        }
        return 0;
    }

    /**
     * A null key or a property lookup that raises NullPointerException is ignored. The value is
     * handed to setValue as given.
     */
    public void setStringValue(String key, String value) {
        if (key != null) {
            try {
                Property property = properties.getProperty(key);
                property.setValue(value);
            } catch (NullPointerException ex) {
                // Ignore
            }
        }
    }

    /**
     * Any failure returns 10, the same as the registered default.
     */
    public int getTickLength() {
        try {
            Property property = properties.getProperty("Tick_Length");
            return ((Integer) property.getValue()).intValue();
        } catch (Throwable ex) {
            return 10;
        }
    }

    public int getFixedRowHeight() {
        return 80;
    }

    /**
     * true maps to LEFT_TO_RIGHT and false to RIGHT_TO_LEFT. Any failure also gives LEFT_TO_RIGHT.
     */
    public SweepDirection getTickDirection() {
        try {
            Property property = properties.getProperty("Tick_Direction");
            return ((Boolean) property.getValue()).booleanValue()
                    ? SweepDirection.LEFT_TO_RIGHT
                    : SweepDirection.RIGHT_TO_LEFT;
        } catch (Throwable ex) {
            return SweepDirection.LEFT_TO_RIGHT;
        }
    }

    /**
     * Returns 1 when Font_Style_Override is true and 0 otherwise, the java.awt.Font BOLD and PLAIN
     * values.
     */
    public int getFontStyle() {
        try {
            Property property = properties.getProperty("Font_Style_Override");
            return ((Boolean) property.getValue()).booleanValue() ? 1 : 0;
        } catch (NullPointerException ex) {
            return 0;
        }
    }

    /**
     * The font-size getters synchronize on this object, like the size setters. Quote, title and
     * override fall back to 12, and print to 10.
     */
    public synchronized int getQuoteFontSize() {
        try {
            Property property = properties.getProperty("Font_Size_Quote");
            return ((Integer) property.getValue()).intValue();
        } catch (NullPointerException ex) {
            return 12;
        }
    }

    public synchronized int getTitleFontSize() {
        try {
            Property property = properties.getProperty("Font_Size_Title");
            return ((Integer) property.getValue()).intValue();
        } catch (NullPointerException ex) {
            return 12;
        }
    }

    /**
     * Reads the Font_Size_Override property, not the overrideFontSize field that getMaxFontSize
     * and setOverrideFontSize consult.
     */
    public synchronized int getOverrideFontSize() {
        try {
            Property property = properties.getProperty("Font_Size_Override");
            return ((Integer) property.getValue()).intValue();
        } catch (NullPointerException ex) {
            return 12;
        }
    }

    public synchronized int getPrintFontSize() {
        try {
            Property property = properties.getProperty("Font_Size_Print");
            return ((Integer) property.getValue()).intValue();
        } catch (NullPointerException ex) {
            return 10;
        }
    }

    /**
     * Print_Filter and Print_Dialog fall back to true, and Print_Page_Nr falls back to false,
     * matching their defaults.
     */
    public boolean isPrintFilter() {
        try {
            Property property = properties.getProperty("Print_Filter");
            return ((Boolean) property.getValue()).booleanValue();
        } catch (NullPointerException ex) {
            return true;
        }
    }

    public boolean isPrintPageNumber() {
        try {
            Property property = properties.getProperty("Print_Page_Nr");
            return ((Boolean) property.getValue()).booleanValue();
        } catch (NullPointerException ex) {
            return false;
        }
    }

    public boolean isPrintDialog() {
        try {
            Property property = properties.getProperty("Print_Dialog");
            return ((Boolean) property.getValue()).booleanValue();
        } catch (NullPointerException ex) {
            return true;
        }
    }

    public void setPrintFilter(boolean value) {
        try {
            Property property = properties.getProperty("Print_Filter");
            property.setValue(Boolean.valueOf(value));
        } catch (NullPointerException ex) {
            // Ignore
        }
    }

    public void setPrintPageNumber(boolean value) {
        try {
            Property property = properties.getProperty("Print_Page_Nr");
            property.setValue(Boolean.valueOf(value));
        } catch (NullPointerException ex) {
            // Ignore
        }
    }

    public void setPrintDialog(boolean value) {
        try {
            Property property = properties.getProperty("Print_Dialog");
            property.setValue(Boolean.valueOf(value));
        } catch (NullPointerException ex) {
            // Ignore
        }
    }

    // ======== Font size management ========

    public void setFontSizeItems(Vector newSizeItems) {
        // A null or empty argument keeps the current list untouched.
        if (newSizeItems == null || newSizeItems.isEmpty()) {
            return;
        }

        // The caller's vector is kept as is. Later increments, shifts and row edits change its
        // CellFontStyle items directly.
        fontSizeItems = newSizeItems;

        int quoteSize = FontUtils.getEffectiveSize(getQuoteSizes());
        int titleSize = FontUtils.getEffectiveSize(getTitleSizes());
        // The sizes are re-applied as they currently stand. Quote and title setters return early
        // when unchanged, so mainly the override property is refreshed. It can scale columns only
        // if overrideFontSize is positive and differs from the computed common size.
        int commonSize = getCommonFontSize();
        int maxSize = getMaxFontSize();

        applyFontSizes(quoteSize, titleSize, commonSize, maxSize);
    }

    private void applyFontSizes(int quoteSize, int titleSize, int commonSize, int maxSize) {
        // Only the first size in quote, title, common order that equals maxSize scales columns.
        // For example, quote 14, title 14, common 12 and max 14 scales once for quote; title only
        // stores 14.
        boolean ratioApplied = false;

        if (quoteSize == maxSize && !ratioApplied) {
            setQuoteFontSize(quoteSize, true);
            ratioApplied = true;
        } else {
            setQuoteFontSize(quoteSize, false);
        }

        if (titleSize == maxSize && !ratioApplied) {
            setTitleFontSize(titleSize, true);
            ratioApplied = true;
        } else {
            setTitleFontSize(titleSize, false);
        }

        if (commonSize == maxSize && !ratioApplied) {
            setOverrideFontSize(commonSize, true);
        } else {
            setOverrideFontSize(commonSize, false);
        }
    }

    /**
     * Each item's custom size goes up by one unless the result would leave 9..36. For example, 12
     * becomes 13 and 36 stays 36. An updated item is also switched to use its custom size.
     */
    private void incrementFontSizes() {
        if (fontSizeItems == null || fontSizeItems.isEmpty()) {
            return;
        }

        for (Object obj : fontSizeItems) {
            CellFontStyle style = (CellFontStyle) obj;
            int newSize = style.getCustomSize();
            if (++newSize > 36 || newSize < 9) {
                continue;
            }
            style.setCustomSize(newSize);
            if (!style.isUseCustomSize()) {
                style.setUseCustomSize(true);
            }
        }
    }

    /**
     * Each item's custom size drops by one unless that would go below 9, so 20 becomes 19 and 9
     * stays 9. Updated items switch to their custom size.
     */
    private void decrementFontSizes() {
        if (fontSizeItems == null || fontSizeItems.isEmpty()) {
            return;
        }

        for (Object obj : fontSizeItems) {
            CellFontStyle style = (CellFontStyle) obj;
            int newSize = style.getCustomSize();
            if (--newSize < 9) {
                continue;
            }
            style.setCustomSize(newSize);
            if (!style.isUseCustomSize()) {
                style.setUseCustomSize(true);
            }
        }
    }

    /**
     * Shifts every item by delta and clamps the result to 9..36 (34 + 5 gives 36). The
     * use-custom-size flag is left as it is.
     */
    private void shiftFontSizes(int delta) {
        if (fontSizeItems == null || fontSizeItems.isEmpty()) {
            return;
        }

        for (Object obj : fontSizeItems) {
            CellFontStyle style = (CellFontStyle) obj;
            int newSize = style.getCustomSize() + delta;
            if (newSize > 36) {
                newSize = 36;
            } else if (newSize < 9) {
                newSize = 9;
            }
            style.setCustomSize(newSize);
        }
    }

    public int getCommonFontSize() {
        // Returns 0 when there are no items or the override font is disabled.
        if (fontSizeItems == null || fontSizeItems.isEmpty()) {
            return 0;
        }
        if (!this.isOverrideFontEnabled()) {
            return 0;
        }

        // Each item's effective size, which is its custom size when enabled and the factory
        // default otherwise, is compared with the running maximum, and the item's custom size is
        // recorded. For example, custom 14 (on) then custom 10 (off, default 12) gives 14.
        int maxSize = 0;
        for (Object obj : fontSizeItems) {
            CellFontStyle style = (CellFontStyle) obj;
            int effectiveSize = style.isUseCustomSize()
                    ? style.getCustomSize()
                    : FontFactory.getInstance().resolveDefaultSize();
            if (effectiveSize > maxSize) {
                maxSize = style.getCustomSize();
            }
        }
        return maxSize;
    }

    public boolean isAnyFontOverridden() {
        // True only with items present, the override font enabled and at least one item using its
        // custom size. The loop does not stop early.
        if (fontSizeItems == null || fontSizeItems.isEmpty() || !this.isOverrideFontEnabled()) {
            return false;
        }
        boolean anyOverridden = false;
        for (Object obj : fontSizeItems) {
            CellFontStyle style = (CellFontStyle) obj;
            if (style.isUseCustomSize()) {
                anyOverridden = true;
            }
        }
        return anyOverridden;
    }

    public int getMinFontSize() {
        // Starts from 36, so an empty list, or items all above 36, yields 36. Custom sizes are
        // compared whether or not each item uses them.
        int minSize = 36;
        if (fontSizeItems == null || fontSizeItems.isEmpty()) {
            return minSize;
        }
        for (Object obj : fontSizeItems) {
            CellFontStyle style = (CellFontStyle) obj;
            if (style.getCustomSize() < minSize) {
                minSize = style.getCustomSize();
            }
        }
        return minSize;
    }

    public void insertFontSizeRow(int rowIndex) {
        // getSize holds the item's row. Inserting at row 3 moves rows 3 and 4 to 4 and 5, and
        // leaves row 2. fontSizeItems must not be null here.
        for (Object obj : fontSizeItems) {
            CellFontStyle style = (CellFontStyle) obj;
            int rowNum = style.getSize();
            if (rowNum >= rowIndex) {
                style.setSize(rowNum + 1);
            }
        }
    }

    public void removeFontSizeRow(int rowIndex) {
        // Holds the vector's own lock while iterating, and removes through the iterator so the
        // traversal stays valid. Removing row 3 drops row-3 items and turns rows 4 and 5 into 3
        // and 4.
        synchronized (fontSizeItems) {
            Iterator it = fontSizeItems.iterator();
            while (it.hasNext()) {
                CellFontStyle style = (CellFontStyle) it.next();
                int rowNum = style.getSize();
                if (rowNum == rowIndex) {
                    it.remove();
                } else if (rowNum > rowIndex) {
                    style.setSize(rowNum - 1);
                }
            }
        }
    }

    // ======== Coordinated font size adjustment ========

    public synchronized void increaseFontSizes() {
        // Each of quote, title and common rises by one when below 36. Quote and title switch to
        // override mode, while common is stored in overrideFontSize and every item is incremented.
        boolean adjusted = false;

        FontSettings quoteSettings = getQuoteSizes();
        int currentQuote = FontUtils.getEffectiveSize(quoteSettings);
        FontSettings titleSettings = getTitleSizes();
        int currentTitle = FontUtils.getEffectiveSize(titleSettings);
        int currentCommon = getCommonFontSize();

        if (currentQuote < 36) {
            currentQuote += 1;
            if (!quoteSettings.isOverrideSize()) {
                quoteSettings.setOverrideSize(true);
            }
            adjusted = true;
        }

        if (currentTitle < 36) {
            currentTitle += 1;
            if (!titleSettings.isOverrideSize()) {
                titleSettings.setOverrideSize(true);
            }
            adjusted = true;
        }

        if (currentCommon < 36) {
            currentCommon += 1;
            overrideFontSize = currentCommon;
            incrementFontSizes();
            adjusted = true;
        }

        if (adjusted) {
            // The reference maximum is getMaxFontSize plus one, read after overrideFontSize
            // already holds the new common size. applyFontSizes scales columns only for a size
            // equal to it.
            int maxSize = getMaxFontSize() + 1;
            applyFontSizes(currentQuote, currentTitle, currentCommon, maxSize);
        }
    }

    public synchronized void decreaseFontSizes() {
        // Quote and title drop by one while above 9. Common drops only when the smallest item size
        // is above 9.
        boolean adjusted = false;

        FontSettings quoteSettings = getQuoteSizes();
        int currentQuote = FontUtils.getEffectiveSize(quoteSettings);
        FontSettings titleSettings = getTitleSizes();
        int currentTitle = FontUtils.getEffectiveSize(titleSettings);
        int minSize = getMinFontSize();
        int currentCommon = getCommonFontSize();

        if (currentQuote > 9) {
            currentQuote -= 1;
            if (!quoteSettings.isOverrideSize()) {
                quoteSettings.setOverrideSize(true);
            }
            adjusted = true;
        }

        if (currentTitle > 9) {
            currentTitle -= 1;
            if (!titleSettings.isOverrideSize()) {
                titleSettings.setOverrideSize(true);
            }
            adjusted = true;
        }

        if (minSize > 9) {
            currentCommon -= 1;
            adjusted = true;
        }

        if (adjusted) {
            // Once any of the three moved, overrideFontSize takes currentCommon and every item is
            // decremented, whichever size actually changed.
            overrideFontSize = currentCommon;
            decrementFontSizes();
            int maxSize = getMaxFontSize() - 1;
            applyFontSizes(currentQuote, currentTitle, currentCommon, maxSize);
        }
    }

    public synchronized void setQuoteAndTitleFontSizes(int oldSize, int newSize) {
        // For example, oldSize 12 and newSize 14 give a delta of 2.
        int delta = newSize - oldSize;

        FontSettings quoteSettings = getQuoteSizes();
        int baseQuote = quoteSettings.getSize();
        int currentQuote = baseQuote;
        // In override mode the group's own size moves by delta, clamped by FontFactory. Otherwise
        // the base becomes oldSize and the new size is oldSize + delta, without clamping.
        if (quoteSettings.isOverrideSize()) {
            currentQuote = FontFactory.clampFontSize(baseQuote + delta);
        } else {
            baseQuote = oldSize;
            currentQuote = baseQuote + delta;
        }

        FontSettings titleSettings = getTitleSizes();
        int baseTitle = titleSettings.getSize();
        int currentTitle = baseTitle;
        if (titleSettings.isOverrideSize()) {
            currentTitle = FontFactory.clampFontSize(baseTitle + delta);
        } else {
            baseTitle = oldSize;
            currentTitle = baseTitle + delta;
        }

        int baseCommon = getCommonFontSize();
        int currentCommon = baseCommon;
        // Common moves only when some item uses a custom size. Its base is then set equal to the
        // new value, and every item is shifted by delta.
        if (this.isAnyFontOverridden()) {
            currentCommon = FontFactory.clampFontSize(currentCommon + delta);
            baseCommon = currentCommon;
            shiftFontSizes(delta);
        }

        int maxSize = MathUtil.maxOf(new int[]{currentQuote, currentTitle, currentCommon});

        // When all three are overridden, applyFontSizes sets them, scaling columns only for the
        // first that equals the maximum.
        if (quoteSettings.isOverrideSize() && titleSettings.isOverrideSize() && this.isAnyFontOverridden()) {
            applyFontSizes(currentQuote, currentTitle, currentCommon, maxSize);
            return;
        }

        // Otherwise quote, then title, then override are applied. A quote scale blocks a title
        // scale, the override key never scales here, and at most one column rescale happens.
        boolean ratioApplied = applyFontSizeSetting(FontStyleKey.QUOTE, baseQuote, currentQuote, maxSize,
                quoteSettings.isOverrideSize(), false);
        ratioApplied = applyFontSizeSetting(FontStyleKey.TITLE, baseTitle, currentTitle, maxSize,
                titleSettings.isOverrideSize(), ratioApplied);
        ratioApplied = applyFontSizeSetting(FontStyleKey.OVERRIDE, baseCommon, currentCommon, maxSize,
                getOverrideSizes().isOverrideSize(), ratioApplied);
    }

    private boolean applyFontSizeSetting(FontStyleKey key, int baseSize, int newSize,
                                         int referenceSize, boolean overrideMode,
                                         boolean alreadyApplied) {
        // Scaling is requested only for a quote or title size equal to referenceSize when no
        // earlier group scaled.
        boolean use = newSize == referenceSize && key != FontStyleKey.OVERRIDE && !alreadyApplied;

        if (overrideMode) {
            switch (key) {
                case QUOTE:
                    this.setQuoteFontSize(newSize, use);
                    break;
                case TITLE:
                    this.setTitleFontSize(newSize, use);
                    break;
                case OVERRIDE:
                    this.setOverrideFontSize(newSize, use);
                    break;
                default:
                    // No-op
            }
        } else if (!overrideMode && use) {
            // Outside override mode the size itself is not stored; only widths scale. For example,
            // base 12 and new 14 turn width 60 into 70.
            this.scaleFonts((float) newSize / baseSize);
        }

        return use;
    }

    /**
     * Takes the largest of the effective quote size, the effective title size and the common size,
     * with the common size replaced by overrideFontSize when non-zero. For example, 12, 14 and a
     * field of 16 give 16.
     */
    public int getMaxFontSize() {
        int quoteSize = FontUtils.getEffectiveSize(getQuoteSizes());
        int titleSize = FontUtils.getEffectiveSize(getTitleSizes());
        int commonSize = getCommonFontSize();

        if (overrideFontSize != 0) {
            commonSize = overrideFontSize;
        }

        Vector values = new Vector();
        values.add(Integer.valueOf(quoteSize));
        values.add(Integer.valueOf(titleSize));
        values.add(Integer.valueOf(commonSize));

        int maxSize = -1;
        for (Object obj : values) {
            int size = (Integer) obj;
            if (size > maxSize) {
                maxSize = size;
            }
        }
        return maxSize;
    }

    public synchronized void setQuoteFontSize(int newSize, boolean updateColumns) {
        // An unchanged size returns without writing. Columns scale by new/old only when requested
        // and the old size is positive; for example, 12 to 15 turns width 80 into 100. The
        // property is written even when the old size is not positive.
        int oldSize = FontUtils.getEffectiveSize(getQuoteSizes());
        if (oldSize == newSize) {
            return;
        }
        if (oldSize > 0) {
            float quotient = (float) newSize / oldSize;
            if (updateColumns) {
                scaleFonts(quotient);
            }
        }
        try {
            Property property = properties.getProperty("Font_Size_Quote");
            property.setValue(Integer.valueOf(newSize));
        } catch (NullPointerException ex) {
            // Ignore
        }
    }

    public synchronized void setTitleFontSize(int newSize, boolean updateColumns) {
        // Follows the same steps as setQuoteFontSize, but against the effective title size and
        // Font_Size_Title.
        int oldSize = FontUtils.getEffectiveSize(getTitleSizes());
        if (oldSize == newSize) {
            return;
        }
        if (oldSize > 0) {
            float quotient = (float) newSize / oldSize;
            if (updateColumns) {
                scaleFonts(quotient);
            }
        }
        try {
            Property property = properties.getProperty("Font_Size_Title");
            property.setValue(Integer.valueOf(newSize));
        } catch (NullPointerException ex) {
            // Ignore
        }
    }

    public synchronized void setOverrideFontSize(int newSize, boolean updateColumns) {
        // The old size comes from the overrideFontSize field, which this method never changes.
        // While that field is 0, columns are never scaled.
        int oldSize = overrideFontSize;
        if (oldSize == newSize) {
            return;
        }
        if (oldSize > 0) {
            float quotient = (float) newSize / oldSize;
            if (updateColumns) {
                scaleFonts(quotient);
            }
        }
        try {
            Property property = properties.getProperty("Font_Size_Override");
            property.setValue(Integer.valueOf(newSize));
        } catch (NullPointerException ex) {
            // Ignore
        }
    }

    // ======== Row insets ========

    public int getRowInsetsSize() {
        try {
            Property property = properties.getProperty("Row Insets");
            // The stored inset is doubled, so 3 gives 6. Any failure is reported and gives 0.
            int insetsValue = ((Integer) property.getValue()).intValue();
            return 2 * insetsValue;
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass(), "Get Insets Value");
            return 0;
        }
    }

    // ======== Listener management ========

    public void addPropertyListener(String propertyName, PropertyListener listener) {
        // An unknown name is ignored silently, in both this method and removePropertyListener.
        try {
            Property property = properties.getProperty(propertyName);
            property.addChangeListener(listener);
        } catch (NullPointerException ex) {
            // Ignore
        }
    }

    public void removePropertyListener(String propertyName, PropertyListener listener) {
        try {
            Property property = properties.getProperty(propertyName);
            property.removeChangeListener(listener);
        } catch (NullPointerException ex) {
            // Ignore
        }
    }

    // ======== XML serialization ========

    public void load(XmlNode node) {
        // A null node leaves every setting as it is.
        if (node == null) {
            return;
        }

        XmlNode containerNode = node.getChild("container");
        // Property values load first, so patchSettings below reads the loaded row colors rather
        // than the defaults.
        if (containerNode != null) {
            properties.setPropertyKind(containerNode);
        }

        String versionStr = node.getAttribute("version");
        // A missing version counts as outdated. "V2" gives 2, below 4, so patching runs, while
        // "V4" does not patch.
        boolean needsPatch = isVersionOutdated(versionStr);
        if (needsPatch) {
            patchSettings(versionStr, node);
        }

        XmlNode orderEntryNode = node.getChild("Order_Entry");
        if (orderEntryNode != null) {
            orderEntry.loadFromXml(orderEntryNode);
        }

        XmlNode orderEntrySettingsNode = node.getChild("order_entry_settings");
        if (orderEntrySettingsNode != null) {
            orderEntrySettings.loadFromNode(orderEntrySettingsNode);
        }

        // Visible columns
        XmlNode visibleNode = node.getChild("Visible_Columns");
        // Every column list is cleared before refilling. parseColumns returns an empty list for a
        // missing child, so an absent node leaves that list empty.
        visibleColumns.clear();
        // PTMMM insertion runs only for outdated settings while FeatureGate.isExchangeFeatureOn
        // holds.
        if (needsPatch && FeatureGate.isExchangeFeatureOn()) {
            this.loadVisibleColumns(visibleColumns, visibleNode);
        } else {
            visibleColumns.addAll(parseColumns(visibleNode));
        }

        // Invisible columns
        XmlNode invisibleNode = node.getChild("Invisible_Columns");
        invisibleColumns.clear();
        invisibleColumns.addAll(parseColumns(invisibleNode));

        QuoteColumns.removeDuplicateColumns(visibleColumns);
        QuoteColumns.removeDuplicateColumns(invisibleColumns);
        // Each pair is de-duplicated first and then checked against its partner with
        // removeColumnsIn, before syncColumnLists runs at the end.
        QuoteColumns.removeColumnsIn(visibleColumns, invisibleColumns);

        // Visible print columns
        XmlNode visiblePrintNode = node.getChild("Visible_Print_Columns");
        visiblePrintColumns.clear();
        visiblePrintColumns.addAll(parseColumns(visiblePrintNode));

        // Invisible print columns
        XmlNode invisiblePrintNode = node.getChild("Invisible_Print_Columns");
        invisiblePrintColumns.clear();
        invisiblePrintColumns.addAll(parseColumns(invisiblePrintNode));

        QuoteColumns.removeDuplicateColumns(visiblePrintColumns);
        QuoteColumns.removeDuplicateColumns(invisiblePrintColumns);
        QuoteColumns.removeColumnsIn(visiblePrintColumns, invisiblePrintColumns);

        // Visible XLS columns
        XmlNode visibleXlsNode = node.getChild("Visible_Xls_Columns");
        visibleXlsColumns.clear();
        visibleXlsColumns.addAll(parseColumns(visibleXlsNode));

        // Invisible XLS columns
        XmlNode invisibleXlsNode = node.getChild("Invisible_Xls_Columns");
        invisibleXlsColumns.clear();
        invisibleXlsColumns.addAll(parseColumns(invisibleXlsNode));

        QuoteColumns.removeDuplicateColumns(visibleXlsColumns);
        QuoteColumns.removeDuplicateColumns(invisibleXlsColumns);
        QuoteColumns.removeColumnsIn(visibleXlsColumns, invisibleXlsColumns);

        // Final synchronization of column lists
        syncColumnLists();

        // containerNode may be null when the XML has no container child.
        settingsListener.patchSettings(containerNode);
    }

    /**
     * Parses a list of CellData elements from an XML columns container node.
     * Handles field ID and label-based lookups, keeps only the first CONTRACT
     * column, and skips ALARM columns when the feature is not available.
     */
    private static ArrayList parseColumns(XmlNode node) {
        // Returns a new list even for a null node.
        ArrayList result = new ArrayList();
        if (node == null) {
            return result;
        }

        boolean hasContract = false;

        for (XmlNode columnNode : (Vector<XmlNode>) node.getChildren()) {
            try {
                String widthStr = columnNode.getAttribute("Width");
                // Integer.parseInt throws NumberFormatException for a missing or non-numeric
                // Width, so that column is skipped. A width of 0 becomes 60.
                int width = Integer.parseInt(widthStr);
                if (width == 0) {
                    width = 60;
                }

                String fieldId = columnNode.getAttribute("Id");
                // Id takes precedence over Name when both are present. A column with neither
                // attribute is dropped without notice.
                if (fieldId != null) {
                    QuoteField field;
                    // hasContract is local to one call, so the single-contract rule applies per
                    // list, not across lists.
                    if (fieldId.equals(QuoteField.CONTRACT.getFieldId())) {
                        if (hasContract) {
                            continue;
                        }
                        hasContract = true;
                    } else if ((fieldId.equals(QuoteField.ALARM_HIGH.fieldId) || fieldId.equals(QuoteField.ALARM_LOW.fieldId))
                            && !Provisioning.getInstance().hasFeature(6917529027641081860L)) {
                        continue;
                    }
                    field = QuoteField.fromFieldId(fieldId);
                    result.add(new CellData(field, width));
                } else {
                    // Label-based lookup
                    String label = columnNode.getAttribute("Name");
                    if (label != null) {
                        if ((label.equals("Alarm High") || label.equals("Alarm Low"))
                                && !Provisioning.getInstance().hasFeature(6917529027641081860L)) {
                            continue;
                        }
                        QuoteField field = QuoteField.fromLabel(label);
                        result.add(new CellData(field, width));
                    }
                }
            } catch (NumberFormatException ex) {
                // Skip columns with invalid width
            }
        }
        return result;
    }

    public XmlNode save() {
        // Children are written in a fixed order, and the version stamp matches the latest version
        // that isVersionOutdated compares against.
        XmlNode root = new XmlNode("Table_Properties");

        root.addChild(orderEntry.toXml());
        root.addChild(orderEntrySettings.toNode());

        root.addChild(createColumnsElement("Visible_Columns", visibleColumns));
        root.addChild(createColumnsElement("Invisible_Columns", invisibleColumns));
        root.addChild(createColumnsElement("Visible_Print_Columns", visiblePrintColumns));
        root.addChild(createColumnsElement("Invisible_Print_Columns", invisiblePrintColumns));
        root.addChild(createColumnsElement("Visible_Xls_Columns", visibleXlsColumns));
        root.addChild(createColumnsElement("Invisible_Xls_Columns", invisibleXlsColumns));
        root.addChild(properties.getPropertyKind());
        root.setAttribute("version", "V4");

        return root;
    }

    public static XmlNode createColumnsElement(String elementName, Vector columns) {
        XmlNode element = new XmlNode(elementName);
        for (int i = 0; i < columns.size(); i++) {
            XmlNode columnElement = new XmlNode("Column");
            CellData cellData = (CellData) columns.elementAt(i);
            // load reads this attribute with QuoteField.fromFieldId, so getLabel's output must be
            // something that lookup accepts for a round trip.
            columnElement.setAttribute("Id", cellData.getLabel());
            columnElement.setAttribute("Width", String.valueOf(cellData.getIndex()));
            element.addChild(columnElement);
        }
        return element;
    }

    /**
     * Synchronizes each visible column list with its invisible counterpart
     * for display, print and XLS.
     */
    private void syncColumnLists() {
        // Runs after load's per-pair duplicate removal. The XLS pair uses a different merge helper
        // from the display and print pairs.
        QuoteColumns.mergeAllColumns(visibleColumns, invisibleColumns);
        QuoteColumns.mergeAllColumns(visiblePrintColumns, invisiblePrintColumns);
        QuoteColumns.mergeRequiredColumns(visibleXlsColumns, invisibleXlsColumns);
    }

    // ======== PropertyListener callback ========

    @Override
    public void propertyChanged(Property property) {
        // Intentionally empty
    }

    // ======== Theme import/export ========

    public void exportColors(QuotesMonitorModuleTheme module) {
        // Copies the same 17 color entries that importColors reads back. A missing property or
        // theme setting throws NullPointerException, leaving the earlier entries already copied.
        module.getSetting("odd rows background color").setValue(properties.getProperty("Odd_Background").getValue());
        module.getSetting("odd rows text color").setValue(properties.getProperty("Odd_Text").getValue());
        module.getSetting("odd rows NC positive color").setValue(properties.getProperty("Odd_NC_Positive").getValue());
        module.getSetting("odd rows NC negative color").setValue(properties.getProperty("Odd_NC_Negative").getValue());

        module.getSetting("even rows background color").setValue(properties.getProperty("Even_Background").getValue());
        module.getSetting("even rows text color").setValue(properties.getProperty("Even_Text").getValue());
        module.getSetting("even rows NC positive color").setValue(properties.getProperty("Even_NC_Positive").getValue());
        module.getSetting("even rows NC negative color").setValue(properties.getProperty("Even_NC_Negative").getValue());

        module.getSetting("highlight background color").setValue(properties.getProperty("Highlight_Background").getValue());
        module.getSetting("highlight text color").setValue(properties.getProperty("Highlight_Text").getValue());

        module.getSetting("last, low, high background color").setValue(properties.getProperty("Highlight_Last_Background").getValue());
        module.getSetting("last, low, high text color").setValue(properties.getProperty("Highlight_Last_Text").getValue());

        module.getSetting("loadingQuoteColor").setValue(properties.getProperty("loadingQuoteColor").getValue());
        module.getSetting("unknownQuoteColor").setValue(properties.getProperty("unknownQuoteColor").getValue());

        module.getSetting("titled lines background color").setValue(properties.getProperty("Title_Background").getValue());
        module.getSetting("titled lines text color").setValue(properties.getProperty("Title_Text").getValue());

        module.getSetting("table grid color").setValue(properties.getProperty("table grid color").getValue());
    }

    public void importColors(QuotesMonitorModuleTheme module) {
        // Theme values are stored as they come, without checking that they are Colors.
        properties.getProperty("Odd_Background").setValue(module.getSetting("odd rows background color").getValue());
        properties.getProperty("Odd_Text").setValue(module.getSetting("odd rows text color").getValue());
        properties.getProperty("Odd_NC_Negative").setValue(module.getSetting("odd rows NC negative color").getValue());
        properties.getProperty("Odd_NC_Positive").setValue(module.getSetting("odd rows NC positive color").getValue());

        properties.getProperty("Even_Background").setValue(module.getSetting("even rows background color").getValue());
        properties.getProperty("Even_Text").setValue(module.getSetting("even rows text color").getValue());
        properties.getProperty("Even_NC_Negative").setValue(module.getSetting("even rows NC negative color").getValue());
        properties.getProperty("Even_NC_Positive").setValue(module.getSetting("even rows NC positive color").getValue());

        properties.getProperty("Highlight_Background").setValue(module.getSetting("highlight background color").getValue());
        properties.getProperty("Highlight_Text").setValue(module.getSetting("highlight text color").getValue());

        properties.getProperty("Highlight_Last_Background").setValue(module.getSetting("last, low, high background color").getValue());
        properties.getProperty("Highlight_Last_Text").setValue(module.getSetting("last, low, high text color").getValue());

        properties.getProperty("loadingQuoteColor").setValue(module.getSetting("loadingQuoteColor").getValue());
        properties.getProperty("unknownQuoteColor").setValue(module.getSetting("unknownQuoteColor").getValue());

        properties.getProperty("Title_Background").setValue(module.getSetting("titled lines background color").getValue());
        properties.getProperty("Title_Text").setValue(module.getSetting("titled lines text color").getValue());

        properties.getProperty("table grid color").setValue(module.getSetting("table grid color").getValue());
    }

    public boolean isDisplayStrategiesType() {
        // Any failure, including a non-Boolean value, gives false with no report.
        try {
            Property property = properties.getProperty("prop_display_strategies_type");
            return ((Boolean) property.getValue()).booleanValue();
        } catch (Throwable ex) {
            return false;
        }
    }

    public SpreadLeggerSettings getOrderEntry() {
        // Returns the live object. load fills it in place, and clear releases it.
        return orderEntry;
    }

    public OrderEntrySettings getOrderEntrySettings() {
        return orderEntrySettings;
    }

    // ======== Settings migration (version patching) ========

    private boolean isVersionOutdated(String versionStr) {
        // The latest version is "V4".substring(1), which is 4. Since parseVersion returns 0 on bad
        // input, "X7" counts as outdated and "V10" does not.
        if (versionStr == null) {
            return true;
        }
        try {
            int currentVersion = parseVersion(versionStr);
            int latestVersion = Integer.parseInt("V4".substring(1));
            return currentVersion < latestVersion;
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "QM - verify if the settings can be patched");
            return false;
        }
    }

    private int parseVersion(String versionStr) {
        // "V3" gives 3. "v3" gives 0, because startsWith is case-sensitive. "Vx" is reported and
        // gives 0.
        int version = 0;
        try {
            if (versionStr != null && versionStr.startsWith("V")) {
                int parsed = Integer.parseInt(versionStr.substring(1));
                version = parsed;
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "QM - extract the version number");
        }
        return version;
    }

    private void patchSettings(String versionStr, XmlNode rootNode) {
        try {
            // The steps are cumulative. Version 1 recomputes the grid color and patches order
            // entry, version 2 only patches order entry, and version 3 changes neither. The first
            // failure is reported and ends patching.
            int version = parseVersion(versionStr);

            if (version < 2) {
                Color gridColor = ThemeColors.computeGridColorAgainst(
                        this.getColor("Odd_Background"), this.getColor("Even_Background"));
                properties.getProperty("table grid color").setValue(gridColor);
            }

            if (version < 3) {
                orderEntrySettings.patchFromNode(rootNode);
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "QM - patch the settings");
        }
    }

    // ======== Property editor management ========

    public JComponent getEditor(String propertyName) {
        try {
            // Returns null both for an unknown name and after a failure, but reports only the
            // failure.
            Property property = properties.getProperty(propertyName);
            return property == null ? null : property.getOrCreateComponent();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Get the editor for the property" + propertyName);
            return null;
        }
    }

    public void setBooleanProperty(String key, boolean value) {
        // A missing key returns silently, while a failing setValue is reported.
        Property property = properties.getProperty(key);
        if (property == null) {
            return;
        }
        try {
            property.setValue(value ? Boolean.TRUE : Boolean.FALSE);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Set the property value.");
        }
    }

    // ======== Private helper methods ========

    // Loads the visible columns and inserts a PTMMM column after ASK when it is missing
    private void loadVisibleColumns(Vector targetVector, XmlNode columnsNode) {
        try {
            // If ASK appears more than once, the last index is used. For example, CONTRACT, BID,
            // ASK, LAST becomes CONTRACT, BID, ASK, PTMMM, LAST, with PTMMM taking ASK's width. A
            // failure before addAll leaves the target vector unchanged.
            boolean hasQuote = false;
            boolean hasPTmmm = false;
            int askIndex = -1;
            int ptmmmIndex = -1;

            ArrayList columnList = parseColumns(columnsNode);

            for (int i = 0; i < columnList.size(); i++) {
                CellData cell = (CellData) columnList.get(i);
                if (cell.getValue() == QuoteField.ASK) {
                    hasQuote = true;
                    askIndex = i;
                }
                if (cell.getValue() == QuoteField.PTMMM) {
                    hasPTmmm = true;
                    ptmmmIndex = i;
                }
            }

            if (hasQuote && !hasPTmmm) {
                CellData newCell = new CellData(QuoteField.PTMMM, ((CellData) columnList.get(askIndex)).getIndex());
                columnList.add(askIndex + 1, newCell);
            }

            targetVector.addAll(columnList);
            columnList.clear();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Patch PTMMM column");
        }
    }

    private void setPropertyValue(String propertyName, Object value) {
        // A null name or missing property is ignored. A failing setValue is reported along with
        // the name and value.
        if (propertyName == null) {
            return;
        }
        try {
            Property property = getProperties().getProperty(propertyName);
            if (property == null) {
                return;
            }
            property.setValue(value);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(),
                    "TableProperties - Could not set property " + propertyName + " value to " + value);
        }
    }

    public EmailProperties getSettingsListener() {
        return this.settingsListener;
    }

    public int getSeparatorAllocatedCharacters() {
        // An absent property gives 4, the registered default. Otherwise the stored Integer is
        // unboxed.
        Property property = properties.getProperty("Trading_Size_Separator_Allocated_Characters");
        if (property == null) {
            return 4;
        }
        return ((Integer) property.getValue()).intValue();
    }

    public FontSettings getQuoteSizes() {
        // Created on first call and reused afterwards. The same pattern applies to the title and
        // override views.
        if (quoteSizes == null) {
            quoteSizes = new FontGroupSettings(this, FontStyleKey.QUOTE);
        }
        return quoteSizes;
    }

    public FontSettings getTitleSizes() {
        if (titleSizes == null) {
            titleSizes = new FontGroupSettings(this, FontStyleKey.TITLE);
        }
        return titleSizes;
    }

    public FontSettings getOverrideSizes() {
        if (overrideSizes == null) {
            overrideSizes = new FontGroupSettings(this, FontStyleKey.OVERRIDE);
        }
        return overrideSizes;
    }
}

/*
 * Holds the colors, padding and display flags used to draw rows of quote columns. The constructor
 * scans the columns the superclass builds from the XML node and records whether any of them
 * carries bid or ask data. The colors can be replaced either from a theme through applyTheme or
 * from user properties through update, and each of these then passes on to the superclass. Until
 * one of them runs, the field defaults apply and the two boxed flags stay null.
 */
package CVS.quotes.ui;

import CVS.properties.PropertyContainer;
import CVS.themes.ModuleConfig;
import CVS.xml.XmlNode;
import java.awt.Color;
import java.util.Vector;

class RowColorScheme extends RowModel {
    private Color rowBackground = Color.WHITE;
    private Color rowForeground = Color.BLACK;
    private Color gridColor = Color.LIGHT_GRAY;
    private Color highlightBackground = Color.BLUE;
    private Color highlightForeground = Color.BLACK;
    private Color positiveChangeColor = Color.GREEN;
    private Color negativeChangeColor = Color.RED;
    private int textSize = 12;
    private boolean bold = false;
    /**
     * These two flags are boxed and stay null until update assigns them; their accessors below
     * report null as false.
     */
    private Boolean highlightEnabled;
    private Boolean showYearDigit;
    private boolean hasQuoteRows = false;

    public RowColorScheme(XmlNode node, boolean highlightEnabled) {
        super(node, highlightEnabled);
        // Remember whether any column shows bid or ask data
        for (QuotePagesInfo column : (Vector<QuotePagesInfo>) getColumns()) {
            ColumnType pages = column.getPages();
            if (pages == ColumnType.ASK || pages == ColumnType.ASK_SIZE || pages == ColumnType.BID || pages == ColumnType.BID_SIZE) {
                hasQuoteRows = true;
                break;
            }
        }
    }

    @Override
    public Color getBackground(QuotePagesInfo column) {
        return rowBackground;
    }

    @Override
    public Color getForeground(QuotePagesInfo column) {
        return rowForeground;
    }

    @Override
    public Color getSeparatorColor() {
        return gridColor;
    }

    public void setGridColor(Color gridColor) {
        this.gridColor = gridColor;
    }

    @Override
    public Color getHighlightForeground(QuotePagesInfo column) {
        return positiveChangeColor;
    }

    @Override
    public Color getCellForeground(QuotePagesInfo column) {
        return negativeChangeColor;
    }

    public Color getHighlightBackground(QuotePagesInfo column) {
        return highlightBackground;
    }

    public Color getHighlightForeground2(QuotePagesInfo column) {
        return highlightForeground;
    }

    @Override
    public int getPadding(QuotePagesInfo column) {
        // Symbol columns get padding 1, month columns 2 and every other column 0; for example, a
        // BID column gets 0.
        if (column.getPages() == ColumnType.SYMBOL)
            return 1;
        else if (column.getPages() == ColumnType.MONTH)
            return 2;
        else
            return 0;
    }

    public boolean hasQuoteRows() {
        return hasQuoteRows;
    }

    @Override
    protected void applyTheme(ModuleConfig config) {
        // The cast throws ClassCastException unless the config is a QuotePagesTheme, before any
        // color has been changed.
        QuotePagesTheme theme = (QuotePagesTheme) config;
        rowBackground = (Color) theme.getSetting("row background color").getValue();
        rowForeground = (Color) theme.getSetting("row foreground color").getValue();
        highlightBackground = (Color) theme.getSetting("highlight background color").getValue();
        highlightForeground = (Color) theme.getSetting("highlight foreground color").getValue();
        positiveChangeColor = (Color) theme.getSetting("positive net change").getValue();
        negativeChangeColor = (Color) theme.getSetting("negative net change").getValue();
        super.applyTheme(config);
    }

    @Override
    public void update(PropertyContainer props) {
        // Each value is cast straight from its property, so a property holding a value of another
        // type throws ClassCastException.
        rowBackground = (Color) props.getProperty("Row Background").getValue();
        rowForeground = (Color) props.getProperty("Row Foreground").getValue();
        highlightEnabled = (Boolean) props.getProperty("Enable Highlight").getValue();
        highlightBackground = (Color) props.getProperty("Highlight Background").getValue();
        highlightForeground = (Color) props.getProperty("Highlight Foreground").getValue();
        positiveChangeColor = (Color) props.getProperty("Net Change Positive Color").getValue();
        negativeChangeColor = (Color) props.getProperty("Net Change Negative Color").getValue();
        // Unlike the two boxed flags, this assignment unboxes into a primitive, so a null value
        // here throws NullPointerException.
        bold = (Boolean) props.getProperty("Bold").getValue();
        // The size is worked out by TextMetrics from the same property set rather than read from a
        // single property.
        textSize = TextMetrics.getFontSize(props);
        showYearDigit = (Boolean) props.getProperty("Show year digit after month abbreviation").getValue();
        super.update(props);
    }

    public boolean isHighlightEnabled() {
        // Null means update has not run yet or the property held null, and either case counts as
        // disabled.
        return highlightEnabled == null ? false : highlightEnabled;
    }

    public boolean isShowYearDigit() {
        return showYearDigit == null ? false : showYearDigit;
    }

    @Override
    public boolean isBold(QuotePagesInfo column) {
        return false;
    }

    @Override
    public int getFontSize(QuotePagesInfo customKey) {
        return 12;
    }
}

/*
 * Holds the display settings of the contra orders table: column widths, row colors, matched-set
 * and grid colors, font size, column order and a row-inset property, stamped with the time of the
 * last change. Row colors live both in fields and in the wrapped TableSettings, while the
 * matched-set and grid colors live only in fields, so setColor updates both places for row colors.
 * Settings move to and from XML through toSettings and loadSettings, to and from a shared server
 * copy through saveDefault and loadDefault, and to and from a theme through saveColors and
 * loadColors.
 */
package CVS.contra.orders;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.model.TableSettings;
import CVS.collections.ObjectListView;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;

public class ContraTableSettings extends LifecycleObject {
    private TableSettings tableSettings;
    /**
     * Row-inset property; it is null after release, which makes getRowInsetsHeight return 0 and
     * copyFrom throw.
     */
    private Property rowInsets;

    //color settings
    private Color oddBackground; //odd table rows background
    private Color oddForeground; //odd table rows foreground
    private Color evenBackground; //even table rows background
    private Color evenForeground; //even table rows foreground

    private Color evenMatchedSetColor; //even matched set color
    private Color oddMatchedSetColor; //odd matched set color

    private Color gridColor; //table grid color

    /**
     * Wall-clock time of the last change, set by the constructor and by setColor, setRowGap,
     * setColumnOrder, copyFrom, loadSettings and loadColors; a caller can compare it with an
     * earlier value to detect a change.
     */
    private long lastModified;

    public ContraTableSettings() {
        tableSettings = new TableSettings();
        // The row-color fields start from the table's own defaults.
        oddBackground = tableSettings.getOddBackground();
        oddForeground = tableSettings.getOddForeground();
        evenBackground = tableSettings.getEvenBackground();
        evenForeground = tableSettings.getEvenForeground();

        evenMatchedSetColor = new Color(222, 255, 222);
        oddMatchedSetColor = new Color(255, 255, 222);

        // The grid color is derived from both row backgrounds; upgradeColors repeats this for
        // outdated saved settings.
        gridColor = ThemeColors.computeGridColorAgainst(oddBackground, evenBackground);

        // Widths scale with the default plain font against a 12-point base: a 15-point font gives
        // scale 1.25, so wide columns get round(312.5) = 313 and narrow ones round(187.5) = 188.
        float scale = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).getSize() / 12f;
        int wideWidth = Math.round(250f * scale);
        int narrowWidth = Math.round(150f * scale);
        // The marker column stays 20 wide at any font size.
        tableSettings.addColumnEntry("MatchingMarker", 20);
        tableSettings.addColumnEntry("Id", narrowWidth);
        tableSettings.addColumnEntry("FromAccount", narrowWidth);
        tableSettings.addColumnEntry("EnteredBy", narrowWidth);
        tableSettings.addColumnEntry("OrderTime", wideWidth);
        tableSettings.addColumnEntry("ClearingFirm", wideWidth);
        tableSettings.addColumnEntry("ToAccount", narrowWidth);
        tableSettings.addColumnEntry("ContraTrader", narrowWidth);
        tableSettings.addColumnEntry("ContractNr", narrowWidth);
        tableSettings.addColumnEntry("Side", narrowWidth);
        tableSettings.addColumnEntry("Qty", narrowWidth);
        tableSettings.addColumnEntry("Contract", narrowWidth);
        tableSettings.addColumnEntry("Type", narrowWidth);
        tableSettings.addColumnEntry("Price", narrowWidth);
        tableSettings.addColumnEntry("ContractDescription", wideWidth);
        tableSettings.setOddBackground(Color.WHITE);

        rowInsets = PropertyFactory.getInstance().intProperty("Row Insets", 0, 0, 15);

        lastModified = System.currentTimeMillis();
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        // Releases the owned table settings and drops the inset property before the base release.
        tableSettings.release();
        rowInsets = null;
        super.release();
    }

    /**
     * Names are matched by content. An unknown name changes no color but still updates
     * lastModified, and a null name throws.
     */
    public void setColor(String name, Color color) {
        if (name.equals("Odd Background")) {
            oddBackground = color;
            tableSettings.setOddBackground(color);
        } else if (name.equals("Odd Foreground")) {
            oddForeground = color;
            tableSettings.setOddForeground(color);
        } else if (name.equals("Even Background")) {
            evenBackground = color;
            tableSettings.setEvenBackground(color);
        } else if (name.equals("Even Foreground")) {
            evenForeground = color;
            tableSettings.setEvenForeground(color);
        } else if (name.equals("Even Matched Set Color")) {
            // The matched-set and grid colors are held only in fields; the table never receives
            // them.
            evenMatchedSetColor = color;
        } else if (name.equals("Odd Matched Set Color")) {
            oddMatchedSetColor = color;
        } else if (name.equals("Table Grid Color")) {
            gridColor = color;
        }
        lastModified = System.currentTimeMillis();
    }

    // names are compared by reference, so callers pass the literal keys
    public Color getColor(String name) {
        // A name that matches none of the keys returns white rather than null. The calls inside
        // this class pass literals, which Java interns, so they match.
        Color color = null;
        if (name == "Odd Background") {
            color = oddBackground;
        } else if (name == "Odd Foreground") {
            color = oddForeground;
        } else if (name == "Even Background") {
            color = evenBackground;
        } else if (name == "Even Foreground") {
            color = evenForeground;
        } else if (name == "Even Matched Set Color") {
            color = evenMatchedSetColor;
        } else if (name == "Odd Matched Set Color") {
            color = oddMatchedSetColor;
        } else if (name == "Table Grid Color") {
            color = gridColor;
        } else {
            color = Color.WHITE;
        }
        return color;
    }

    /**
     * Returns the table's font size, the same value setRowGap writes.
     */
    public int getPreferredWidth() {
        return tableSettings.getFontSize();
    }

    public void setRowGap(int size) {
        tableSettings.setFontSize(size);
        lastModified = System.currentTimeMillis();
    }

    public void setColumnOrder(ObjectListView columnOrder) {
        tableSettings.setColumnOrder(columnOrder);
        lastModified = System.currentTimeMillis();
    }

    public long getLastModified() {
        return lastModified;
    }

    public Property getRowInsets() {
        return rowInsets;
    }

    public int getRowInsetsHeight() {
        int height = 0;
        try {
            if (rowInsets == null) {
                height = 0;
            } else {
                // Twice the inset value: an inset of 3 gives a height of 6.
                height = 2 * ((Integer) rowInsets.getValue()).intValue();
            }
        } catch (Exception exception) {
            // A failed read, such as a value that is not an Integer, is reported and the height
            // stays 0.
            ErrorReporter.report(exception, getClass(), "Get Insets Value");
        }
        return height;
    }

    /**
     * Returns the live TableSettings, not a copy; changes made through it do not update
     * lastModified.
     */
    public TableSettings getColumnWidths() {
        return tableSettings;
    }

    public void copyFrom(ContraTableSettings other) {
        // Copying from itself or from null does nothing.
        if ((other == this) || (other == null)) {
            return;
        }
        tableSettings.copyFrom(other.getColumnWidths());
        // Both inset properties must be non-null, so neither object may have been released.
        rowInsets.setValue(other.rowInsets.getValue());
        // Colors are read through getColor with literal keys, so they pass its reference checks.
        oddBackground = other.getColor("Odd Background");
        oddForeground = other.getColor("Odd Foreground");
        evenBackground = other.getColor("Even Background");
        evenForeground = other.getColor("Even Foreground");
        evenMatchedSetColor = other.getColor("Even Matched Set Color");
        oddMatchedSetColor = other.getColor("Odd Matched Set Color");
        gridColor = other.getColor("Table Grid Color");
        lastModified = System.currentTimeMillis();
    }

    public void loadSettings(XmlNode root) {
        // Stamped first, so even a load that fails partway counts as a change.
        lastModified = System.currentTimeMillis();
        // Each missing node leaves the current values in place; any exception ends the load but
        // keeps whatever was applied before it.
        try {
            XmlNode tableNode = root.getChild("table_settings");
            if (tableNode != null) {
                tableSettings.loadFromXml(tableNode);
                oddBackground = tableSettings.getOddBackground();
                oddForeground = tableSettings.getOddForeground();
                evenBackground = tableSettings.getEvenBackground();
                evenForeground = tableSettings.getEvenForeground();

                XmlNode insetsNode = tableNode.getChild("row_insets");
                if (insetsNode != null) {
                    // The inset property is replaced by one built from the first child of
                    // row_insets, which is the layout toSettings writes.
                    rowInsets = PropertyFactory.getInstance().propertyFromElement(
                            (XmlNode) insetsNode.getChildren().firstElement());
                }
            }
            XmlNode matchedSetNode = root.getChild("matched_set_colors");
            if (matchedSetNode != null) {
                String oddValue = matchedSetNode.getAttribute("odd_matched_set");
                // Colors are stored as decimal getRGB values: opaque white is written as -1, and
                // new Color(-1) restores white with full alpha.
                oddMatchedSetColor = new Color(Integer.parseInt(oddValue));
                String evenValue = matchedSetNode.getAttribute("even_matched_set");
                evenMatchedSetColor = new Color(Integer.parseInt(evenValue));
            }
            XmlNode gridNode = root.getChild("table_grid_color");
            if (gridNode != null) {
        // table grid color
                String gridValue = gridNode.getAttribute("color");
                gridColor = new Color(Integer.parseInt(gridValue));
            }
            // Runs after the grid color is read, so for outdated settings the computed grid color
            // replaces the saved one.
            if (isOutdatedVersion(root.getAttribute("version"))) upgradeColors();
        } catch (Throwable throwable) {
            ErrorReporter.report(throwable, getClass(), "COM - load columns from xml");
        }
    }

    public XmlNode toSettings() {
        XmlNode root = new XmlNode("settings");
        // Writing V2 marks the output as current, so loading it back skips upgradeColors.
        root.setAttribute("version", "V2");
        XmlNode insetsNode = new XmlNode("row_insets");
        insetsNode.addChild(PropertyFactory.getInstance().propertyToElement(rowInsets));
        XmlNode tableNode = tableSettings.toXml();
        // row_insets is nested inside the table node, which is where loadSettings looks for it.
        tableNode.addChild(insetsNode);
        root.addChild(tableNode);
        XmlNode matchedSetNode = new XmlNode("matched_set_colors");
        matchedSetNode.setAttribute("odd_matched_set", String.valueOf(oddMatchedSetColor.getRGB()));
        matchedSetNode.setAttribute("even_matched_set", String.valueOf(evenMatchedSetColor.getRGB()));
        root.addChild(matchedSetNode);
        XmlNode gridNode = new XmlNode("table_grid_color");
        gridNode.setAttribute("color", String.valueOf(gridColor.getRGB()));
        root.addChild(gridNode);
        return root;
    }

    public static ContraTableSettings loadDefault() {
        // Starts from constructor defaults and overlays the cached server copy when one exists.
        XmlNode root = ServerAPI.getInstance().getCachedSetting("COM_default.xml");
        ContraTableSettings settings = new ContraTableSettings();
        if (root != null) {
            settings.loadSettings(root);
        }
        return settings;
    }

    public static void saveDefault(ContraTableSettings settings) {
        XmlNode root = settings.toSettings();
        ServerAPI.getInstance().sendCachedRequest("COM_default.xml", root);
    }

    @Override
    public Object clone() {
        // Builds fresh defaults and copies the values in, so the copy owns its own TableSettings
        // and inset property.
        ContraTableSettings copy = new ContraTableSettings();
        copy.copyFrom(this);
        return copy;
    }

    // settings without a "V<n>" version older than V2 need the grid color patched
    private boolean isOutdatedVersion(String version) {
        // Null or a missing V prefix counts as outdated; otherwise the number after V is compared
        // with 2. V1 is outdated, V2 and V10 are not, and an unparsable number such as Vx is
        // reported and treated as current.
        if (version == null) return true;
        try {
            if (!version.startsWith("V")) return true;
            if (Integer.parseInt(version.substring(1)) < Integer.parseInt("V2".substring(1))) return true;
            return false;
        } catch (Throwable throwable) {
            ErrorReporter.report(throwable, getClass(), "Charts - verify if the settings can be patched");
        }
        return false;
    }

    private void upgradeColors(){
        try{
            // Going through setColor also stamps lastModified; a failure is reported, not thrown.
            setColor("Table Grid Color", ThemeColors.computeGridColorAgainst(getColor("Odd Background"), getColor("Even Background")));
        } catch (Throwable throwable){
            ErrorReporter.report(throwable, getClass(), "Charts - patch the settings");
        }
    }


    public void loadColors(ContraOrderTheme theme) {
        // The theme keys differ from the names setColor takes. Each value is cast to Color, so a
        // setting that is not a Color throws ClassCastException out of this method.
        setColor("Odd Background", (Color)theme.getSetting("Odd rows Background").getValue());
        setColor("Odd Foreground", (Color)theme.getSetting("Odd rows Foreground").getValue());
        setColor("Even Background", (Color)theme.getSetting("Even rows Background").getValue());
        setColor("Even Foreground", (Color)theme.getSetting("Even rows Foreground").getValue());
        setColor("Odd Matched Set Color", (Color)theme.getSetting("Odd Matched Set Color").getValue());
        setColor("Even Matched Set Color", (Color)theme.getSetting("Even Matched Set Color").getValue());
        setColor("Table Grid Color", (Color)theme.getSetting("Table Grid Color").getValue());
        lastModified = System.currentTimeMillis();
    }

    public void saveColors(ContraOrderTheme theme) {
        // Writes the same seven colors back under the theme keys without touching lastModified.
        theme.getSetting("Odd rows Background").setValue(getColor("Odd Background"));
        theme.getSetting("Odd rows Foreground").setValue(getColor("Odd Foreground"));
        theme.getSetting("Even rows Background").setValue(getColor("Even Background"));
        theme.getSetting("Even rows Foreground").setValue(getColor("Even Foreground"));
        theme.getSetting("Odd Matched Set Color").setValue(getColor("Odd Matched Set Color"));
        theme.getSetting("Even Matched Set Color").setValue(getColor("Even Matched Set Color"));
        theme.getSetting("Table Grid Color").setValue(getColor("Table Grid Color"));
    }
}

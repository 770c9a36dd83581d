/*
 * Holds the settings of one quote page window: a property group seeded with defaults at
 * construction, the name of the active page, and a map from page name to page index. Settings come
 * either from a cached response fetched through ServiceLocator or from an XmlNode. Older versions
 * are upgraded by patch methods after the values are applied, and saving always writes the "V3"
 * layout. The theme methods copy colors between the properties and a QuotePagesTheme in either
 * direction. release sets the property group to null, so it must be the last call on an instance.
 */
package CVS.quotes.ui;

import CVS.quotes.ServiceLocator;
import CVS.ProductConfig;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.font.FontSettings;
import CVS.LifecycleObject;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.properties.Property;
import CVS.xml.XmlNode;
import CVS.collections.NullSafeHashtable;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.util.Set;
import java.util.Vector;

/**
 * Contains all the settings for a single instance of a quote page window.
 */

public class QuotesPageSettings extends LifecycleObject {

    /**
     * Holds the property model; clone and setSettings replace it with a new group, and release
     * sets it to null.
     */
    private PropertyGroup settingsStore = new PropertyGroup();
    private String activePage;
    /**
     * Maps page name to a boxed Integer index; getPageIndex turns a missing entry into -1, and
     * toXml skips negative indexes.
     */
    private NullSafeHashtable pageIndexes = new NullSafeHashtable();
    private PageFontSettings fontSettings;

    public QuotesPageSettings() {
        super();
        // Defaults are registered first, so the property group is already populated when
        // PageFontSettings receives this object.
        initDefaults();
        fontSettings = new PageFontSettings(this);
    }

    @Override
    public void release()
    {
        // Returns early when isReleased2 reports an earlier release, so a second call never
        // reaches the store that is already null.
        if (isReleased2())
            return;
        settingsStore.release();
        settingsStore = null;
        pageIndexes.clear();
        super.release();
    }

    @Override
    public Object clone() {
        // The copy registers its own defaults and then gets a group built from this model; its
        // activePage and page indexes keep the new object's initial empty values.
        QuotesPageSettings ps = new QuotesPageSettings();
        PropertyContainer pc = settingsStore.getModel();
        ps.settingsStore = new PropertyGroup(pc);
        return ps;
    }

    public void loadSettings(String productCode) {
        // If nothing is cached under the code, the lookup is retried with "Quotes Pages" replaced
        // by "Quote Pages", e.g. "My Quotes Pages" becomes "My Quote Pages"; if both lookups
        // return null, loadFromXml leaves everything unchanged.
        XmlNode response = ServiceLocator.getInstance().getCachedResponse(productCode);
        if (response == null) {
            response = ServiceLocator.getInstance().getCachedResponse(productCode.replaceAll("Quotes Pages", "Quote Pages"));
        }
        loadFromXml(response);
    }

    public void loadFromXml(XmlNode el) {
        PropertyContainer pc = settingsStore.getModel();
        if (el != null) {
            XmlNode properties = null;
            try {
                // The expected shape is settings/properties/first child; if properties is missing
                // or has no children, the exception path uses the element itself as the property
                // source.
                properties = el.getChild("properties");
                properties = ((XmlNode) properties.getChildren().firstElement());
            } catch (Throwable th) {
                properties = el;
            }
            // Loaded values are applied before the patches run, so a patch overwrites whatever the
            // file held for its keys.
            pc.setPropertyKind(properties);
            // A missing version counts as older than both, so such a file gets both patches; "V2"
            // gets only the V3 patch, and "V3" gets neither.
            String settingsVersion = el.getAttribute("version");
            if (isVersionOlder(settingsVersion, "V2"))
                patchV2Settings();
            if (isVersionOlder(settingsVersion, "V3"))
                patchV3Settings();
            XmlNode pages = el.getChild("pages");
            if (pages != null) {
                activePage = pages.getAttribute("active_page");
                Vector<XmlNode> children = (Vector<XmlNode>) pages.getChildren();
                for (XmlNode page : children) {
                    String pageName = page.getAttribute("name");
                    // A missing or non-numeric index is stored as -1, which toXml drops on the
                    // next save.
                    int pageIndex = -1;
                    try {
                        pageIndex = Integer.parseInt(page.getAttribute("index"));
                    } catch (Throwable th) {
                    }
                    putPageIndex(pageName, pageIndex);
                }
            }
        }
    }

    public void saveSettings(String name) {
        // Serializes the current state with toXml and sends it under the given name.
        ServiceLocator.getInstance().sendCachedRequest(name, toXml());
    }

    public XmlNode toXml() {
        // Any failure while building is reported, and the element built up to that point is still
        // returned.
        XmlNode el = new XmlNode("settings");
        try {
            XmlNode properties = new XmlNode("properties");
            PropertyContainer pc = settingsStore.getModel();
            properties.addChild(pc.getPropertyKind());
            el.addChild(properties);
            el.setAttribute("version", "V3");
            XmlNode pages = new XmlNode("pages");
            pages.setAttribute("active_page", activePage);
            Set keys = pageIndexes.keySet();
            for (Object object : keys) {
                String pageName = (String) object;
                int pageIndex = getPageIndex(pageName);
                // Only non-negative indexes are written, so a page stored as -1 is left out and
                // reads back as missing.
                if (pageIndex < 0) {
                    continue;
                }
                XmlNode page = new XmlNode("page");
                page.setAttribute("name", pageName);
                page.setAttribute("index", String.valueOf(pageIndex));
                pages.addChild(page);
            }
            el.addChild(pages);
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "Save Settings To XML");
        }
        return el;
    }

    public void loadDefault() {
        // The name uses underscores, so the fallback replacement in loadSettings leaves it
        // unchanged and the same key is looked up twice.
        loadSettings("Quotes_Pages_default.xml");
    }

    public void saveDefault() {
        saveSettings("Quotes_Pages_default.xml");
    }

    private void initDefaults() {
        // Each default is created by the factory and handed to the group's change listener through
        // visit.
        PropertyFactory pf = PropertyFactory.getInstance();
        PropertyVisitor pv = settingsStore.getChangeListener();
        // Targets offered for a double click on a symbol
        Vector v = new Vector();
        v.addElement("Chart");
        v.addElement("Options");
        v.addElement("Contract Details");
        // The Font Size default is the size of FontFactory's default plain font, not a fixed
        // number.
        int fontSize = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).getSize();
        // Both branches register the same twelve keys with the same types and differ only in some
        // color values.
        if (ProductConfig.isQtBased()) {
            pv.visit(pf.colorProperty("Header Background", Color.WHITE));
            pv.visit(pf.colorProperty("Header Foreground", Color.BLACK));
            pv.visit(pf.colorProperty("Titled Row Background", new Color(204, 204, 255)));
            pv.visit(pf.colorProperty("Titled Row Foreground", new Color(0, 51, 102)));
            pv.visit(pf.colorProperty("Row Background", Color.WHITE));
            pv.visit(pf.colorProperty("Row Foreground", Color.BLACK));
            pv.visit(pf.boolProperty("Enable Highlight", Boolean.TRUE.booleanValue()));
            pv.visit(pf.colorProperty("Highlight Background", Color.YELLOW));
            pv.visit(pf.colorProperty("Highlight Foreground", Color.BLACK));
            pv.visit(pf.colorProperty("Net Change Positive Color", new Color(0, 51, 153)));
            pv.visit(pf.colorProperty("Net Change Negative Color", new Color(204, 51, 0)));
            pv.visit(pf.stringProperty("Double Click On Symbol", "Chart", v.elements()));
        } else {
            pv.visit(pf.colorProperty("Header Background", Color.WHITE));
            pv.visit(pf.colorProperty("Header Foreground", Color.BLACK));
            pv.visit(pf.colorProperty("Titled Row Background", new Color(127, 127, 127)));
            pv.visit(pf.colorProperty("Titled Row Foreground", Color.WHITE));
            pv.visit(pf.colorProperty("Row Background", Color.WHITE));
            pv.visit(pf.colorProperty("Row Foreground", Color.BLACK));
            pv.visit(pf.boolProperty("Enable Highlight", Boolean.TRUE.booleanValue()));
            pv.visit(pf.colorProperty("Highlight Background", new Color(255, 255, 153)));
            pv.visit(pf.colorProperty("Highlight Foreground", Color.BLACK));
            pv.visit(pf.colorProperty("Net Change Positive Color", new Color(0, 165, 0)));
            pv.visit(pf.colorProperty("Net Change Negative Color", Color.RED));
            pv.visit(pf.stringProperty("Double Click On Symbol", "Chart", v.elements()));
        }

        pv.visit(pf.boolProperty("Bold", true));
        pv.visit(pf.boolProperty("Override Font Size", true));
        pv.visit(pf.intProperty("Font Size", fontSize, 9, 36));
        pv.visit(pf.boolProperty("Override Font Family", false));
        pv.visit(pf.stringProperty("Font Family", FontFactory.defaultFamily.toString(), FontFactory.getFamilyNameEnumeration()));
        pv.visit(pf.colorProperty("Separator Color", Color.RED));
        // The grid color default is derived from white, the same as the Row Background default;
        // patchV2Settings recomputes it from the row background actually loaded.
        pv.visit(pf.colorProperty("Table Grid Color", ThemeColors.computeGridColor(Color.WHITE)));
        // Defaults to true only when the product type is 22 or 53.
        pv.visit(pf.boolProperty("Show year digit after month abbreviation", ProductConfig.getProductType() == 22 || ProductConfig.getProductType() == 53));
        pv.visit(pf.boolProperty("Use alternate layout", false));
        // Row Insets defaults to 5, which getRowPadding doubles to 10.
        pv.visit(pf.intProperty("Row Insets", 5, 0, 15));
    }

    public void applyThemeColors(QuotePagesTheme theme) {
        PropertyContainer pc = settingsStore.getModel();
        // Pushes the ten color properties into the theme; the separator and grid colors, the
        // highlight switch, the font and the insets are not written.
        theme.getSetting("page header background color").setValue(pc.getProperty("Header Background").getValue());
        theme.getSetting("page header foreground color").setValue(pc.getProperty("Header Foreground").getValue());
        theme.getSetting("titled row background color").setValue(pc.getProperty("Titled Row Background").getValue());
        theme.getSetting("titled row foreground color").setValue(pc.getProperty("Titled Row Foreground").getValue());
        theme.getSetting("row background color").setValue(pc.getProperty("Row Background").getValue());
        theme.getSetting("row foreground color").setValue(pc.getProperty("Row Foreground").getValue());
        theme.getSetting("highlight background color").setValue(pc.getProperty("Highlight Background").getValue());
        theme.getSetting("highlight foreground color").setValue(pc.getProperty("Highlight Foreground").getValue());
        theme.getSetting("positive net change").setValue(pc.getProperty("Net Change Positive Color").getValue());
        theme.getSetting("negative net change").setValue(pc.getProperty("Net Change Negative Color").getValue());
    }

    public void saveThemeColors(QuotePagesTheme theme) {
        PropertyContainer pc = settingsStore.getModel();
        // Besides the colors, this resets Enable Highlight and Bold to true, Font Size to the
        // default plain size and Row Insets to 5, whatever the theme holds.
        int fontSize = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).getSize();
        pc.getProperty("Header Background").setValue(theme.getSetting("page header background color").getValue());
        pc.getProperty("Header Foreground").setValue(theme.getSetting("page header foreground color").getValue());
        pc.getProperty("Titled Row Background").setValue(theme.getSetting("titled row background color").getValue());
        pc.getProperty("Titled Row Foreground").setValue(theme.getSetting("titled row foreground color").getValue());
        pc.getProperty("Row Background").setValue(theme.getSetting("row background color").getValue());
        pc.getProperty("Row Foreground").setValue(theme.getSetting("row foreground color").getValue());
        pc.getProperty("Enable Highlight").setValue(Boolean.TRUE);
        pc.getProperty("Highlight Background").setValue(theme.getSetting("highlight background color").getValue());
        pc.getProperty("Highlight Foreground").setValue(theme.getSetting("highlight foreground color").getValue());
        // Separator Color is taken from the theme's row background setting, so separators end up
        // drawn in the row background color.
        pc.getProperty("Separator Color").setValue(theme.getSetting("row background color").getValue());
        pc.getProperty("Table Grid Color").setValue(theme.getSetting("table grid color").getValue());
        pc.getProperty("Net Change Positive Color").setValue(theme.getSetting("positive net change").getValue());
        pc.getProperty("Net Change Negative Color").setValue(theme.getSetting("negative net change").getValue());
        pc.getProperty("Bold").setValue(true);
        pc.getProperty("Font Size").setValue(fontSize);
        pc.getProperty("Row Insets").setValue(5);
    }

    public PropertyContainer getSettings() {
        return settingsStore.getModel();
    }

    public void setSettings(PropertyContainer pc) {
        // Builds a new group around the given container; activePage and the page indexes are left
        // unchanged.
        settingsStore = new PropertyGroup(pc);
    }

    public int getRowPadding() {
        try {
            // Returns twice Row Insets, e.g. 5 gives 10; if the property is missing or its value
            // is not an Integer, the error is reported and 0 is returned.
            return 2 * ((Integer) settingsStore.getModel().getProperty("Row Insets").getValue()).intValue();
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass(), "Get Insets Value");
        }
        return 0;
    }

    public String getActivePage() {
        return activePage;
    }

    public void setActivePage(String pageName) {
        activePage = pageName;
    }

    public void putPageIndex(String pageName, int pageIndex) {
        // A later call for the same name replaces the earlier index.
        pageIndexes.put(pageName, Integer.valueOf(pageIndex));
    }

    public int getPageIndex(String pageName) {
        Integer qpe = (Integer) pageIndexes.get(pageName);
        return (qpe != null) ? qpe.intValue() : -1;
    }

    /**
     * Returns the PageFontSettings created in the constructor.
     */
    public FontSettings getTableModel() {
        return this.fontSettings;
    }

    /*
     *  Checks to see if the version is older than the given one
     */
    private boolean isVersionOlder(String settingsVersion, String givenVersion) {
        // Null on either side counts as older, so the patch runs.
        if (settingsVersion == null || givenVersion == null) {
            return true;
        }
        try {
            // Compares the numbers after "V", e.g. "V10" against "V3" compares 10 with 3 and is
            // not older; a value without the "V" prefix counts as older, while a non-numeric
            // suffix such as "Vx" throws, is reported and counts as not older.
            if (!settingsVersion.startsWith("V") || !givenVersion.startsWith("V") ||
                    Integer.parseInt(settingsVersion.substring(1)) < Integer.parseInt(givenVersion.substring(1))) {
                return true;
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "Charts - verify if the settings can be patched");
        }
        return false;
    }

    private void patchV2Settings() {
        try {
            // The row background read here is the value just loaded from the XML, so the grid
            // color is derived from it.
            Color rowBg = (Color) getSettings().getProperty("Row Background").getValue();
            Color grid = ThemeColors.computeGridColor(rowBg);
            getSettings().getProperty("Table Grid Color").setValue(grid);
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "Charts - patch the settings");
        }
    }

    private void patchV3Settings() {
        try {
            // Overrides the loaded font size, Bold and Row Insets with the current defaults: the
            // default plain font size, true and 5.
            int fontSize = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).getSize();
            getSettings().getProperty("Font Size").setValue(Integer.valueOf(fontSize));
            getSettings().getProperty("Bold").setValue(true);
            getSettings().getProperty("Row Insets").setValue(5);
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "Charts - patch the settings");
        }
    }

    /**
     * Returns null when the property is absent or reading it fails; failures are reported instead
     * of thrown.
     */
    final Object getPropertyValue(String propertyName) {
        Object propertyValue = null;
        try {
            Property prop = getSettings().getProperty(propertyName);
            if (prop != null) {
                propertyValue = prop.getValue();
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "FQP - Settings - Get property value for " + propertyName);
        }
        return propertyValue;
    }

    /**
     * Does nothing for an unknown name; failures are reported instead of thrown.
     */
    private void setPropertyValue(String propertyName, Object propertyValue) {
        try {
            Property prop = getSettings().getProperty(propertyName);
            if (prop != null) {
                prop.setValue(propertyValue);
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "FQP - Settings - Set property " + propertyName + " value to " + propertyValue);
        }
    }
}

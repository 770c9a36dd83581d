/*
 * Owns the time-and-sales window's settings as one PropertyContainer, which is filled with
 * defaults at construction, and offers typed getters and setters over its named properties.
 * loadFrom applies stored XML and, when the version tag is missing, lacks the V prefix or is below
 * 2, recomputes the grid color from the row colors. save returns the settings tagged V2, and
 * persist writes them to the server's Time_and_Sales.xml. The getters look properties up by name
 * and cast their values, so every key must match a name registered in createDefaultSettings.
 */
package CVS.timesales;

import CVS.ProductConfig;
import CVS.contract.Contract;
import CVS.contract.ContractField;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.properties.StringConstraints;
import CVS.quotes.ServerAPI;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;
import CVS.ComponentsV2.ThemeColors;
import CVS.workspace.TriggeringManager;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;

class TimeSalesPreferences {
    /**
     * This field is assigned only in the constructor; all other methods read or change the
     * settings through it.
     */
    private PropertyContainer settings;
    
    /*
     * The alignement is defined as int but is better to read as string for
     * user. So this convert between both.
     */
    private final Hashtable alignmentValues = new Hashtable();

    public TimeSalesPreferences() {
        this.settings = createDefaultSettings();
     
    }

    @Override
    public Object clone() {
        // A fresh instance already holds every default property, so copyFrom only has to overwrite
        // the values; the copy gets its own container.
        TimeSalesPreferences copy = new TimeSalesPreferences();
        copy.copyFrom(this);
        return copy;
    }

    public void copyFrom(TimeSalesPreferences other) {
        PropertyContainer otherSettings = other.settings;
        settings.copyFrom(otherSettings);

    }

    public PropertyContainer getSettings() {
        return settings;
    }

    private PropertyContainer createDefaultSettings() {

        PropertyFactory factory = PropertyFactory.getInstance();
        PropertyGroup group = new PropertyGroup();
        // Every default is registered through this group's change visitor, and the group's model
        // returned at the end becomes the settings container.
        PropertyVisitor visitor = group.getChangeListener();

        // Product type 1 gets yellow and orange rows with one set of five highlight colors; any
        // other type gets white and light grey rows with a different set.
        if (ProductConfig.getProductType() == 1) {

            Color evenRow = new Color(255, 255, 204);
            Color oddRow = new Color(255, 204, 102);

            visitor.visit(factory.colorProperty("even row", evenRow));
            visitor.visit(factory.colorProperty("odd row", oddRow));
            // The grid color is derived from the two row colors with the same call that
            // patchGridColor uses, so fresh defaults and patched old files agree.
            visitor.visit(factory.colorProperty("Table Grid Color",
                    ThemeColors.computeGridColorAgainst(evenRow, oddRow)));
            visitor.visit(factory.colorProperty("hg_level_1", new Color(50,
                            150, 255)));
            visitor.visit(factory
                    .colorProperty("hg_level_2", new Color(0, 155, 155)));
            visitor.visit(factory.colorProperty("hg_level_3", new Color(200,
                            100, 0)));
            visitor.visit(factory.colorProperty("hg_level_4", new Color(155,
                            155, 0)));
            visitor.visit(factory.colorProperty("hg_level_5", new Color(0, 150,
                            100)));

        } else {
            Color evenRow = Color.WHITE;
            Color oddRow = new Color(242, 242, 242);

            visitor.visit(factory.colorProperty("even row", evenRow));
            visitor.visit(factory.colorProperty("odd row", oddRow));
            visitor.visit(factory.colorProperty("Table Grid Color",
                    ThemeColors.computeGridColorAgainst(evenRow, oddRow)));

            visitor.visit(factory.colorProperty("hg_level_1", new Color(255,
                            255, 204)));
            visitor.visit(factory.colorProperty("hg_level_2", new Color(150,
                            235, 255)));
            visitor.visit(factory.colorProperty("hg_level_3", new Color(204,
                            204, 255)));
            visitor.visit(factory.colorProperty("hg_level_4", new Color(255,
                            190, 220)));
            visitor.visit(factory.colorProperty("hg_level_5", new Color(255,
                            145, 117)));
            
        }
        // Depth for hightlighting coloring of cells since last session
        final int minCoDepth = 1;
        final int maxCoDepth = 5;
        visitor.visit(factory.intProperty("highlightLevels",
                minCoDepth, minCoDepth, maxCoDepth));

        visitor.visit(factory.colorProperty("new session fgcolor", Color.BLACK));
        visitor.visit(factory.colorProperty("new session bkcolor", Color.RED));
        visitor.visit(factory.colorProperty("high bkcolor", Color.GREEN));
        visitor.visit(factory.colorProperty("low bkcolor", Color.RED));
        visitor.visit(factory.colorProperty("foreground color", Color.BLACK));
        visitor.visit(factory.colorProperty("even rows foreground color", Color.BLACK));
        visitor.visit(factory.boolProperty("Vertical scroll", false));
        visitor.visit(factory.boolProperty("Session High Low Values", true));
        visitor.visit(factory.boolProperty("show size", false));
        
        visitor.visit(factory.boolProperty("Show_Trade_Size", false));
        // The default of 3 is also what getTradingSizeDigits falls back to when this property is
        // missing.
        visitor.visit(factory.intProperty("Trading_Size_Allocated_Characters", 3, 1, 9));
        StringConstraints tradeSizeRendering = new StringConstraints();
        // Only PARENTHESIS and SEPARATOR are offered as choices, so UNDETERMINED only comes back
        // from getTradingSizeRendering for other stored text.
        tradeSizeRendering.options = new Vector<>(2);
        tradeSizeRendering.options.add(SizeRendering.PARENTHESIS.getLabel());
        tradeSizeRendering.options.add(SizeRendering.SEPARATOR.getLabel());
        visitor.visit(factory.radioProperty("Trading_Size_Rendering", SizeRendering.PARENTHESIS.getLabel(), tradeSizeRendering));

        // Maps the alignment name shown to the user to its JLabel constant, and getAlignment
        // looks up the stored name here. The choices come from keys(), whose order Hashtable does
        // not fix.
        alignmentValues.put("Left",   new Integer(JLabel.LEFT));
        alignmentValues.put("Center", new Integer(JLabel.CENTER));
        alignmentValues.put("Right",  new Integer(JLabel.RIGHT));

        visitor.visit(factory.stringProperty("Text_Lines_Alignment",
                    "Left", alignmentValues.keys()));

        visitor.visit(factory.boolProperty("Show New Trades on Top", true));
        visitor.visit(factory.boolProperty("streaming", true));
        visitor.visit(factory.boolProperty("enable_streaming", true));
        visitor.visit(factory.boolProperty("are newest trades active", true));
        // These three hold per-session state as text; persist blanks them before writing, and the
        // time getters parse them back to long.
        visitor.visit(factory.stringProperty("from time", ""));
        visitor.visit(factory.stringProperty("to time", ""));
        visitor.visit(factory.stringProperty("contract string repr", ""));

        visitor.visit(factory.boolProperty("Show Filters", true));
        visitor.visit(factory.intProperty("Row Insets", 0, 0, 15));

        visitor.visit(factory.boolProperty("Is Top Panel Folded", false));

        visitor.visit(factory.boolProperty("Print_Filter", true));
        visitor.visit(factory.boolProperty("Print_Page_Nr", false));
        visitor.visit(factory.boolProperty("Print_Dialog", true));

        return group.getModel();
    }

    public void loadFrom(final XmlNode element) {

        // The XML is applied first, so patchGridColor then works on the loaded row colors and its
        // result is not overwritten by the file.
        settings.setPropertyKind(element);


        String version = element.getAttribute("version");
        // Example: a file tagged V1, or one with no version attribute, has its Table Grid Color
        // recomputed; a V2 file is kept as loaded.
        if (isVersionOutdated(version)) {
            patchGridColor();
        } 
        
    }


    public XmlNode save() {
        XmlNode element = settings.getPropertyKind();
        // This tag and the "V2" literal in isVersionOutdated must change together; if the current
        // version there were higher, every file saved here would be patched again on each load.
        element.setAttribute("version", "V2");
        return (element);
    }

    public void addSettingsListener(PropertyListener listener) {
        // Attaches the same listener to each property now in the container; call
        // removeSettingsListener with the same listener object to detach it again.
        Enumeration enumeration = settings.propertyNames();
        while (enumeration.hasMoreElements()) {
            String name = (String) enumeration.nextElement();
            Property property = settings.getProperty(name);
            property.addChangeListener(listener);

        }

    }

    public void removeSettingsListener(PropertyListener listener) {
        Enumeration enumeration = settings.propertyNames();
        while (enumeration.hasMoreElements()) {
            String name = (String) enumeration.nextElement();
            Property property = settings.getProperty(name);
            property.removeChangeListener(listener);

        }

    }

    public void persist() {
        // The group is created here and released at the end, once its model has been written.
        PropertyGroup group = new PropertyGroup(settings);
        PropertyContainer container = group.getModel();

        // The contract and time range are blanked in the group's model before it is written, so
        // they are not stored in Time_and_Sales.xml.
        container.getProperty("contract string repr").setValue("");
        container.getProperty("from time").setValue("");
        container.getProperty("to time").setValue("");

        XmlNode element = container.getPropertyKind();

        ServerAPI.getInstance().writeSettings(
                                        "Time_and_Sales.xml",
                                        true, element);
        // After writing, the vertical scroll choice is pushed to both the triggering layout and
        // the shared VerticalScrollSettings; isVerticalScroll reads the settings field, not the
        // group's model.
        TriggeringManager.setVerticalLayout(isVerticalScroll());
        VerticalScrollSettings.getInstance().setVerticalScroll(isVerticalScroll());
        group.release();
    }

    public int getRowInsets() {
        try {
            Property property = settings.getProperty("Row Insets");

            int result = ((Integer) property.getValue()).intValue();
            // The stored inset is doubled, e.g. a setting of 3 gives 6; a missing property or a
            // non-Integer value is reported and gives 0.
            return (2 * result);
        } catch (Exception exception) {
            ErrorReporter.report(exception, this.getClass(), "Get Insets Value");
            return 0;
        }
    }
    
    SizeRendering getTradingSizeRendering() {
        Property property = settings.getProperty("Trading_Size_Rendering");
        // A missing property, a null value or text that matches neither label all give
        // UNDETERMINED; TradingSizePanel treats that like SEPARATOR when it picks its combo
        // selection.
        if (property == null) {
            return SizeRendering.UNDETERMINED;
        }
        Object value = property.getValue();
        if (value == null) {
            return SizeRendering.UNDETERMINED;
        }
        String rep = value.toString();
        if (SizeRendering.PARENTHESIS.getLabel().equals(rep)) {
            return SizeRendering.PARENTHESIS;
        }
        if (SizeRendering.SEPARATOR.getLabel().equals(rep)) {
            return SizeRendering.SEPARATOR;
        }
        return SizeRendering.UNDETERMINED;
    }

    int getTradingSizeDigits() {
        Property property = settings.getProperty("Trading_Size_Allocated_Characters");
        if (property == null) {
            // A present property's value is cast to Integer without a check.
            return 3;
        }
        return (Integer)property.getValue();
    }
    
    public Color getColor(String key) {
        if (key == null) {
            return null;
        }
        try {
            // A key with no property ends in the caught NullPointerException and gives null, like
            // a null key; a non-Color value fails the cast and propagates.
            Property property = settings.getProperty(key);
            Object value = property.getValue();
            return (Color) value;
        } catch (NullPointerException exception) {
        }
        return (null);
    }

    public void setColor(String key, Color value) {
        // A null key or color is ignored, and so is a key with no property, because its
        // NullPointerException is swallowed.
        if (key == null || value == null) {
            return;
        }
        try {
            Property property = settings.getProperty(key);
            property.setValue(value);
        } catch (NullPointerException exception) {
        }

    }

    public boolean isVerticalScroll() {
        // Like the other boolean getters that have no try block, this expects the property to
        // exist and to hold a Boolean; a missing property throws NullPointerException.
        Property property = settings.getProperty("Vertical scroll");
        Object value = property.getValue();
        return ((Boolean) value).booleanValue();
    }

    public boolean isShowTradeSize() {
        Property property = settings.getProperty("Show_Trade_Size");
        Object value = property.getValue();
        return ((Boolean) value).booleanValue();
    }
    

    public boolean isShowNewTradesOnTop() {
        Property property = settings.getProperty("Show New Trades on Top");
        Object value = property.getValue();
        return ((Boolean) value).booleanValue();
    }

    public boolean isSessionHighLowValues() {
        Property property = settings.getProperty("Session High Low Values");
        Object value = property.getValue();
        return ((Boolean) value).booleanValue();
    }

    public long getFromTime() {
        Property property = settings.getProperty("from time");
        // A null value or text that is not a whole number within the long range gives 0;
        // setFromTime stores the decimal form, so 1500 is stored as "1500" and read back as 1500.
        String fromStr = (String) property.getValue();
        long result = 0;
        if (fromStr != null) {
            try {
                result = Long.parseLong(fromStr);
            } catch (Exception exception) {
            }
        }
        return (result);
    }

    public void setFromTime(long time) {
        Property property = settings.getProperty("from time");
        property.setValue(Long.toString(time));
    }

    public long getToTime() {
        Property property = settings.getProperty("to time");
        // Parsing works as in getFromTime: null or unparseable text yields 0.
        String fromStr = (String) property.getValue();
        long result = 0;
        if (fromStr != null) {
            try {
                result = Long.parseLong(fromStr);
            } catch (Exception exception) {
            }
        }
        return (result);
    }

    public void setToTime(long time) {
        Property property = settings.getProperty("to time");
        property.setValue(Long.toString(time));
    }

    public void setContract(Contract c) {
        Property property = settings.getProperty("contract string repr");
        property.setValue(c);
    }

    public Contract getContract() {
        Property property = settings.getProperty("contract string repr");
        // The stored text is resolved with ContractField.findContract; null text or a lookup that
        // throws leaves the result null.
        String str = (String) property.getValue();
        Contract result = null;
        if (str != null) {
            try {
                result = ContractField.findContract(str);
            } catch (Exception exception) {
            }
        }
        return (result);
    }

    public boolean isStreaming() {
        // streaming and enable_streaming are separate properties; this pair of methods reads and
        // writes only streaming.
        Property property = settings.getProperty("streaming");
        Object value = property.getValue();
        return ((Boolean) value).booleanValue();
    }

    public void setStreaming(boolean b) {
        Property property = settings.getProperty("streaming");
        property.setValue(Boolean.valueOf(b));
    }

    public boolean isEnableStreaming() {
        // This class only reads enable_streaming; PreferencesCheckListener writes it when its
        // checkbox changes.
        Property property = settings.getProperty("enable_streaming");
        Object value = property.getValue();
        return ((Boolean) value).booleanValue();
    }

    public boolean isAreNewestTradesActive() {
        Property property = settings.getProperty("are newest trades active");
        Object value = property.getValue();
        return ((Boolean) value).booleanValue();
    }

    public void setAreNewestTradesActive(boolean b) {
        Property property = settings.getProperty("are newest trades active");
        property.setValue(Boolean.valueOf(b));
    }

    public boolean isPrintFilter() {
        Property property = settings.getProperty("Print_Filter");
        // A missing property makes getValue throw NullPointerException, and the catch returns the
        // default registered in createDefaultSettings: true here, false for page numbers, true for
        // the dialog.
        try {
            Object value = property.getValue();
            return ((Boolean) value).booleanValue();
        } catch (NullPointerException exception) {
            return true;
        }
    }

    public boolean isPrintPageNr() {
        Property property = settings.getProperty("Print_Page_Nr");
        try {
            Object value = property.getValue();
            return ((Boolean) value).booleanValue();
        } catch (NullPointerException exception) {
            return false;
        }
    }

    public boolean isPrintDialog() {
        Property property = settings.getProperty("Print_Dialog");
        try {
            Object value = property.getValue();
            return ((Boolean) value).booleanValue();
        } catch (NullPointerException exception) {
            return true;
        }
    }

    public void setPrintFilter(final boolean isFilterSelected) {
        Property property = settings.getProperty("Print_Filter");
        // The print-flag setters do nothing when their property is missing.
        try {
            property.setValue(Boolean.valueOf(isFilterSelected));
        } catch (NullPointerException exception) {
        }
    }

    public void setPrintPageNr(final boolean isPageNrSelected) {
        Property property = settings.getProperty("Print_Page_Nr");
        try {
            property.setValue(Boolean.valueOf(isPageNrSelected));
        } catch (NullPointerException exception) {
        }
    }

    public void setPrintDialog(final boolean isShowDialog) {
        Property property = settings.getProperty("Print_Dialog");
        try {
            property.setValue(Boolean.valueOf(isShowDialog));
        } catch (NullPointerException exception) {
        }
    }

    /**
     * Checks if the version of the settings is not the current one.
     */
    private boolean isVersionOutdated(String version) {
        // A missing tag counts as outdated, so files saved without a version get the grid color
        // patch.
        if (version == null) {
            return true;
        }

        try {
            // Example: "V1" parses to 1, which is below the current 2, so it is outdated; "V2" is
            // not; "X2" lacks the prefix and is outdated; "Vx" fails to parse, is reported, and
            // counts as current.
            if (!version.startsWith("V")) {
                return true;
            }
            int versionValue =
                        Integer.parseInt(version.substring(1));
            int currentVersionValue =
                        Integer.parseInt("V2".substring(1));

            if (versionValue < currentVersionValue) {
                return true;
            }
        } catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(),
                                 "Charts - verify if the settings can be patched");
        }

        return false;
    }

    private void patchGridColor() {
        try {
            // Recomputes the grid color from the row colors now in the settings; any failure is
            // reported instead of propagating out of loadFrom.
            setColor ("Table Grid Color", ThemeColors.computeGridColorAgainst(getColor("even row"),
                                                           getColor("odd row")));
        } catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(),
                                 "Charts - patch the settings");
        }

    }
    
    void setValue(String key, final String value) {
        // Stores raw text under any key, ignoring a null key or a missing property; alignment keys
        // must get one of Left, Center or Right for getAlignment to resolve them.
        if (key == null) {
            return;
        }
        try {
            Property property = settings.getProperty(key);
            property.setValue(value);
        } catch (NullPointerException exception) {
        }
    }
  
    int getAlignment(String key) {
        if (key == null) {
            return( 0 );  // center
        }
        try {
            // The stored alignment name is looked up in alignmentValues, e.g. "Right" gives
            // JLabel.RIGHT; a name not in the table gives null, its unboxing throws, and the error
            // is reported before 0 is returned.
            Property property = settings.getProperty(key);
            Object value = property.getValue();
            return  ((Integer)
                (alignmentValues.get(value))).intValue();
            
        }catch (Throwable throwable){
            ErrorReporter.report(throwable, this.getClass(),
                                 "Preferences - getAlignment() - " + key );
        }
        return( 0 );
    }
    
    public void mixColors(String firstColorKey, String secondColorKey) {
        // Empty keys return early with no change.
        if (firstColorKey.isEmpty() || secondColorKey.isEmpty()) {
            return;
        }
        Color firstColor = getColor(firstColorKey);
        Color secondColor = getColor(secondColorKey);
        // The second color is replaced by a mix of the two only when both colors are equal;
        // otherwise nothing changes.
        if (firstColor.equals(secondColor)) {
            Color midColor = ColorUtil.mix(firstColor, secondColor, false);
            Property secondProperty = settings.getProperty(secondColorKey);
            secondProperty.setValue(midColor);
        }
    }
}

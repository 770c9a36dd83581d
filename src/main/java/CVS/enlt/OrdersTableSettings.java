/*
 * Holds how the orders table looks: a TableSettings for columns, font size and odd/even row
 * colors, a row-insets property, and extra colors for matched sets, spreads, legs and the grid.
 * Every mutator stamps lastChangeTime, so a holder can compare timestamps to notice changes. The
 * state round-trips through toXmlElement and loadSettings in a V2 format, through a ColorTheme by
 * setting name, and through copyFrom and clone. loadDefault and saveDefault move the XML through
 * the service locator's cache under a fixed name.
 */
package CVS.enlt;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.model.TableSettings;
import CVS.collections.ObjectListView;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;

/**
 * The Table Settings (Columns and color)
 */
public class OrdersTableSettings extends LifecycleObject  {
    /**
     * Created first because field initializers run in source order, so the four row-color fields
     * below copy its default colors.
     */
    private TableSettings tableSettings= new TableSettings() ;

    private Property rowInsets;

    private Color oddBackground = tableSettings.getOddBackground();
    private Color oddForeground = tableSettings.getOddForeground();

    private Color evenBackground = tableSettings.getEvenBackground();
    private Color evenForeground = tableSettings.getEvenForeground();

    /**
     * By default the even matched-set color equals the default spreadColor, and the odd one equals
     * the default legsColor.
     */
    private Color evenMatchedSetColor = new Color(222, 255, 222);
    private Color oddMatchedSetColor = new Color(255, 255, 222);

    private Color tableGridColor;
    private Color spreadColor= new Color(222, 255, 222);
    private Color legsColor= new Color(255, 255, 222);	
    
    /**
     * Wall-clock milliseconds of the last change; it is set by the constructor and by every
     * mutator.
     */
    private long lastChangeTime;


    /**
     * Construct a new instance with the default columns and colors.
     */
    public OrdersTableSettings() {

        // The grid color is derived from the default odd and even backgrounds, before the odd
        // background is set to white further down.
        tableGridColor = ThemeColors.computeGridColorAgainst(oddBackground, evenBackground);

        // Widths scale with the default plain font relative to 12 pt. For example, a 14 pt font
        // gives a ratio of about 1.167, so large columns get round(291.7) = 292 and small ones
        // round(175.0) = 175.
        float fontRatio = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).getSize() / 12.0f;

        int largeWidth = Math.round(250 * fontRatio);
        int smallWidth = Math.round(150 * fontRatio);


        // Columns are added in display order; the marker column keeps a fixed width of 20 whatever
        // the font.
        tableSettings.addColumnEntry(
                "MatchingMarker",
                20
        );

        tableSettings.addColumnEntry(
            "Id",
            smallWidth
        );

        tableSettings.addColumnEntry(
            "FromAccount",
            smallWidth
        );

        tableSettings.addColumnEntry(
                "OrderTime",
                largeWidth
        );

        tableSettings.addColumnEntry(
            "ClearingFirm",
            largeWidth
        );

        tableSettings.addColumnEntry(
            "Side",
            smallWidth
        );

        tableSettings.addColumnEntry(
            "Qty",
            smallWidth
        );

        tableSettings.addColumnEntry(
            "Contract",
            smallWidth
        );

        tableSettings.addColumnEntry(
            "Type",
            smallWidth
        );

        tableSettings.addColumnEntry(
            "Price",
            smallWidth
        );

        tableSettings.addColumnEntry(
            "ContractDescription",
            largeWidth
        );

        tableSettings.addColumnEntry(
            "Special Instructions",
            largeWidth
        );

        tableSettings.setOddBackground(Color.WHITE);

        rowInsets = PropertyFactory.getInstance().intProperty("Row Insets", 0, 0, 15);

        lastChangeTime = System.currentTimeMillis();
    }

    /* (non-Javadoc)
     * @see CVS.LifecycleObject#release()
     */
    @Override
    public void release() {
        if (isReleased2())
            return;
        tableSettings.release();
        // After release, getRowGapHeight returns 0 and copyFrom(OrdersTableSettings) would fail on
        // the null property.
        rowInsets = null;
        super.release();
    }

    /**
     * Set a color.
     * @param colorName
     * @param c
     */
    public void setColor(String colorName, Color c){
        // Names are compared with equals, so colorName must not be null. An unknown name changes
        // no color but still updates the timestamp.
        if (colorName.equals("Odd Background")) {
        	oddBackground= c;
        	// Only the four row colors are also pushed into tableSettings; the other colors live
        	// only in this object's fields.
        	tableSettings.setOddBackground(c);            
        } else
        if (colorName.equals("Odd Foreground")) {
        	oddForeground= c;
        	tableSettings.setOddForeground(c);            
        } else
        if (colorName.equals("Even Background")) {
        	evenBackground= c;
        	tableSettings.setEvenBackground(c);            
        } else
        if (colorName.equals("Even Foreground")) {
        	evenForeground= c;
        	tableSettings.setEvenForeground(c);	
        } else
		if (colorName.equals("Even Matched Set Color")) 
			evenMatchedSetColor= c;
		else
		if (colorName.equals("Odd Matched Set Color")) 
			oddMatchedSetColor= c;
        else
        if (colorName.equals("Table Grid Color")) 
        	tableGridColor= c;
        else       	
		if (colorName.equals("Spread Color")) 
        	spreadColor= c;
        else
		if (colorName.equals("Legs Color")) 
			legsColor= c;
        lastChangeTime = System.currentTimeMillis();
    }

    /**
     * Return a color.
     * @param colorName
     * @return Color
     */
    public Color getColor(String colorName) {
        // Names are compared by reference, so a match needs the very same String object, such as
        // the string literals used throughout this class, which are shared constants. An equal
        // string built at run time falls through to WHITE, as does any unknown name.
        if ((Object) colorName == (Object) "Odd Background")
            return oddBackground;
        if ((Object) colorName == (Object) "Odd Foreground")
            return oddForeground;
        if ((Object) colorName == (Object) "Even Background")
            return evenBackground;
        if ((Object) colorName == (Object) "Even Foreground")
            return evenForeground;
        if ((Object) colorName == (Object) "Even Matched Set Color")         
            return evenMatchedSetColor;
        else
        if ((Object) colorName == (Object) "Odd Matched Set Color") 
        	return oddMatchedSetColor;
        else
        if ((Object) colorName == (Object) "Table Grid Color") 
        	return tableGridColor;
        else
        if ((Object) colorName == (Object) "Spread Color") 
           	return spreadColor;
        else
        if ((Object) colorName == (Object) "Legs Color") 
        	return legsColor;
        else	
        	return Color.WHITE;
    }

    /**
     * Get the font size of the table.
     */
    public int getFontSize() {
        return tableSettings.getFontSize();
    }

    public void setFontSize(int count) {
        tableSettings.setFontSize(Integer.valueOf(count));
        lastChangeTime = System.currentTimeMillis();
    }

    public void setLayout(ObjectListView olv) {
    	// Column order comes from the given list view, and the change time is stamped like in the
    	// other setters.
    	tableSettings.setColumnOrder(olv);
        lastChangeTime = System.currentTimeMillis();
	}

    public long getLastChangeTime() {
        return lastChangeTime;
    }

    /**
     * Get the Row Insets property, used to increase the height of the table rows without
     * affecting the vertical alignment of the text in the rows.
     * @return Property
     */
    public Property getRowInsets() {
        return rowInsets;
    }

    /**
     * Get the additional height needed for each table row,
     * so that all the columns can fit without getting clipped.
     * @return int
     */
    public int getRowGapHeight() {
        try {
            if (null == rowInsets)
                return 0;
            // The insets value is doubled; for example, 3 gives 6.
            return 2 * ((Integer) rowInsets.getValue()).intValue();
        } catch (Exception exc) {
            // A non-Integer value or any other failure is reported and treated as no extra height.
            ErrorReporter.report(exc, getClass(), "Get Insets Value");
            return 0;
        }
    }

    /**
     *@return TableSettings
     */
    public TableSettings getColumnSettings() {
        return tableSettings;
    }

    /**
     * Copy the settings from another instance.
     * @param settings
     */
    public void copyFrom(OrdersTableSettings settings) {
        // Returning early for self also leaves the timestamp untouched.
        if (null == settings || settings == this)
            return;

        tableSettings.copyFrom(settings.getColumnSettings());
        // The value is copied into this object's own property, so the two instances do not share
        // one Property.
        rowInsets.setValue(settings.rowInsets.getValue());

        // Colors are read with literal names, which the reference comparison in getColor matches.
        oddBackground = settings.getColor("Odd Background");
        oddForeground = settings.getColor("Odd Foreground");

        evenBackground = settings.getColor("Even Background");
        evenForeground = settings.getColor("Even Foreground");

        evenMatchedSetColor = settings.getColor("Even Matched Set Color");
        oddMatchedSetColor = settings.getColor("Odd Matched Set Color");

        tableGridColor = settings.getColor("Table Grid Color");
        
        spreadColor= settings.getColor("Spread Color");
       	
        legsColor= settings.getColor("Legs Color");

        lastChangeTime = System.currentTimeMillis();
    }

    /**
     * Takes the columns (and the table settings that came with them) from a columns editor.
     */
    public void copyFrom(TableSettings columns) {
        if (null == columns)
            return;

        tableSettings.copyFrom(columns);
        lastChangeTime = System.currentTimeMillis();
    }

    /**
     * Load the table settings from an xml element.
     * @param element
     */
    public void loadSettings(XmlNode element) {
        // The timestamp is set first, so it changes even when loading then fails.
        lastChangeTime = System.currentTimeMillis();

        // Any failure is reported and swallowed. Steps already applied stay in place, so a bad
        // element can leave a partial load.
        try {
        	XmlNode table_settings = element.getChild("table_settings");
            if (null != table_settings) {
            	tableSettings.loadFromXml(table_settings);

                // Take the row colors from the loaded table settings
                oddBackground =  tableSettings.getOddBackground();
                oddForeground =  tableSettings.getOddForeground();
                evenBackground =  tableSettings.getEvenBackground();
                evenForeground =  tableSettings.getEvenForeground();

                XmlNode child = table_settings.getChild("row_insets");
                if (null != child) {
                    // Only the first child of row_insets is read, and it replaces the property
                    // object instead of setting its value.
                    XmlNode prop_elem = (XmlNode) child.getChildren().firstElement();
                    rowInsets = PropertyFactory.getInstance().propertyFromElement(prop_elem);
                }
            }

            XmlNode elem = element.getChild("matched_set_colors");
            if (null != elem) {
                String value = elem.getAttribute("odd_matched_set");
                // Colors are stored as the decimal of getRGB. For example, opaque (222,255,222) is
                // -2162722, and new Color(-2162722) keeps the low 24 bits, giving back
                // 222,255,222. A missing or non-numeric attribute makes parseInt throw, which
                // skips all later steps.
                int rgb = Integer.parseInt(value);

                oddMatchedSetColor = new Color(rgb);

                value = elem.getAttribute("even_matched_set");
                rgb = Integer.parseInt(value);

                evenMatchedSetColor = new Color(rgb);
            }
            
            elem = element.getChild("spread_set_colors");
            if (null != elem) {
            	String value = elem.getAttribute("spread");
            	// Here each attribute is optional, and a missing one keeps the current color.
            	if (null != value) {
            		int  rgb = Integer.parseInt(value);
                	spreadColor = new Color(rgb);
            	}
            	value = elem.getAttribute("legs");
            	if (null != value) {
             		int  rgb = Integer.parseInt(value);
            		legsColor = new Color(rgb);
             	}	
            }

        	elem = element.getChild("table_grid_color");
            if (null != elem) {
                String value = elem.getAttribute("color");
                int rgb = Integer.parseInt(value);

                tableGridColor = new Color(rgb);
            }

            // Runs last, so for an element with no version or one older than V2, the recomputed
            // grid color overrides any loaded one.
            if (isOutdatedVersion(element.getAttribute("version"))) {
                patchSettings();
            }

        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "ENLTOM - load columns from xml");
        }
    }

    /**
     * Write out the settings to an XML element.
     * @return XmlNode
     */
    public XmlNode toXmlElement() {
    	XmlNode elem = new XmlNode("settings");
        // V2 is the version isOutdatedVersion compares against, so a saved element is not patched
        // when it is loaded again.
        elem.setAttribute("version", "V2");

        XmlNode insets_elem = new XmlNode("row_insets");
        insets_elem.addChild(PropertyFactory.getInstance().propertyToElement(rowInsets));

        XmlNode child= tableSettings.toXml();
        // The insets node is nested inside the table settings node, which is where loadSettings
        // looks for row_insets.
        child.addChild(insets_elem);

        elem.addChild(child);

        XmlNode colorsElem = new XmlNode("matched_set_colors");
        // Saved as signed decimal ARGB integers, which loadSettings parses back.
        colorsElem.setAttribute("odd_matched_set", String.valueOf(oddMatchedSetColor.getRGB()));
        colorsElem.setAttribute("even_matched_set", String.valueOf(evenMatchedSetColor.getRGB()));

        elem.addChild(colorsElem);

        XmlNode spreadElem = new XmlNode("spread_set_colors");
        spreadElem.setAttribute("spread", String.valueOf(spreadColor.getRGB()));
        spreadElem.setAttribute("legs", String.valueOf(legsColor.getRGB()));

        elem.addChild(spreadElem);

        //Add Color grid
        XmlNode gridElem = new XmlNode("table_grid_color");
        gridElem.setAttribute("color", String.valueOf(tableGridColor.getRGB()));

        elem.addChild(gridElem);

        return elem;
    }


    /**
     * Load the default table settings.
     */
    public static OrdersTableSettings loadDefault() {
        XmlNode response = ServiceLocator.getInstance().getCachedResponse("ENLTOM_default.xml");
        // Starts from the constructor defaults; without a cached response, those defaults are
        // returned unchanged.
        OrdersTableSettings settings= new OrdersTableSettings();
        if (null != response)
        	settings.loadSettings(response);
        return settings;
    }

    public static void saveDefault(OrdersTableSettings settings) {
        XmlNode request = settings.toXmlElement();
        // Stores the element under the same name that loadDefault reads.
        ServiceLocator.getInstance().sendCachedRequest("ENLTOM_default.xml", request);
    }

    @Override
    public Object clone() {
    	// Builds a fresh instance and copies into it instead of calling Object.clone, so the two
    	// objects do not share their property or table settings objects.
    	OrdersTableSettings clone = new OrdersTableSettings();
	        clone.copyFrom(this);
        return clone;
    }

	public void loadFromProperties(ColorTheme set) {
		// Theme setting names differ from this class's color names; for example, "Odd rows
		// Background" maps to "Odd Background". Each setColor call also stamps the time.
		setColor("Odd Background", (Color) set.getSetting("Odd rows Background").getValue());
        setColor("Odd Foreground", (Color) set.getSetting("Odd rows Foreground").getValue());

        setColor("Even Background", (Color) set.getSetting("Even rows Background").getValue());
        setColor("Even Foreground", (Color) set.getSetting("Even rows Foreground").getValue());

        setColor("Odd Matched Set Color", (Color) set.getSetting("Odd Matched Set Color").getValue());
        setColor("Even Matched Set Color", (Color) set.getSetting("Even Matched Set Color").getValue());
        
        setColor("Spread Color", (Color) set.getSetting("Spread Color").getValue());
        setColor("Legs Color", (Color) set.getSetting("Legs Color").getValue());

        setColor("Table Grid Color", (Color) set.getSetting("Table Grid Color").getValue());

        lastChangeTime = System.currentTimeMillis();
	}

	public void saveToProperties(ColorTheme set) {
		// Writes the same nine colors back under the theme names; no timestamp changes, since this
		// object is only read.
		set.getSetting("Odd rows Background").setValue(getColor("Odd Background"));
        set.getSetting("Odd rows Foreground").setValue(getColor("Odd Foreground"));

        set.getSetting("Even rows Background").setValue(getColor("Even Background"));
        set.getSetting("Even rows Foreground").setValue(getColor("Even Foreground"));

        set.getSetting("Odd Matched Set Color").setValue(getColor("Odd Matched Set Color"));
        set.getSetting("Even Matched Set Color").setValue(getColor("Even Matched Set Color"));
        
        set.getSetting("Spread Color").setValue(getColor("Spread Color"));
        set.getSetting("Legs Color").setValue(getColor("Legs Color"));

        set.getSetting("Table Grid Color").setValue(getColor("Table Grid Color"));
	}

    private boolean isOutdatedVersion(String versionStr) {
        // Missing or non-V versions count as outdated. For example, "V1" parses to 1 < 2 and is
        // outdated, "V2" is current, and an unparsable "Vx" is reported and treated as current.
        if (versionStr == null)
            return true;

        try {
            if (!versionStr.startsWith("V"))
                return true;

            int version = Integer.parseInt(versionStr.substring(1));
            return version < Integer.parseInt("V2".substring(1));

        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "ENLTOM - verify if the settings can be patched");
            return false;
        }
    }

    private void patchSettings() {
        try {
            // Recomputes the grid color from the current odd and even backgrounds, going through
            // setColor so that the time is stamped.
            setColor("Table Grid Color", ThemeColors.computeGridColorAgainst(getColor("Odd Background"), getColor("Even Background")));
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "ENLTOM - patch the settings");
        }
    }
}

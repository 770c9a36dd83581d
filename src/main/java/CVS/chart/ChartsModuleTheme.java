/*
 * Holds the chart theme settings as a named property container and copies them into chart
 * settings. createSettings builds every themed setting with its default value, and on Qt-based
 * products applyStandardColors then replaces a subset of those defaults. When the theme base color
 * changes, onColorsChanged records the dark flag, derives the dependent colors in applyColorTheme,
 * stores the background and toggles candle wicks. save writes the values into the default template
 * of each chart type and broadcasts them, while saveTo copies the same values into one given
 * ChartSettings2. Setting keys are plain strings, so every method here must use them exactly as
 * createSettings registers them.
 */
package CVS.chart;

import CVS.ComponentsV2.ThemeColors;
import CVS.ProductConfig;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Vector;

public class ChartsModuleTheme extends ModuleConfig {
	
	/**
	 * Dark flag from the last onColorsChanged call, read by the text color helpers through
	 * ColorUtils.getAdjustedColor; it stays false until the first color change.
	 */
	private boolean dark;
	
	public ChartsModuleTheme(String name) {
		super(name);
	}

	/**
	 * Create default settings. Can be overwritten by subclasses.
	 * 
	 * @return the created settings container
	 */
	@Override
	protected PropertyContainer createSettings() {
		PropertyGroup group = new PropertyGroup();
		PropertyFactory factory = PropertyFactory.getInstance();
		// Every setting is handed to the group's visitor rather than added directly, and at the
		// end all of them are read back as one container from group.getModel().
		PropertyVisitor visitor = group.getChangeListener();
		// Choice list shared by the three size settings; each stringProperty call gets its own
		// Enumeration from sizes.elements(), so the options are Small and Large and the default
		// Large is one of them.
		final Vector sizes = new Vector();
		sizes.addElement("Small");
		sizes.addElement("Large");

		visitor.visit(
				factory.colorProperty("background color", Color.WHITE));
		
		visitor.visit(
				factory.colorProperty("grid color", new Color(242,242,242)));
		
		visitor.visit(
				factory.colorProperty("scroll color", Color.BLACK));
		
		visitor.visit(
				factory.colorProperty("scroll text color", Color.WHITE));
		
		visitor.visit(
				factory.intProperty("scroll width", 1, 1, 3));
		
		visitor.visit(
				factory.boolProperty("show scroll H axe", true));
		
		visitor.visit(
				factory.boolProperty("show scroll V axe", true));
		
		visitor.visit(
				factory.boolProperty("hide scroll", false));
		
		// The key is spelled "scolor" here and must be spelled the same way in
		// applyStandardColors, applyColorTheme, save and saveTo, or those lookups miss this
		// setting.
		visitor.visit(
				factory.colorProperty("values scale text scolor", Color.BLACK));		
		
		visitor.visit(
				factory.colorProperty("values scale line color", new Color(242,0,0)));
		
		
		visitor.visit(
				factory.colorProperty("time scale text color", Color.BLACK));		
		
		visitor.visit(
				factory.colorProperty("time scale line color", new Color(242,0,0)));

		visitor.visit(
				factory.colorProperty("time scale future line color", new Color(242,242,242)));
		
		visitor.visit(
				factory.colorProperty("time scale special text color", Color.BLACK));
		
		// 236-7 gives a light gray of (229,229,229), a little darker than the default grid color
		// (242,242,242).
		visitor.visit(
				factory.colorProperty("session separator color", new Color(236-7,236-7,236-7)));
		
		visitor.visit(
				factory.colorProperty("info text color", Color.BLACK));

		visitor.visit(
				factory.colorProperty("info higher value color", new Color(0,165,0)));
		
		visitor.visit(
				factory.colorProperty("info lower value color", new Color(255,0,0)));
		
		visitor.visit(
				factory.colorProperty("info box color", new Color(242,242,242)));
		
		visitor.visit(
				factory.colorProperty("Tooltip box color", new Color(0xFF,200,0)));
		
		visitor.visit(
				factory.colorProperty("Tooltip text color", Color.BLACK));
		
		visitor.visit(
				factory.intProperty("Tooltip transparency", 70, 0, 100));
		
		// Holds the name of the data view to show, "Bars" by default; DataViewActionListener
		// overwrites it with the chosen view's action command, and save copies it into the chart
		// model's Active DataView.
		visitor.visit(				
				factory.stringProperty("Active DataView", "Bars"));

		visitor.visit(
				factory.colorProperty("bars dataview higher close color", new Color(0,165,0)));

		visitor.visit(
				factory.colorProperty("bars dataview higher open color", new Color(0,165,0)));

        visitor.visit(
                factory.stringProperty("bars dataview size", "Large",  sizes.elements()));

		visitor.visit(
				factory.colorProperty("lines dataview color", new Color(0,165,0)));

		visitor.visit(
				factory.intProperty("lines dataview width", 2, 1, 5));



		visitor.visit(
				factory.colorProperty("area dataview color", new Color(0,165,0)));

		visitor.visit(
				factory.intProperty("area dataview width", 2, 1, 5));



		visitor.visit(
				factory.colorProperty("candles dataview higher close color", Color.WHITE));

		visitor.visit(
				factory.colorProperty("candles dataview higher open color", Color.RED));

		visitor.visit(
				factory.colorProperty("candles dataview wicks color", Color.BLACK));
		
		// Kept in a local so a listener can be attached before it is visited: when its value
		// changes, the wicks color setting is disabled while the flag is false and enabled while
		// it is true.
		Property enableWicksColor = factory.boolProperty("candles dataview enable wicks", true);
		
		enableWicksColor.addChangeListener(prop -> {
			Boolean val = (Boolean)prop.getValue();
			// The wicks color is looked up by key each time the listener fires, not when the
			// listener is attached.
			Property colorProp = getSetting("candles dataview wicks color");
			colorProp.setDisabled(val == false);
		});
		
		visitor.visit(enableWicksColor);

        visitor.visit(
                factory.stringProperty("candles dataview size", "Large",  sizes.elements()));
		


		visitor.visit(
				factory.colorProperty("pnf dataview x color", new Color(0,165,0)));

		visitor.visit(
				factory.colorProperty("pnf dataview o color", new Color(127,127,0)));

		visitor.visit(
				factory.colorProperty("pnf dataview month color", Color.RED));

        visitor.visit(
                factory.stringProperty("pnf dataview size", "Large",  sizes.elements()));
		
		
        
        // order display settings
        visitor.visit(
        		factory.colorProperty("Arrow buy color", Color.BLUE));
        visitor.visit(
        		factory.colorProperty("Arrow sell color", Color.RED));
        visitor.visit(
        		factory.colorProperty("Arrow flat color", Color.WHITE));
        visitor.visit(
        		factory.colorProperty("Arrow aggregate color", Color.GREEN.darker()));

        visitor.visit(
        		factory.colorProperty("Order arrow text color", Color.YELLOW));
        visitor.visit(
        		factory.colorProperty("Position arrow text color", Color.WHITE));

        // The order arrow, position arrow and profit/loss transparencies all default to 100 and
        // are copied unchanged by save and saveTo.
        visitor.visit(
        		factory.intProperty("Order arrow transparency", 100, 0, 100));
        visitor.visit(
        		factory.intProperty("Position arrow transparency", 100, 0, 100));

        visitor.visit(
        		factory.colorProperty("Horizontal line color", Color.YELLOW));
        visitor.visit(
        		factory.intProperty("Horizontal line width", 1, 1, 5));

        visitor.visit(
        		factory.colorProperty("Profit/loss gain color", Color.BLUE));
        visitor.visit(
        		factory.colorProperty("Profit/loss loss color", Color.RED));
        visitor.visit(
        		factory.colorProperty("Profit/loss breakeven color", Color.WHITE));
        visitor.visit(
        		factory.intProperty("Profit/loss transparency", 100, 0, 100));


        
        // All defaults are registered before applyStandardColors runs, because it overwrites
        // existing properties by key.
        PropertyContainer settings = group.getModel();

		applyStandardColors(settings);
		
        return settings;

	}
	
	/**
	 * Overrides a subset of the defaults with fixed values, only on Qt-based products; other
	 * products keep the createSettings defaults. Settings not named here, such as the tooltip,
	 * order arrow and scroll flag settings, keep their defaults in both cases. For example, the
	 * lines and area widths drop from 2 to 1 here.
	 */
	private void applyStandardColors(PropertyContainer settings)
	{
		if(ProductConfig.isQtBased())
		{
			settings.getProperty("background color").setValue(Color.WHITE);
			settings.getProperty("grid color").setValue(Color.LIGHT_GRAY);

			settings.getProperty("scroll color").setValue(Color.YELLOW);
			settings.getProperty("values scale text scolor").setValue(Color.BLACK);

			settings.getProperty("values scale line color").setValue(Color.RED);
			settings.getProperty("time scale text color").setValue(Color.BLACK);

			settings.getProperty("time scale line color").setValue(Color.RED);
			settings.getProperty("time scale special text color").setValue(Color.PINK);
			settings.getProperty("session separator color").setValue(Color.DARK_GRAY);

			settings.getProperty("time scale future line color").setValue(new Color(120,120,120));

			settings.getProperty("info text color").setValue(new Color(0,51,153));
			settings.getProperty("info higher value color").setValue(new Color(0,153,51));
			settings.getProperty("info lower value color").setValue(Color.RED);
			settings.getProperty("info box color").setValue(new Color(204,204,204));

			settings.getProperty("bars dataview higher close color").setValue(new Color(0,102,0));
			settings.getProperty("bars dataview higher open color").setValue(new Color(0,102,0));
	        settings.getProperty("bars dataview size").setValue("Large");

			settings.getProperty("lines dataview color").setValue(new Color(0,102,0));
			settings.getProperty("lines dataview width").setValue(1);

			settings.getProperty("area dataview color").setValue(new Color(0,102,0));
			settings.getProperty("area dataview width").setValue(1);

			settings.getProperty("candles dataview higher close color").setValue(new Color(255,204,0));
			settings.getProperty("candles dataview higher open color").setValue(new Color(153,0,0));
	        settings.getProperty("candles dataview size").setValue("Large");

			settings.getProperty("pnf dataview x color").setValue(new Color(0,102,0));
			settings.getProperty("pnf dataview o color").setValue(new Color(255,204,0));
			settings.getProperty("pnf dataview month color").setValue(Color.RED);
	        settings.getProperty("pnf dataview size").setValue("Large");
		}
	}

	/**
	 * For every ChartType, starts from that type's default template when one is found, or from a
	 * fresh ChartSettings2 otherwise. It then overwrites the themed values and broadcasts the
	 * result for that type. The copying matches saveTo line for line, so a setting added to one
	 * must be added to the other. Nothing is caught here, so an exception ends the loop and the
	 * remaining chart types are not broadcast.
	 */
	@Override
	public void save()
	{
		// we save to all chart types
		for (ChartType ctype : ChartType.values()) {
			/** retrieve the stored chart settings for this type */
			ChartTemplate template = ChartTemplate.loadDefault(ctype);
			// With a null template this object keeps its constructor defaults, and only the theme
			// values below are written into it.
			ChartSettings2 settings = new ChartSettings2();
			if (template != null) {
				settings.loadSettings(template.getGeneral());
			}
			
			/** apply colors to drawing settings */
			PropertyContainer model = settings.getDrawing().getProperties();
			// Drawing keys differ from theme keys: for example, "background color" is written to
			// "Background" and "values scale text scolor" to "Values".
			model.getProperty("Background").setValue(this.getSetting("background color").getValue());
			model.getProperty("Grid").setValue(this.getSetting("grid color").getValue());
			model.getProperty("Scroll").setValue(this.getSetting("scroll color").getValue());
			model.getProperty("Scroll Text Color").setValue(this.getSetting("scroll text color").getValue());
			model.getProperty("Scroll Width").setValue(this.getSetting("scroll width").getValue());
			model.getProperty("Show Scroll V Axe").setValue(this.getSetting("show scroll V axe").getValue());
			model.getProperty("Show Scroll H Axe").setValue(this.getSetting("show scroll H axe").getValue());
			model.getProperty("Hide Scroll").setValue(this.getSetting("hide scroll").getValue());
			model.getProperty("Values").setValue(this.getSetting("values scale text scolor").getValue());
			model.getProperty("ValuesLine").setValue(this.getSetting("values scale line color").getValue());
			model.getProperty("Information").setValue(this.getSetting("info text color").getValue());
			model.getProperty("HighValue").setValue(this.getSetting("info higher value color").getValue());
			model.getProperty("LowValue").setValue(this.getSetting("info lower value color").getValue());
			model.getProperty("BoxBg").setValue(this.getSetting("info box color").getValue());
			model.getProperty("Time").setValue(this.getSetting("time scale text color").getValue());
			model.getProperty("TimeLine").setValue(this.getSetting("time scale line color").getValue());
			model.getProperty("SpecialTime").setValue(this.getSetting("time scale special text color").getValue());
			model.getProperty("SessionSeparatorLine").setValue(this.getSetting("session separator color").getValue());
			model.getProperty("futureTimeLine").setValue(this.getSetting("time scale future line color").getValue());
			
			/** apply colors to data view settings */
			ChartDisplayOptions dv = settings.getChartModel();
			// The active view goes into the chart model's own settings, while the per-view values
			// below go into the container that getViewSettings returns for each view name.
			dv.getSettings().getProperty("Active DataView").setValue(this.getSetting("Active DataView").getValue());
			model = dv.getViewSettings("Bars");
			model.getProperty("High Bar Color").setValue(getSetting("bars dataview higher close color").getValue());
			// The "higher open" theme setting feeds the view's Low Bar Color; the candles view
			// below uses the same pairing for Low Candle Color.
			model.getProperty("Low Bar Color").setValue(getSetting("bars dataview higher open color").getValue());
            model.getProperty("Size").setValue(getSetting("bars dataview size").getValue());
			
			model = dv.getViewSettings("Lines");
			model.getProperty("Line Color").setValue(getSetting("lines dataview color").getValue());
			model.getProperty("Line Width").setValue(getSetting("lines dataview width").getValue());
			
			model = dv.getViewSettings("Candles");
			model.getProperty("High Candle Color").setValue(getSetting("candles dataview higher close color").getValue());
			model.getProperty("Low Candle Color").setValue(getSetting("candles dataview higher open color").getValue());
			model.getProperty("Candle Size").setValue(getSetting("candles dataview size").getValue());
			// Both the enable flag and the wicks color are copied, whether or not the color is
			// currently disabled in the theme.
			model.getProperty("Enable Wicks Color").setValue(getSetting("candles dataview enable wicks").getValue());
			model.getProperty("Wicks Color").setValue(getSetting("candles dataview wicks color").getValue());
			
			model = dv.getViewSettings("Area");
			model.getProperty("Area Color").setValue(getSetting("area dataview color").getValue());
			model.getProperty("Line Width").setValue(getSetting("area dataview width").getValue());
			
			model = dv.getViewSettings("Points And Figure");
			model.getProperty("X Color").setValue(getSetting("pnf dataview x color").getValue());
			model.getProperty("O Color").setValue(getSetting("pnf dataview o color").getValue());
			model.getProperty("Month Color").setValue(getSetting("pnf dataview month color").getValue());
            model.getProperty("Bar Size").setValue(getSetting("pnf dataview size").getValue());
			
			
			/** apply colors to tooltip settings */
			model = settings.getTooltipSettings().getSettings();
			model.getProperty("Tooltip BG").setValue(this.getSetting("Tooltip box color").getValue());
			model.getProperty("Tooltip FG").setValue(this.getSetting("Tooltip text color").getValue());
			model.getProperty("Tooltips Transp").setValue(this.getSetting("Tooltip transparency").getValue());
						
			
			/** apply colors to order entry settings */
			model = settings.getOrderEntrySettings().getSettings();
			model.getProperty("Buy").setValue(this.getSetting("Arrow buy color").getValue());
			model.getProperty("Sell").setValue(this.getSetting("Arrow sell color").getValue());
			model.getProperty("Flat").setValue(this.getSetting("Arrow flat color").getValue());
			// The target key "Agregate" is used exactly as written here and in saveTo.
			model.getProperty("Agregate").setValue(this.getSetting("Arrow aggregate color").getValue());
			
			model.getProperty("Ord Text").setValue(this.getSetting("Order arrow text color").getValue());
			model.getProperty("Pos Text").setValue(this.getSetting("Position arrow text color").getValue());
			
			model.getProperty("Ord Transp").setValue(this.getSetting("Order arrow transparency").getValue());
			model.getProperty("Pos Transp").setValue(this.getSetting("Position arrow transparency").getValue());
			
			model.getProperty("Hr Line Color").setValue(this.getSetting("Horizontal line color").getValue());
			model.getProperty("Hr Line Width").setValue(this.getSetting("Horizontal line width").getValue());
			
			model.getProperty("P/L Gain Color").setValue(this.getSetting("Profit/loss gain color").getValue());
			model.getProperty("P/L Loss Color").setValue(this.getSetting("Profit/loss loss color").getValue());
			model.getProperty("P/L Breakeven Color").setValue(this.getSetting("Profit/loss breakeven color").getValue());
			model.getProperty("P/L Transp").setValue(this.getSetting("Profit/loss transparency").getValue());		
						
						
			// Called once per chart type, after all values for that type are written.
			settings.broadcast(ctype);
		}
	}
	
	
	/**
	 * Applies the theme colors on the model based on the theme's base color
	 * 
	 * @param background
	 */
	protected void applyColorTheme(Color background) {
		
		// Derives every dependent color from the single background and writes them all at the end;
		// the background setting itself is not written here, because onColorsChanged does that
		// afterwards. The grid color is also reused for the time scale future line.
		Color grid = ThemeColors.computeGridColor(background);
		
		Color separator;
		if (ColorUtils.isDark(background))
			separator = ColorUtils.adjustBrightness(grid);
		else
			separator = ColorUtils.darken(grid);		
		
		// The scroll starts as the inverse of the background; when isClose reports the two as
		// close, it is replaced by adjustForBackground of that inverse.
		Color scroll = ColorUtil.invert(background);
		if (ColorUtil.isClose(scroll, background)) {
			scroll = ColorUtils.adjustForBackground(scroll);
		}
		
		
		Color infobox =  ColorUtils.adjustForBackground(background);
		// infotext and scrolltext depend on the dark field, so onColorsChanged must set it before
		// calling this method.
		Color infotext = ColorUtils.getAdjustedColor(background, null, dark);
		Color scrolltext = ColorUtils.getAdjustedColor(scroll, null, dark);
				
		// make sure info value color is visible and blend with background if
		// necessary
		Color infovalue = new Color(0, 165, 0);
		if (ColorUtil.isClose(infovalue, background))
			infovalue = ColorUtil.blend(infobox, infovalue);
		
		Color infolow = Color.RED;
		if (ColorUtil.isClose(infolow, background))
			infolow = ColorUtil.blend(infobox, infolow);
		
		// One red line color serves both scales: it is passed through adjustBrightness on dark
		// backgrounds and darkened on light ones.
		Color scaleline = ColorUtil.isDarkColor(background) ? ColorUtils.adjustBrightness(Color.RED) : ColorUtils.darken(Color.RED);
		
				
		// This single green is shared by both bar colors, the lines view and the area view.
		Color bars = new Color(0, 165, 0);
		if (ColorUtil.isClose(background, bars))
			bars = ColorUtil.blend(background, bars);
		
		// The up candle is always white, whatever the background; only the down candle is adjusted
		// when it is close to the background.
		Color candleUp = Color.WHITE;
		Color candleDown = Color.RED;
		if (ColorUtil.isClose(background, candleDown)) {
			candleDown = ColorUtils.adjustForBackground(candleDown);
		}
		
		Color pnfx = Color.GREEN;
		// equals catches an exact match in addition to isClose; a match is changed with
		// adjustStrong on dark backgrounds and darkenStrong on light ones.
		if(background.equals(pnfx) || ColorUtil.isClose(background, pnfx)) {
			pnfx = ColorUtil.isDarkColor(background) ? ColorUtils.adjustStrong(pnfx) : ColorUtils.darkenStrong(pnfx);
		}
		
		Color pnfo = Color.YELLOW;
		if(background.equals(pnfo) || ColorUtil.isClose(background, pnfo)) {
			pnfo = ColorUtil.isDarkColor(background) ? ColorUtils.adjustStrong(pnfo) : ColorUtils.darkenStrong(pnfo);
		}
		
		Color pnfMonth = Color.RED;
		if (background.equals(pnfMonth) || ColorUtil.isClose(background, pnfMonth)) {
			// The month marker falls back to the inverse of the background rather than to an
			// adjusted red.
			pnfMonth = ColorUtil.invert(background);
		}		
		
		
		getSetting("grid color").setValue(grid);
		getSetting("scroll color").setValue(scroll);
		getSetting("scroll text color").setValue(scrolltext);
		
		// The same infotext goes to the value scale, time scale, special time and info text
		// settings.
		getSetting("values scale text scolor").setValue(infotext);
		getSetting("time scale text color").setValue(infotext);
		getSetting("time scale special text color").setValue(infotext);

		getSetting("session separator color").setValue(separator);
		getSetting("time scale future line color").setValue(grid);

		getSetting("info text color").setValue(infotext);
		getSetting("info box color").setValue(infobox);
		getSetting("info higher value color").setValue(infovalue);
		getSetting("info lower value color").setValue(infolow);
		
		getSetting("values scale line color").setValue(scaleline);
		getSetting("time scale line color").setValue(scaleline);
		
		
		getSetting("bars dataview higher close color").setValue(bars);
		getSetting("bars dataview higher open color").setValue(bars);
		
		getSetting("lines dataview color").setValue(bars);
		
		getSetting("area dataview color").setValue(bars);
		
		getSetting("candles dataview higher close color").setValue(candleUp);
		getSetting("candles dataview higher open color").setValue(candleDown);
		
		getSetting("pnf dataview x color").setValue(pnfx);
		getSetting("pnf dataview o color").setValue(pnfo);
		getSetting("pnf dataview month color").setValue(pnfMonth);	
	}

	/**
	 * Applies the proper text color over the scroll depending on the theme
	 * (dark/light).
	 * 
	 * @param scroll
	 */
	protected void applyScrollTextColor(Color scroll) {
		// Uses the same rule as the scroll text in applyColorTheme, for a scroll color set on its
		// own; it needs the dark field to be current.
		Color text = ColorUtils.getAdjustedColor(scroll, null, dark);
		getSetting("scroll text color").setValue(text);
	}

	/**
	 * Applies higher and lower values for information displays.
	 * 
	 * @param infobox
	 */
	protected void applyInfoValueColors(Color infobox) {
		// make sure info value colors are visible and blend with background if
		// necessary
		Color higherValue = Color.GREEN;
		// Unlike applyColorTheme, uses pure green (0,255,0) and compares both colors with the info
		// box color rather than the background, blending with the box when they are close.
		if (ColorUtil.isClose(infobox, higherValue))
			higherValue = ColorUtil.blend(infobox, higherValue);

		Color lowerValue = Color.RED;
		if (ColorUtil.isClose(infobox, lowerValue))
			lowerValue = ColorUtil.blend(infobox, lowerValue);

		getSetting("info higher value color").setValue(higherValue);
		getSetting("info lower value color").setValue(lowerValue);
	}

	/**
	 * Updates foreground color of the tooltip text based on light/dark theme
	 * combinations.
	 * 
	 * @param boxbg
	 */
	protected void applyTooltipTextColor(Color boxbg) {
		// The tooltip text follows the same dark-aware rule; only the text setting changes, and
		// the box color is left as it is.
		Color boxfg = ColorUtils.getAdjustedColor(boxbg, null, dark);
		getSetting("Tooltip text color").setValue(boxfg);
	}

	@Override
	protected void onColorsChanged(Color background, boolean dark, boolean textEditorTheme) {
		// Stored first because applyColorTheme reads it when computing text colors.
		this.dark = dark;

		applyColorTheme(background);

		// Written after applyColorTheme, which only derives colors from the argument.
		getSetting("background color").setValue(background);

		// Sets the wicks flag from the background, which through the listener attached in
		// createSettings disables or enables the wicks color setting.
		updateWicksVisibility(background);
	}

	@Override
	public void loadFromElement(XmlNode r) {
		// Stored values are loaded first, so the bar colors set below override whatever the base
		// load gave them.
		super.loadFromElement(r);

		Color newColor = null;
        // Scans all child nodes for an entry named "bars dataview color", a key that
        // createSettings does not define; if there are several, the last one wins.
        Vector children = r.getChildren();
        for (int i = 0; i < children.size(); i++) {
            XmlNode node = (XmlNode) children.elementAt(i);
            
            String name = node.getAttribute("name");
            if(name != null && name.equals("bars dataview color")){
		    	// Integer.parseInt throws NumberFormatException for a missing or non-numeric
		    	// value; new Color(int) takes the low 24 bits as RGB with full opacity, so
		    	// 16711680 (0xFF0000) gives pure red.
		    	int colorSetting = Integer.parseInt(node.getAttribute("value"));
		    	newColor = new Color(colorSetting);
            }
        }

		// Without such an entry, the loaded bar colors stay as they are.
		if(newColor == null)
			return;
		
		// The one parsed color is applied to both bar directions.
		getSetting("bars dataview higher close color").setValue(newColor);
		getSetting("bars dataview higher open color").setValue(newColor);
	}

	/**
	 * Dark backgrounds turn wicks off and light ones turn them on; onColorsChanged calls this
	 * after storing the background.
	 */
	private void updateWicksVisibility(Color background) {

		if(ColorUtil.isDarkColor(background))
			getSetting("candles dataview enable wicks").setValue(Boolean.valueOf(false));
		else 
			getSetting("candles dataview enable wicks").setValue(Boolean.valueOf(true));
	}
	
    /**
     * Copies the same values as save into one given ChartSettings2, without loading a template or
     * broadcasting. Any Throwable is reported through ErrorReporter and not rethrown, so values
     * written before the failure stay in settings and the rest are skipped.
     */
    void saveTo(ChartSettings2 settings) {

    	try {
			/** apply colors to drawing settings */
			PropertyContainer model = settings.getDrawing().getProperties();
			model.getProperty("Background").setValue(this.getSetting("background color").getValue());
			model.getProperty("Grid").setValue(this.getSetting("grid color").getValue());
			model.getProperty("Scroll").setValue(this.getSetting("scroll color").getValue());
			model.getProperty("Scroll Text Color").setValue(this.getSetting("scroll text color").getValue());
			model.getProperty("Scroll Width").setValue(this.getSetting("scroll width").getValue());
			model.getProperty("Show Scroll V Axe").setValue(this.getSetting("show scroll V axe").getValue());
			model.getProperty("Show Scroll H Axe").setValue(this.getSetting("show scroll H axe").getValue());
			model.getProperty("Hide Scroll").setValue(this.getSetting("hide scroll").getValue());
			model.getProperty("Values").setValue(this.getSetting("values scale text scolor").getValue());
			model.getProperty("ValuesLine").setValue(this.getSetting("values scale line color").getValue());
			model.getProperty("Information").setValue(this.getSetting("info text color").getValue());
			model.getProperty("HighValue").setValue(this.getSetting("info higher value color").getValue());
			model.getProperty("LowValue").setValue(this.getSetting("info lower value color").getValue());
			model.getProperty("BoxBg").setValue(this.getSetting("info box color").getValue());
			model.getProperty("Time").setValue(this.getSetting("time scale text color").getValue());
			model.getProperty("TimeLine").setValue(this.getSetting("time scale line color").getValue());
			model.getProperty("SpecialTime").setValue(this.getSetting("time scale special text color").getValue());
			model.getProperty("SessionSeparatorLine").setValue(this.getSetting("session separator color").getValue());
			model.getProperty("futureTimeLine").setValue(this.getSetting("time scale future line color").getValue());
			
			/** apply colors to data view settings */
			ChartDisplayOptions dv = settings.getChartModel();
			dv.getSettings().getProperty("Active DataView").setValue(this.getSetting("Active DataView").getValue());
			model = dv.getViewSettings("Bars");
			model.getProperty("High Bar Color").setValue(getSetting("bars dataview higher close color").getValue());
			model.getProperty("Low Bar Color").setValue(getSetting("bars dataview higher open color").getValue());
            model.getProperty("Size").setValue(getSetting("bars dataview size").getValue());
			
			model = dv.getViewSettings("Lines");
			model.getProperty("Line Color").setValue(getSetting("lines dataview color").getValue());
			model.getProperty("Line Width").setValue(getSetting("lines dataview width").getValue());
			
			model = dv.getViewSettings("Candles");
			model.getProperty("High Candle Color").setValue(getSetting("candles dataview higher close color").getValue());
			model.getProperty("Low Candle Color").setValue(getSetting("candles dataview higher open color").getValue());
			model.getProperty("Candle Size").setValue(getSetting("candles dataview size").getValue());
			model.getProperty("Enable Wicks Color").setValue(getSetting("candles dataview enable wicks").getValue());
			model.getProperty("Wicks Color").setValue(getSetting("candles dataview wicks color").getValue());
			
			model = dv.getViewSettings("Area");
			model.getProperty("Area Color").setValue(getSetting("area dataview color").getValue());
			model.getProperty("Line Width").setValue(getSetting("area dataview width").getValue());
			
			model = dv.getViewSettings("Points And Figure");
			model.getProperty("X Color").setValue(getSetting("pnf dataview x color").getValue());
			model.getProperty("O Color").setValue(getSetting("pnf dataview o color").getValue());
			model.getProperty("Month Color").setValue(getSetting("pnf dataview month color").getValue());
			model.getProperty("Bar Size").setValue(getSetting("pnf dataview size").getValue());
			
			/** apply colors to tooltip settings */
			model = settings.getTooltipSettings().getSettings();
			model.getProperty("Tooltip BG").setValue(this.getSetting("Tooltip box color").getValue());
			model.getProperty("Tooltip FG").setValue(this.getSetting("Tooltip text color").getValue());
			model.getProperty("Tooltips Transp").setValue(this.getSetting("Tooltip transparency").getValue());
						
			
			/** apply colors to order entry settings */
			model = settings.getOrderEntrySettings().getSettings();
			model.getProperty("Buy").setValue(this.getSetting("Arrow buy color").getValue());
			model.getProperty("Sell").setValue(this.getSetting("Arrow sell color").getValue());
			model.getProperty("Flat").setValue(this.getSetting("Arrow flat color").getValue());
			model.getProperty("Agregate").setValue(this.getSetting("Arrow aggregate color").getValue());
			
			model.getProperty("Ord Text").setValue(this.getSetting("Order arrow text color").getValue());
			model.getProperty("Pos Text").setValue(this.getSetting("Position arrow text color").getValue());
			
			model.getProperty("Ord Transp").setValue(this.getSetting("Order arrow transparency").getValue());
			model.getProperty("Pos Transp").setValue(this.getSetting("Position arrow transparency").getValue());
			
			model.getProperty("Hr Line Color").setValue(this.getSetting("Horizontal line color").getValue());
			model.getProperty("Hr Line Width").setValue(this.getSetting("Horizontal line width").getValue());
			
			model.getProperty("P/L Gain Color").setValue(this.getSetting("Profit/loss gain color").getValue());
			model.getProperty("P/L Loss Color").setValue(this.getSetting("Profit/loss loss color").getValue());
			model.getProperty("P/L Breakeven Color").setValue(this.getSetting("Profit/loss breakeven color").getValue());
			model.getProperty("P/L Transp").setValue(this.getSetting("Profit/loss transparency").getValue());		
						
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CVSChartsModuleTheme.saveTo() - ");
		}
    }
}

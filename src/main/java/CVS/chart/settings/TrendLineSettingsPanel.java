package CVS.chart.settings;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.charts.primitives.PositionSettings;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

/**
 * This class is used to change the trend properties and line properties and fib properties
 */
public class TrendLineSettingsPanel extends PrimitivePropertiesDialog {
	/**
	 * Construct the panel with the dialog caption(title) and the properties model
	 */
	public TrendLineSettingsPanel(String dialogCaption, PropertyContainer model) {
		super(dialogCaption, model);
	}

	/**
	 * Creates the panel. Contains one tabbed pane and the location setting panel
	 */
	@SuppressWarnings("Duplicates")
	@Override
	protected ComponentPanel buildContentPanel(PropertyContainer model) {
		ComponentPanel componentPanel = new ComponentPanel();

		/** The tabbed pane containing the line settings for each sub-trend line **/
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		tabbedPane.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

		/** Trend Line line properties **/
		JPanel firstPanel = new JPanel();
		firstPanel.setBorder(BorderFactory.createEtchedBorder());
		firstPanel.setLayout(new BoxLayout(firstPanel, BoxLayout.Y_AXIS));

		/** First Line - Color **/
		Property firstTrendLineColor = model.getProperty("Trend Line Color");
		firstPanel.add(createPropertyRow(Messages.getMessage("Properties", "Color"), firstTrendLineColor));

		/** First Line - Weight **/
		Property firstTrendLineWeight = model.getProperty("Trend Line Weight");
		firstPanel.add(createPropertyRow(Messages.getMessage("Charts", "Weight"), firstTrendLineWeight));

		/** First Line - Style **/
		Property firstTrendLineStyle = model.getProperty("Trend Line Style");
		firstPanel.add(createPropertyRow(Messages.getMessage("Charts", "Style"), firstTrendLineStyle));

		/** Fib Line line properties **/
		JPanel secondPanel = new JPanel();
		secondPanel.setBorder(BorderFactory.createEtchedBorder());
		secondPanel.setLayout(new BoxLayout(secondPanel, BoxLayout.Y_AXIS));

		/** Second Line - Color **/
		Property secondTrendLineColor = model.getProperty("Fibonacci Line Color");
		secondPanel.add(createPropertyRow(Messages.getMessage("Properties", "Color"), secondTrendLineColor));

		/** Second Line - Weight **/
		Property secondTrendLineWeight = model.getProperty("Fibonacci Line Weight");
		secondPanel.add(createPropertyRow(Messages.getMessage("Charts", "Weight"), secondTrendLineWeight));

		/** Second Line - Style **/
		Property secondTrendLineStyle = model.getProperty("Fibonacci Line Style");
		secondPanel.add(createPropertyRow(Messages.getMessage("Charts", "Style"), secondTrendLineStyle));

		/**
		 * Adding each component to the tabbed pane
		 */
		tabbedPane.add(Messages.getMessage("Charts", "Trend Line"), firstPanel);
		tabbedPane.add(Messages.getMessage("Charts", "Fibonacci Lines"), secondPanel);

		/** Price settings **/
		ComponentPanel p4 = new ComponentPanel();
		// Two rows: up price, then down price.
		p4.setLayout(new GridLayout(2, 1));

		/** Up Price **/
		Property pushPriceProp = model.getProperty("Up Price");
		p4.add(createPropertyRow(Messages.getMessage("Charts", "Up Price"), pushPriceProp));

		/** Down Price **/
		Property popPriceProp = model.getProperty("Down Price");
		p4.add(createPropertyRow(Messages.getMessage("Charts", "Down Price"), popPriceProp));

		/**
		 * Put the prices into a border
		 */
		TitledBorder priceBorder = new TitledBorder(Messages.getMessage("Properties", "Prices"));
		priceBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		p4.setBorder(priceBorder);

		/** Percents settings **/
		ComponentPanel p5 = new ComponentPanel();
		// Three rows, one per Fibonacci line percentage. Keep this count in step with the rows
		// added below.
		p5.setLayout(new GridLayout(3, 1));

		/** 1st Line [%] **/
		Property firstFibLinePercentageProp = model.getProperty("First Line Percentage");
		p5.add(createPropertyRow(Messages.getMessage("Charts", "First Line [%]"), firstFibLinePercentageProp));

		/** 2nd Line [%] **/
		Property secondFibLinePercentageProp = model.getProperty("Second Line Percentage");
		p5.add(createPropertyRow(Messages.getMessage("Charts", "Second Line [%]"), secondFibLinePercentageProp));

		/** 3rd Line [%] **/
		Property thirdFibLinePercentageProp = model.getProperty("Third Line Percentage");
		p5.add(createPropertyRow(Messages.getMessage("Charts", "Third Line [%]"), thirdFibLinePercentageProp));

		/** Make a border for the percents **/
		TitledBorder perBorder = new TitledBorder(Messages.getMessage("Charts", "Percentage"));
		perBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		p5.setBorder(perBorder);

		// Vertical stack in this order: tabs, prices, percentages, the optional rows, then the
		// position panel. Each strut adds a 5 px gap.
		componentPanel.setLayout(new BoxLayout(componentPanel, BoxLayout.Y_AXIS));
		componentPanel.add(tabbedPane);
		componentPanel.add(Box.createVerticalStrut(5));
		componentPanel.add(p4);
		componentPanel.add(Box.createVerticalStrut(5));
		componentPanel.add(p5);

		// Optional row, added only when the model defines it. It is labelled with the raw property
		// name, not a localized message.
		Property valuesListProp = model.getProperty("Values");
		if (valuesListProp != null) {
			componentPanel.add(createPropertyRow(valuesListProp.getName(), valuesListProp));
		}

		// Optional in the same way as Values, and also labelled with the raw property name.
		Property stickOnListProp = model.getProperty("Stick On");
		if (stickOnListProp != null) {
			componentPanel.add(createPropertyRow(stickOnListProp.getName(), stickOnListProp));
		}

		/**Location settings**/
		componentPanel.add(Box.createVerticalStrut(5));
		componentPanel.add(PositionSettings.buildComponent(model));

		return componentPanel;
	}
}

/*
 * Builds the settings dialog content for a retracement drawing from its property container.
 * buildContentPanel stacks, top to bottom, a tabbed pane with one tab of line settings per line
 * group (swing lines, extensions, oblique lines), a titled block of three prices, a titled block
 * with a show-percentage switch and six level percentages, optional Values and Stick On rows, and
 * the shared position panel. Each row comes from the inherited createPropertyRow with a localized
 * caption and a property looked up by key, so the key strings here are the container's property
 * names.
 */
package CVS.chart.settings;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.charts.primitives.PositionSettings;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

/**
 * This class is used to change the trend properties and line properties
 */
public class RetracementSettingsPanel extends PrimitivePropertiesDialog {
	/**
	 * Construct the panel with the dialog caption(title) and the properties model
	 */
	public RetracementSettingsPanel(String dialogCaption, PropertyContainer model) {
		super(dialogCaption, model);
	}

	/**
	 * Creates the panel. Contains one tabbed pane and the location setting panel
	 */
	@SuppressWarnings("Duplicates")
	@Override
	protected ComponentPanel buildContentPanel(PropertyContainer model) {
		//The overall component that is returned by the method.
		//It uses a vertical BoxLayout and contains a tabbed pane component.
		ComponentPanel componentPanel = new ComponentPanel();

		/** The tabbed pane containing the line settings for each sub-trend line **/
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		// Tab titles use the plain default font; the scroll layout keeps all tabs on one line with
		// scroll arrows instead of wrapping them.
		tabbedPane.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

		// Shared by the price and percentage border titles below.
		Font componentFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

		/** Swing Lines **/
		JPanel firstPanel = new JPanel();
		// Each tab is a vertical stack of rows inside an etched border.
		firstPanel.setBorder(BorderFactory.createEtchedBorder());
		firstPanel.setLayout(new BoxLayout(firstPanel, BoxLayout.Y_AXIS));

		/** Color **/
		Property firstColorProp = model.getProperty("Swing High Line Color");
		// The swing lines tab reads its color from the swing high line color key, and its weight
		// from the generic Line Weight key.
		firstPanel.add(createPropertyRow(Messages.getMessage("Properties", "Color"), firstColorProp));

		/** Weight **/
		Property firstWeightProp = model.getProperty("Line Weight");
		firstPanel.add(createPropertyRow(Messages.getMessage("Charts", "Weight"), firstWeightProp));

		/** Style **/
		Property firstStyleProp = model.getProperty("Swing Lines Style");
		firstPanel.add(createPropertyRow(Messages.getMessage("Charts", "Style"), firstStyleProp));

		/** Extensions **/
		JPanel secondPanel = new JPanel();
		secondPanel.setBorder(BorderFactory.createEtchedBorder());
		secondPanel.setLayout(new BoxLayout(secondPanel, BoxLayout.Y_AXIS));

		/** Color **/
		Property secondColorProp = model.getProperty("Retracement Line Color");
		// The extensions tab uses the retracement line color and style keys with Levels Weight for
		// thickness.
		secondPanel.add(createPropertyRow(Messages.getMessage("Properties", "Color"), secondColorProp));

		/** Weight **/
		Property secondWeightProp = model.getProperty("Levels Weight");
		secondPanel.add(createPropertyRow(Messages.getMessage("Charts", "Weight"), secondWeightProp));

		/** Style **/
		Property secondStyleProp = model.getProperty("Retracement Lines Style");
		secondPanel.add(createPropertyRow(Messages.getMessage("Charts", "Style"), secondStyleProp));

		/** Oblique Lines **/
		JPanel thirdPanel = new JPanel();
		// The oblique lines tab has only color and weight rows, no style row.
		thirdPanel.setBorder(BorderFactory.createEtchedBorder());
		thirdPanel.setLayout(new BoxLayout(thirdPanel, BoxLayout.Y_AXIS));

		/** Color **/
		Property thirdColorProp = model.getProperty("Oblique Lines Color");
		thirdPanel.add(createPropertyRow(Messages.getMessage("Properties", "Color"), thirdColorProp));

		/** Weight **/
		Property thirdWeightProp = model.getProperty("Oblique Line Weight");
		thirdPanel.add(createPropertyRow(Messages.getMessage("Charts", "Weight"), thirdWeightProp));

		/**
		 * Adding all the components that correspond to each line group to the tabbed Pane
		 */
		tabbedPane.add(Messages.getMessage("Charts", "swingLines"), firstPanel);
		// Tabs appear in insertion order: swing lines, extensions, oblique lines.
		tabbedPane.add(Messages.getMessage("Charts", "extensions"), secondPanel);
		tabbedPane.add(Messages.getMessage("Charts", "obliqueLines"), thirdPanel);

		/** Price settings **/
		ComponentPanel priceSettings = new ComponentPanel();
		// Three equal-height rows: swing high, swing low and retracement price.
		priceSettings.setLayout(new GridLayout(3, 1));

		/** SwingHighPrice **/
		Property swingHighPriceProp = model.getProperty("Swing high price");
		priceSettings.add(createPropertyRow(Messages.getMessage("Charts", "swingHighPrice"), swingHighPriceProp));

		/** SwingLowPrice **/
		Property swingLowPriceProp = model.getProperty("Swing low price");
		priceSettings.add(createPropertyRow(Messages.getMessage("Charts", "swingLowPrice"), swingLowPriceProp));

		/** RetracementPrice **/
		Property oblicousPriceProp = model.getProperty("Retracement price");
		priceSettings.add(createPropertyRow(Messages.getMessage("Charts", "retracementPrice"), oblicousPriceProp));

		/** Put the prices into a border **/
		TitledBorder pricesBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Prices"));
		// Border titles use the shared plain font so they match the tab captions.
		pricesBorder.setTitleFont(componentFont);
		priceSettings.setBorder(pricesBorder);

		/** Percentage settings **/
		ComponentPanel percentageSettings = new ComponentPanel();
		// Seven rows: the show-percentage switch followed by the six level percentages.
		percentageSettings.setLayout(new GridLayout(7, 1));

		/** Show percentage **/
		Property showPercentageProp = model.getProperty("Show Percentage");
		percentageSettings.add(createPropertyRow(Messages.getMessage("Properties", "Show Percentage"), showPercentageProp));

		/** 1st Percent **/
		Property firstPercentProp = model.getProperty("Level1 Percentage");
		// Caption is the localized extension line name plus " [%]"; level N's percentage sits
		// under the extensionN caption, so Level1 pairs with extension1Line and so on.
		percentageSettings.add(createPropertyRow( Messages.getMessage("Charts", "extension1Line")+ " [%]", firstPercentProp));

		/** 2nd Percent **/
		Property secondPercentProp = model.getProperty("Level2 Percentage");
		percentageSettings.add(createPropertyRow(Messages.getMessage("Charts", "extension2Line")+ " [%]", secondPercentProp));

		/** 3rd Percent **/
		Property thirdPercentProp = model.getProperty("Level3 Percentage");
		percentageSettings.add(createPropertyRow(Messages.getMessage("Charts", "extension3Line")+ " [%]", thirdPercentProp));

		/** 4th Percent **/
		Property fourthPercentProp = model.getProperty("Level4 Percentage");
		percentageSettings.add(createPropertyRow(Messages.getMessage("Charts", "extension4Line")+ " [%]", fourthPercentProp));

		/** 5th Percent **/
		Property fifthPercentProp = model.getProperty("Level5 Percentage");
		percentageSettings.add(createPropertyRow(Messages.getMessage("Charts", "extension5Line")+ " [%]", fifthPercentProp));

		/** 6th Percent **/
		Property sixthPercentProp = model.getProperty("Level6 Percentage");
		percentageSettings.add(createPropertyRow(Messages.getMessage("Charts", "extension6Line")+ " [%]", sixthPercentProp));

		/** Put the percentage settings into a border panel **/
		TitledBorder perBorder = BorderFactory.createTitledBorder(Messages.getMessage("Charts", "Percentage"));
		perBorder.setTitleFont(componentFont);
		percentageSettings.setBorder(perBorder);

		/**
		 * Adding all the components to the dialog's content panel.
		 */
		componentPanel.setLayout(new BoxLayout(componentPanel, BoxLayout.Y_AXIS));
		// Vertical stack with 5-pixel struts between the tabs, prices and percentages.
		componentPanel.add(tabbedPane);
		componentPanel.add(Box.createVerticalStrut(5));
		componentPanel.add(priceSettings);
		componentPanel.add(Box.createVerticalStrut(5));
		componentPanel.add(percentageSettings);

		// Values and Stick On rows appear only when the container defines them, and are captioned
		// with the property's own name rather than a localized message.
		Property valuesListProp = model.getProperty("Values");
		if (valuesListProp != null) {
			componentPanel.add(createPropertyRow(valuesListProp.getName(), valuesListProp));
		}

		Property stickOnListProp = model.getProperty("Stick On");
		if (stickOnListProp != null) {
			componentPanel.add(createPropertyRow(stickOnListProp.getName(), stickOnListProp));
		}


		/** Position panel **/
		componentPanel.add(Box.createVerticalStrut(5));
		// Position panel comes last, after another 5-pixel gap.
		componentPanel.add(PositionSettings.buildComponent(model));

		// The returned panel becomes the dialog's content.
		return componentPanel;
	}
}

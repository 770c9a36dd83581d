/*
 * Builds the settings dialog content for a Fibonacci arc drawing from its property container.
 * buildContentPanel stacks six four-cell rows (the trend line and five arcs), a two-cell price
 * panel and the shared position panel in a single GridBag column. createControlRow fills each row
 * by asking createControl for the percent, color, weight and style cells. createControl returns
 * the property's own editor at a fixed size, a centered label when the container has no property
 * by that key, or an empty panel for a null key.
 */
package CVS.chart.settings;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.charts.primitives.PositionSettings;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

// Fib Arc property

/**
 * This class is used to change the trend properties and line properties and fib properties
 */
public class FibArcSettingsPanel extends PrimitivePropertiesDialog {
	/**
	 * Construct the panel with the dialog caption(title) and the properties model
	 */
	public FibArcSettingsPanel(String dialogCaption, PropertyContainer model) {
		super(dialogCaption, model);
	}

	/**
	 * Creates the panel. Contains the arc rows, the prices and the location setting panel
	 */
	@Override
	protected ComponentPanel buildContentPanel(PropertyContainer model) {
		// Holds the six control rows; the trend line row passes its localized title as the percent
		// key, so unless the container has a property of that name its first cell becomes a
		// centered caption label.
		ComponentPanel arcsPanel = new ComponentPanel();

		/** Trend line settings **/
		ComponentPanel trendLineSettings = createControlRow(Messages.getMessage("Charts", "Trend Line"), "Trend Line Color", "Trend Line Weight", "Trend Line Style", model);

		/** Middle Arc settings **/
		ComponentPanel middleArcSettings = createControlRow("Middle Arc Percent", "Middle Arc Color", "Middle Arc Weight", "Middle Arc Style", model);
		
		/** First half first arc settings **/
		ComponentPanel firstHalfFirstArcSettings = createControlRow("First Half First Arc Percent", "First Half First Arc Color", "First Half First Arc Weight", "First Half First Arc Style", model);
		
		/** First half second arc settings **/
		ComponentPanel firstHalfSecondArcSettings = createControlRow("First Half Second Arc Percent", "First Half Second Arc Color", "First Half Second Arc Weight", "First Half Second Arc Style", model);
		
		/** Second half first arc settings **/
		ComponentPanel secondHalfFirstArcSettings = createControlRow("Second Half First Arc Percent", "Second Half First Arc Color", "Second Half First Arc Weight", "Second Half First Arc Style", model);
		
		/** Second half second arc settings **/
		ComponentPanel secondHalfSecondArcSettings = createControlRow("Second Half Second Arc Percent", "Second Half Second Arc Color", "Second Half Second Arc Weight", "Second Half Second Arc Style", model);

		/** Price settings **/
		ComponentPanel pricePanel = new ComponentPanel();
		
		// One row, two columns with 10-pixel gaps: out price on the left, in price on the right.
		pricePanel.setLayout(new GridLayout(1, 2, 10, 10));

		/** Out Price **/
		Property OutPriceProp = model.getProperty("Out Price");
		pricePanel.add(createPropertyRow(Messages.getMessage("Charts", "Out Price"), OutPriceProp));

		/** In Price **/
		Property InPriceProp = model.getProperty("In Price");
		pricePanel.add(createPropertyRow(Messages.getMessage("Charts", "In Price"), InPriceProp));

		/** Put the prices into a border **/
		TitledBorder priceBorder = new TitledBorder(Messages.getMessage("MenuItems", "Charts"));
		// Border title uses the same plain default font as the controls.
		priceBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		pricePanel.setBorder(priceBorder);

		// Six rows for the six control rows added below; GridLayout gives each the same height.
		arcsPanel.setLayout(new GridLayout(6, 1));
		arcsPanel.add(trendLineSettings);
		arcsPanel.add(middleArcSettings);
		arcsPanel.add(firstHalfFirstArcSettings);
		arcsPanel.add(firstHalfSecondArcSettings);
		arcsPanel.add(secondHalfFirstArcSettings);
		arcsPanel.add(secondHalfSecondArcSettings);
		TitledBorder arcsBorder = new TitledBorder(Messages.getMessage("Charts", "Components"));

		arcsBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		arcsPanel.setBorder(arcsBorder);

		/** Position panel **/
		JComponent posPanel = PositionSettings.buildComponent(model);
		// GridBag column: gridx stays 0 and gridy keeps its RELATIVE default, so each add is
		// placed below the previous one.
		ComponentPanel p4 = new ComponentPanel();
		p4.setLayout(new GridBagLayout());
		GridBagConstraints gb = new GridBagConstraints();
		// weightx of 1 hands extra width to the column, and HORIZONTAL fill stretches the arcs and
		// price panels across it.
		gb.weightx = 1.0f;
		gb.fill = GridBagConstraints.HORIZONTAL;
		gb.gridx = 0;
		p4.add(arcsPanel, gb);
		p4.add(pricePanel, gb);
		// Position panel keeps its preferred width and is centered rather than stretched.
		gb.fill = GridBagConstraints.NONE;
		p4.add(posPanel, gb);

		return p4;
	}

	/** Creates the control of a property, or a centered label if the container has no such property **/
	private Component createControl(String propName, PropertyContainer container) {
		// A null key yields a blank cell.
		if (propName == null) {
			return (new ComponentPanel());  // empty panel
		}

		Property prop = container.getProperty(propName);
		if (prop != null) {
			JComponent result = prop.getOrCreateComponent();
			result.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

			// Cell size from the plain default font: six 'W' widths plus 30 pixels wide, one text
			// line plus 6 high; a 10-pixel W and 15-pixel line give 90 x 21.
			FontMetrics metrics = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
			int cWidth = metrics.charWidth('W') * 6 + 30;
			int cHeight = metrics.getHeight() + 6;
			Dimension newSize = new Dimension(cWidth, cHeight);
			// Minimum, preferred and maximum are set alike so layouts that honor them keep every
			// control at the same size.
			result.setMinimumSize(newSize);
			result.setPreferredSize(newSize);
			result.setMaximumSize(newSize);

			return result;
		}

		// No such property: show the localized key text instead, centered in its cell.
		JLabel label = new JLabel(Messages.getMessage("Charts", propName));

		label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		label.setHorizontalAlignment(JLabel.CENTER);

		return (label);
	}

	/**
	 * Builds one row of four equal cells, in order percent, color, weight, style; each key goes
	 * through createControl, so a missing property shows as a label and a null key as a blank.
	 */
	private ComponentPanel createControlRow(String percentageKey, String colorKey, String weightKey, String styleKey, PropertyContainer model) {
		ComponentPanel controlRow = new ComponentPanel();

		Component percentageControl;
		Component colorControl;
		Component weightControl;
		Component styleControl;

		percentageControl = createControl(percentageKey, model);
		colorControl = createControl(colorKey, model);
		weightControl = createControl(weightKey, model);
		styleControl = createControl(styleKey, model);

		controlRow.setLayout(new GridLayout(1, 4));
		controlRow.add(percentageControl);
		controlRow.add(colorControl);
		controlRow.add(weightControl);
		controlRow.add(styleControl);

		return controlRow;
	}
}

/*
 * Builds the content of a properties dialog for a drawing with a trend line and three thirds
 * levels. It stacks a titled block of four-column line rows, a titled block holding the out and in
 * prices, and the shared position settings. Each line row comes from createLineRow, which asks
 * createFieldComponent for one cell per name. A cell is a fixed-size editor when the model holds a
 * property of that name, a centered label when it does not, and an empty panel for a null name.
 * The base class calls buildContentPanel while it is still constructing, so everything here works
 * only from the model it is passed.
 */
package CVS.chart.settings;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.charts.primitives.PositionSettings;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class FibThirdsPropertiesDialog extends PrimitivePropertiesDialog
{
	public FibThirdsPropertiesDialog(String title, PropertyContainer model)
	{
		super(title, model);
	}

	@Override
	protected ComponentPanel buildContentPanel(PropertyContainer model)
	{
		ComponentPanel componentsPanel = new ComponentPanel();
		// The first argument is shown text, not a property key. Unless the model happens to hold a
		// property under that translated name, createFieldComponent turns it into a centered label
		// heading the row.
		ComponentPanel trendLinePanel =
			createLineRow(
				Messages.getMessage("Charts", "Trend Line"),
				"Trend Line Color",
				"Trend Line Weight",
				"Trend Line Style",
				model);
		// For the thirds rows the first name is a model key. The percent therefore becomes an
		// editor when the model has it, and falls back to a label showing the raw key text
		// otherwise.
		ComponentPanel oneThirdPanel =
			createLineRow("One Third Percent", "One Third Color", "One Third Weight", "One Third Style", model);
		ComponentPanel twoThirdsPanel =
			createLineRow("Two Thirds Percent", "Two Thirds Color", "Two Thirds Weight", "Two Thirds Style", model);
		ComponentPanel threeThirdsPanel =
			createLineRow("Three Thirds Percent", "Three Thirds Color", "Three Thirds Weight", "Three Thirds Style", model);
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

		ComponentPanel pricesPanel = new ComponentPanel();
		pricesPanel.setLayout(new GridLayout(1, 2, 5, 5));
		Property outPriceProperty = model.getProperty("Out Price");
		pricesPanel.add(createPropertyRow(Messages.getMessage("Charts", "Out Price"), outPriceProperty));
		Property inPriceProperty = model.getProperty("In Price");
		pricesPanel.add(createPropertyRow(Messages.getMessage("Charts", "In Price"), inPriceProperty));

		TitledBorder pricesTitledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Prices"));
		pricesTitledBorder.setTitleFont(font);
		pricesPanel.setBorder(pricesTitledBorder);

		// One grid row per line row, so all four line rows get the same height.
		componentsPanel.setLayout(new GridLayout(4, 1));
		componentsPanel.add(trendLinePanel);
		componentsPanel.add(oneThirdPanel);
		componentsPanel.add(twoThirdsPanel);
		componentsPanel.add(threeThirdsPanel);

		TitledBorder componentsTitledBorder =
			BorderFactory.createTitledBorder(Messages.getMessage("Charts", "Components"));
		componentsTitledBorder.setTitleFont(font);
		componentsPanel.setBorder(componentsTitledBorder);

		final JComponent positionPropertyComponent = PositionSettings.buildComponent(model);

		ComponentPanel mainPanel = new ComponentPanel();
		mainPanel.setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		// With gridx fixed at 0 and gridy left relative, each add lands in column 0 directly below
		// the previous component, giving a vertical stack. weightx lets the blocks added with
		// HORIZONTAL fill stretch to the panel width.
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridx = 0;
		mainPanel.add(componentsPanel, gridBagConstraints);
		mainPanel.add(pricesPanel, gridBagConstraints);
		// With fill off, the position component keeps its preferred size and, under the default
		// center anchor, sits centered below the two blocks.
		gridBagConstraints.fill = GridBagConstraints.NONE;
		mainPanel.add(positionPropertyComponent, gridBagConstraints);

		return mainPanel;
	}

	private Component createFieldComponent(String propertyName, PropertyContainer model)
	{
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		Component returnComponent;

		// A null name yields an empty panel, which keeps the grid cell as a blank placeholder.
		if (propertyName == null)
		{
			returnComponent = new ComponentPanel();
		}
		else
		{
			Property property = model.getProperty(propertyName);
			if (property != null)
			{
				final JComponent component = property.getOrCreateComponent();
				component.setFont(font);

				FontMetrics metrics = FallbackFont.getMetrics(font);
				// Same sizing rule as createPropertyRow: six W widths plus 30 px wide, one text
				// line plus 6 px high. A font with a 10 px W and a 15 px line gives 90 by 21.
				// Setting minimum, preferred and maximum alike keeps the editor at exactly that
				// size.
				int componentWidth = metrics.charWidth('W') * 6 + 30;
				int componentHeight = metrics.getHeight() + 6;
				Dimension dimension = new Dimension(componentWidth, componentHeight);
				component.setMinimumSize(dimension);
				component.setPreferredSize(dimension);
				component.setMaximumSize(dimension);

				returnComponent = component;
			}
			else
			{
				// The model has no property by this name, so the name text itself fills the cell.
				JLabel label = new JLabel(propertyName);
				label.setFont(font);
				label.setHorizontalAlignment(SwingConstants.CENTER);
				returnComponent = label;
			}
		}
		return returnComponent;
	}

	/**
	 * Lays the four cells out as equal-width columns in a single row. Any name may be null or
	 * absent from the model; createFieldComponent handles each case.
	 */
	private ComponentPanel createLineRow(String field1Name, String field2Name, String field3Name, String field4Name, PropertyContainer model)
	{
		ComponentPanel returnPanel = new ComponentPanel();

		Component field1Component = createFieldComponent(field1Name, model);
		Component field2Component = createFieldComponent(field2Name, model);
		Component field3Component = createFieldComponent(field3Name, model);
		Component field4Component = createFieldComponent(field4Name, model);

		returnPanel.setLayout(new GridLayout(1, 4));
		returnPanel.add(field1Component);
		returnPanel.add(field2Component);
		returnPanel.add(field3Component);
		returnPanel.add(field4Component);

		return returnPanel;
	}
}

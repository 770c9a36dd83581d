/*
 * Builds the dialog body for chart components as three blocks stacked in one GridBagLayout column.
 * The first is a "Components" panel holding a single row of arc line color, weight and style
 * editors. The second is a "Prices" grid with the out and in price rows and a bound-line check
 * box. The last is the shared position settings. Each editor comes from its property in the model,
 * and a missing line property falls back to a plain label.
 */
package CVS.chart.settings;

import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.ComponentPanel;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.charts.primitives.PositionSettings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Panel for the line properties of chart components and their price settings.
 */
public class ChartComponentsPanel extends PrimitivePropertiesDialog
{

	public ChartComponentsPanel(String title, PropertyContainer model)
	{
		super(title, model);
	}

	@Override
	protected ComponentPanel buildContentPanel(PropertyContainer model)
	{
		ComponentPanel content = new ComponentPanel();
		// The arguments go in the order color, weight, style, which is also the left-to-right
		// order of the fields in the row.
		ComponentPanel arcLine1 = createLineStyleRow("Arc Line Color", "Arc Line Weight", "Arc Line Style",
			model);
		ComponentPanel pricePanel = new ComponentPanel();
		// GridLayout fills row by row: Low Price goes top left, the check box top right and High
		// Price bottom left, and the fourth cell stays empty.
		pricePanel.setLayout(new GridLayout(2, 2));

		// "Out Price" is shown under the "Low Price" label, and "In Price" under "High Price"
		// further down; the model key and the message key are separate strings.
		Property outprice = model.getProperty("Out Price");
		Component outpriceComp = createPropertyRow(Messages.getMessage("Charts", "Low Price"), outprice);
		pricePanel.add(outpriceComp);


		ComponentPanel checkBoxesPanel = new ComponentPanel();
		checkBoxesPanel.setLayout(new GridLayout(1, 1));
		// The key must match the model's property name exactly; a null result makes
		// createCheckBoxPanel throw on getOrCreateComponent.
		Property boundLineVis = model.getProperty("Bound Line VIsibility");
		Component boundVisCheckBox = createCheckBoxPanel(Messages.getMessage("Properties",
			"Show Bound Lines"), boundLineVis);
		checkBoxesPanel.add(boundVisCheckBox);

		pricePanel.add(checkBoxesPanel);

		Property inprice = model.getProperty("In Price");
		Component inPriceComp = createPropertyRow(Messages.getMessage("Charts", "High Price"), inprice);
		pricePanel.add(inPriceComp);


		TitledBorder pricePanelTitle = BorderFactory.createTitledBorder(Messages
			.getMessage("Properties", "Prices"));
		pricePanelTitle.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		pricePanel.setBorder(pricePanelTitle);

		content.add(arcLine1);
		TitledBorder title = new TitledBorder(Messages.getMessage("Charts", "Components"));
		title.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		content.setBorder(title);



		ComponentPanel parent = new ComponentPanel();

		JComponent positionPanel = PositionSettings.buildComponent(model);
		parent.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		// With gridx fixed at 0 and gridy left relative, each add lands in the next row of a
		// single column; weightx 1 lets that column take extra width.
		constraints.weightx = 1.0d;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 0;
		parent.add(content, constraints);
		parent.add(pricePanel, constraints);
		// Changing fill to NONE after the first two adds keeps the position panel at its preferred
		// width and centered, while the two panels above stretch across.
		constraints.fill = GridBagConstraints.NONE;
		parent.add(positionPanel, constraints);

		return parent;
	}

	/**
	 * Returns the sized editor of the named property, or a centered label with the
	 * translated name when the model has no such property.
	 */
	private Component createLabeledField(String propName, PropertyContainer model)
	{
		Font propFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		// A null name yields an empty placeholder, so the row still has its slot filled.
		if (propName == null)
		{
			return new ComponentPanel();
		}

		Property valueProp = model.getProperty(propName);

		if (valueProp != null)
		{
			JComponent valueComp = valueProp.getOrCreateComponent();
			valueComp.setFont(propFont);
			FontMetrics metrics = FallbackFont.getMetrics(propFont);
			// The size comes from the font: if 'W' is 8 pixels wide and the line height is 15, the
			// editor is 8*6+30=78 wide and 15+6=21 high.
			int stringWidth = metrics.charWidth('W') * 6 + 30;
			int stringHeight = metrics.getHeight() + 6;
			Dimension dim = new Dimension(stringWidth, stringHeight);
			// Minimum, preferred and maximum are all set to the same size, which pins the editor
			// under any layout that honors them.
			valueComp.setMinimumSize(dim);
			valueComp.setPreferredSize(dim);
			valueComp.setMaximumSize(dim);
			return valueComp;
		}

		JLabel lbl = new JLabel(Messages.getMessage("Charts", propName));
		lbl.setFont(propFont);
		lbl.setHorizontalAlignment(SwingConstants.CENTER);
		return lbl;
	}

	private final ComponentPanel createCheckBoxPanel(String label, Property value)
	{
		ComponentPanel checkBoxpanel = new ComponentPanel();
		checkBoxpanel.setLayout(new BorderLayout());
		// The editor must be a JCheckBox; its own text carries the label, so no separate JLabel is
		// added.
		JCheckBox box = (JCheckBox) value.getOrCreateComponent();
		box.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		box.setText(label);
		// Added without a constraint, the box goes to the BorderLayout center and fills the panel.
		checkBoxpanel.add(box);
		return checkBoxpanel;
	}

	private ComponentPanel createLineStyleRow(String colorName, String thicknessName, String styleName,
		PropertyContainer model)
	{
		ComponentPanel row = new ComponentPanel();

		Component colorComp = createLabeledField(colorName, model);

		Component thicknessComp = createLabeledField(thicknessName, model);

		Component styleComp = createLabeledField(styleName, model);

		row.add(colorComp);
		row.add(thicknessComp);
		row.add(styleComp);

		return row;
	}
}

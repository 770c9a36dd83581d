/*
 * Builds the content of a dialog for editing a series with main and extra lines, reading every
 * control from the PropertyContainer passed in. buildContentPanel stacks, top to bottom: a tabbed
 * pane with color, weight and style rows for the main and for the extra lines; a titled block with
 * Up Price and Down Price; and a titled block with a Show Percentage row plus one row per entry of
 * GannRetracement.lineNames. The Values and Stick On rows and the PositionSettings component
 * follow. createLineRow takes its two keys from GannRetracement's lists at the same index.
 */
package CVS.chart.settings;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ComponentPanel;
import CVS.chart.gann.GannRetracement;
import CVS.charts.primitives.PositionSettings;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class SeriesStylePanel extends PrimitivePropertiesDialog {
	
	public SeriesStylePanel(String title, PropertyContainer paramPropertyContainer) {
		super(title, paramPropertyContainer);
	}

	@Override
	protected ComponentPanel buildContentPanel(PropertyContainer paramPropertyContainer) {
		ComponentPanel componentUIComponentPanel = new ComponentPanel();
		// SCROLL_TAB_LAYOUT keeps the tabs on one row and scrolls them instead of wrapping onto
		// extra rows.
		JTabbedPane jTabbedPane = new JTabbedPane(SwingConstants.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		jTabbedPane.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		JPanel panel1 = new JPanel();
		panel1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));
		Property property1 = paramPropertyContainer.getProperty("Main Line Color");
		panel1.add(createPropertyRow(Messages.getMessage("Properties", "Color"), property1));
		property1 = paramPropertyContainer.getProperty("Main Line Weight");
		panel1.add(createPropertyRow(Messages.getMessage("Charts", "Weight"), property1));
		property1 = paramPropertyContainer.getProperty("Main Line Style");
		panel1.add(createPropertyRow(Messages.getMessage("Charts", "Style"), property1));
		JPanel panel2 = new JPanel();
		panel2.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panel2.setLayout(new BoxLayout(panel2, BoxLayout.Y_AXIS));
		property1 = paramPropertyContainer.getProperty("Extra Line Color");
		panel2.add(createPropertyRow(Messages.getMessage("Properties", "Color"), property1));
		property1 = paramPropertyContainer.getProperty("Extra Line Weight");
		panel2.add(createPropertyRow(Messages.getMessage("Charts", "Weight"), property1));
		property1 = paramPropertyContainer.getProperty("Extra Line Style");
		panel2.add(createPropertyRow(Messages.getMessage("Charts", "Style"), property1));
		jTabbedPane.add(Messages.getMessage("Charts", "Main Lines"), panel1);
		jTabbedPane.add(Messages.getMessage("Charts", "Extra Lines"), panel2);
		ComponentPanel componentUIComponentPanel1 = new ComponentPanel();
		// Two rows and one column stacks Up Price above Down Price at equal heights.
		componentUIComponentPanel1.setLayout(new GridLayout(2, 1));
		Property property2 = paramPropertyContainer.getProperty("Up Price");
		componentUIComponentPanel1
				.add(createPropertyRow(Messages.getMessage("Charts", "Up Price"), property2));
		property2 = paramPropertyContainer.getProperty("Down Price");
		componentUIComponentPanel1
				.add(createPropertyRow(Messages.getMessage("Charts", "Down Price"), property2));
		TitledBorder titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Prices"));
		titledBorder.setTitleFont(font);
		componentUIComponentPanel1.setBorder(titledBorder);
		ComponentPanel componentUIComponentPanel2 = new ComponentPanel();
		componentUIComponentPanel2.setLayout(new BoxLayout(componentUIComponentPanel2, BoxLayout.Y_AXIS));
		Property property3 = paramPropertyContainer.getProperty("Show Percentage");
		componentUIComponentPanel2.add(
				createPropertyRow(Messages.getMessage("Properties", "Show Percentage"), property3));
		String str = Messages.getMessage("Charts", "Line") + " ";
		// one row per extra line: enable checkbox and percent field
		int i = 0;
		// The count comes from lineNames, but the keys come from lineEnabledSettings and
		// percentSettings at the same index, so both lists need at least as many String entries.
		// For i = 0 the checkbox reads the localized "Line" word, a space, then "1 [%]".
		while (i < GannRetracement.lineNames.size()) {
			componentUIComponentPanel2.add(createLineRow(
					(String) GannRetracement.lineEnabledSettings.get(i), str + String.valueOf(i + 1) + " [%]",
					(String) GannRetracement.percentSettings.get(i), paramPropertyContainer));
			i++;
		}
		titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("Charts", "Extra Lines"));
		titledBorder.setTitleFont(font);
		componentUIComponentPanel2.setBorder(titledBorder);
		componentUIComponentPanel.setLayout(new BoxLayout(componentUIComponentPanel, BoxLayout.Y_AXIS));
		componentUIComponentPanel.add(jTabbedPane);
		componentUIComponentPanel.add(Box.createVerticalStrut(5));
		componentUIComponentPanel.add(componentUIComponentPanel1);
		componentUIComponentPanel.add(Box.createVerticalStrut(5));
		componentUIComponentPanel.add(componentUIComponentPanel2);
		// Values and Stick On are optional: a row is added only when the container holds the key,
		// and its caption is the property's own name, not a localized message.
		property1 = paramPropertyContainer.getProperty("Values");
		if (property1 != null) {
			componentUIComponentPanel.add(createPropertyRow(property1.getName(), property1));
		}
		property1 = paramPropertyContainer.getProperty("Stick On");
		if (property1 != null) {
			componentUIComponentPanel.add(createPropertyRow(property1.getName(), property1));
		}
		componentUIComponentPanel.add(Box.createVerticalStrut(5));
		componentUIComponentPanel.add(PositionSettings.buildComponent(paramPropertyContainer));
		return componentUIComponentPanel;
	}

	/**
	 * Builds one extra-line row: the checkbox for the enable key carries the caption text, and the
	 * percent control sits after it. The enable key must exist and its component must be a
	 * JCheckBox, otherwise the lookup or the cast fails.
	 */
	private ComponentPanel createLineRow(String paramString1, String paramString2, String paramString3,
			PropertyContainer paramPropertyContainer) {
		ComponentPanel componentUIComponentPanel = new ComponentPanel();
		componentUIComponentPanel.setLayout(new BoxLayout(componentUIComponentPanel, BoxLayout.X_AXIS));
		Property property = paramPropertyContainer.getProperty(paramString1);
		JCheckBox jCheckBox = (JCheckBox) property.getOrCreateComponent();
		jCheckBox.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		jCheckBox.setText(paramString2);
		componentUIComponentPanel.add(jCheckBox);
		property = paramPropertyContainer.getProperty(paramString3);
		// A 10-pixel strut keeps a minimum gap after the caption, and the glue absorbs extra width
		// so the percent field is pushed to the right edge.
		componentUIComponentPanel.add(Box.createHorizontalStrut(10));
		componentUIComponentPanel.add(Box.createHorizontalGlue());
		componentUIComponentPanel.add(property.getOrCreateComponent());
		return componentUIComponentPanel;
	}
}

package CVS.chart.settings;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ComponentPanel;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import CVS.charts.primitives.PositionSettings;

public class LineStylePanel extends PrimitivePropertiesDialog {
	
	public LineStylePanel(String title, PropertyContainer paramPropertyContainer) {
		super(title, paramPropertyContainer);
	}

	@Override
	protected ComponentPanel buildContentPanel(PropertyContainer paramPropertyContainer) {
		ComponentPanel componentUIComponentPanel1 = new ComponentPanel();
		JPanel panel1 = new JPanel();
		panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));
		// The header is added first so its column titles sit above every row.
		panel1.add(createLineHeader());
		JPanel panel2 = new JPanel();
		panel2.setLayout(new BoxLayout(panel2, BoxLayout.X_AXIS));
		// property1 is reused for every lookup; each value is passed to createPropertyRow at once,
		// so reassigning it later does not change rows already built.
		Property property1 = paramPropertyContainer.getProperty("Axis Color");
		panel2.add(createPropertyRow(Messages.getMessage("Charts", "Axis"), property1));
		property1 = paramPropertyContainer.getProperty("Axis Weight");
		panel2.add(createPropertyRow("", property1));
		property1 = paramPropertyContainer.getProperty("Axis Style");
		panel2.add(createPropertyRow("", property1));
		panel1.add(panel2);

		JPanel panel3 = new JPanel();
		panel3.setLayout(new BoxLayout(panel3, BoxLayout.X_AXIS));
		property1 = paramPropertyContainer.getProperty("Line 0 Color");
		panel3.add(createPropertyRow("8x1", property1));
		property1 = paramPropertyContainer.getProperty("Line 0 Weight");
		panel3.add(createPropertyRow("", property1));
		property1 = paramPropertyContainer.getProperty("Line 0 Style");
		panel3.add(createPropertyRow("", property1));
		panel1.add(panel3);

		JPanel panel4 = new JPanel();
		panel4.setLayout(new BoxLayout(panel4, BoxLayout.X_AXIS));
		property1 = paramPropertyContainer.getProperty("Line 1 Color");
		panel4.add(createPropertyRow("4x1", property1));
		property1 = paramPropertyContainer.getProperty("Line 1 Weight");
		panel4.add(createPropertyRow("", property1));
		property1 = paramPropertyContainer.getProperty("Line 1 Style");
		panel4.add(createPropertyRow("", property1));
		panel1.add(panel4);

		JPanel panel5 = new JPanel();
		panel5.setLayout(new BoxLayout(panel5, BoxLayout.X_AXIS));
		property1 = paramPropertyContainer.getProperty("Line 2 Color");
		panel5.add(createPropertyRow("3x1", property1));
		property1 = paramPropertyContainer.getProperty("Line 2 Weight");
		panel5.add(createPropertyRow("", property1));
		property1 = paramPropertyContainer.getProperty("Line 2 Style");
		panel5.add(createPropertyRow("", property1));
		panel1.add(panel5);

		JPanel panel6 = new JPanel();
		panel6.setLayout(new BoxLayout(panel6, BoxLayout.X_AXIS));
		property1 = paramPropertyContainer.getProperty("Line 3 Color");
		panel6.add(createPropertyRow("2x1", property1));
		property1 = paramPropertyContainer.getProperty("Line 3 Weight");
		panel6.add(createPropertyRow("", property1));
		property1 = paramPropertyContainer.getProperty("Line 3 Style");
		panel6.add(createPropertyRow("", property1));
		panel1.add(panel6);

		JPanel panel7 = new JPanel();
		panel7.setLayout(new BoxLayout(panel7, BoxLayout.X_AXIS));
		property1 = paramPropertyContainer.getProperty("Line 4 Color");
		panel7.add(createPropertyRow("1x1", property1));
		property1 = paramPropertyContainer.getProperty("Line 4 Weight");
		panel7.add(createPropertyRow("", property1));
		property1 = paramPropertyContainer.getProperty("Line 4 Style");
		panel7.add(createPropertyRow("", property1));
		panel1.add(panel7);

		JPanel panel8 = new JPanel();
		panel8.setLayout(new BoxLayout(panel8, BoxLayout.X_AXIS));
		property1 = paramPropertyContainer.getProperty("Line 5 Color");
		panel8.add(createPropertyRow("1x2", property1));
		property1 = paramPropertyContainer.getProperty("Line 5 Weight");
		panel8.add(createPropertyRow("", property1));
		property1 = paramPropertyContainer.getProperty("Line 5 Style");
		panel8.add(createPropertyRow("", property1));
		panel1.add(panel8);

		JPanel panel9 = new JPanel();
		panel9.setLayout(new BoxLayout(panel9, BoxLayout.X_AXIS));
		property1 = paramPropertyContainer.getProperty("Line 6 Color");
		panel9.add(createPropertyRow("1x3", property1));
		property1 = paramPropertyContainer.getProperty("Line 6 Weight");
		panel9.add(createPropertyRow("", property1));
		property1 = paramPropertyContainer.getProperty("Line 6 Style");
		panel9.add(createPropertyRow("", property1));
		panel1.add(panel9);

		JPanel panel10 = new JPanel();
		panel10.setLayout(new BoxLayout(panel10, BoxLayout.X_AXIS));
		property1 = paramPropertyContainer.getProperty("Line 7 Color");
		panel10.add(createPropertyRow("1x4", property1));
		property1 = paramPropertyContainer.getProperty("Line 7 Weight");
		panel10.add(createPropertyRow("", property1));
		property1 = paramPropertyContainer.getProperty("Line 7 Style");
		panel10.add(createPropertyRow("", property1));
		panel1.add(panel10);

		JPanel panel11 = new JPanel();
		panel11.setLayout(new BoxLayout(panel11, BoxLayout.X_AXIS));
		property1 = paramPropertyContainer.getProperty("Line 8 Color");
		panel11.add(createPropertyRow("1x8", property1));
		property1 = paramPropertyContainer.getProperty("Line 8 Weight");
		panel11.add(createPropertyRow("", property1));
		property1 = paramPropertyContainer.getProperty("Line 8 Style");
		panel11.add(createPropertyRow("", property1));
		panel1.add(panel11);

		panel1.setBorder(BorderFactory.createTitledBorder("Components"));
		TitledBorder titledBorder = new TitledBorder(Messages.getMessage("Charts", "Components"));
		titledBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		// This localized titled border with the plain default font is the one the panel keeps,
		// since setBorder replaces any border set before it.
		panel1.setBorder(titledBorder);
		ComponentPanel componentUIComponentPanel2 = new ComponentPanel();
		// One row and two columns with 5-pixel gaps puts the two price rows side by side at equal
		// widths.
		componentUIComponentPanel2.setLayout(new GridLayout(1, 2, 5, 5));
		Property property2 = paramPropertyContainer.getProperty("Out Price");
		componentUIComponentPanel2.add(createPropertyRow(Messages.getMessage("Charts", "Out Price"), property2));
		property2 = paramPropertyContainer.getProperty("In Price");
		componentUIComponentPanel2.add(createPropertyRow(Messages.getMessage("Charts", "In Price"), property2));
		titledBorder = new TitledBorder(Messages.getMessage("Properties", "Prices"));
		titledBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		componentUIComponentPanel2.setBorder(titledBorder);
		JComponent jComponent = PositionSettings.buildComponent(paramPropertyContainer);
		// With gridx fixed at 0 and gridy left at its RELATIVE default, each add lands in column 0
		// directly below the previous one, giving three stacked blocks.
		componentUIComponentPanel1.setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		// weightx 1.0 lets the single column take all extra width when the dialog is wider than
		// the blocks' preferred size.
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridx = 0;
		componentUIComponentPanel1.add(panel1, gridBagConstraints);
		componentUIComponentPanel1.add(componentUIComponentPanel2, gridBagConstraints);
		// GridBagLayout copies the constraints on each add, so switching fill to NONE here affects
		// only the position component, which keeps its preferred width, while the two blocks above
		// still stretch horizontally.
		gridBagConstraints.fill = GridBagConstraints.NONE;
		componentUIComponentPanel1.add(jComponent, gridBagConstraints);
		return componentUIComponentPanel1;
	}

	/**
	 * Builds the column header row: localized titles for line, color, weight and style, laid out
	 * left to right in a horizontal BoxLayout.
	 */
	private JPanel createLineHeader() {
		JPanel panel1 = new JPanel();
		panel1.setLayout(new BoxLayout(panel1, BoxLayout.X_AXIS));
		JLabel jLabel1 = new JLabel(Messages.getMessage("Charts", "Line"));
		jLabel1.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		panel1.add(jLabel1);
		// The fixed struts (25, then 40 and 40 pixels) set minimum gaps between titles, and the
		// glue after each strut shares out any extra width so the titles spread roughly over the
		// columns of the rows below.
		panel1.add(Box.createHorizontalStrut(25));
		panel1.add(Box.createHorizontalGlue());
		jLabel1 = new JLabel(Messages.getMessage("Charts", "Line Color"));
		jLabel1.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		panel1.add(jLabel1);
		panel1.add(Box.createHorizontalStrut(40));
		panel1.add(Box.createHorizontalGlue());
		jLabel1 = new JLabel(Messages.getMessage("Charts", "Line Weight"));
		jLabel1.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		panel1.add(jLabel1);
		panel1.add(Box.createHorizontalStrut(40));
		panel1.add(Box.createHorizontalGlue());
		jLabel1 = new JLabel(Messages.getMessage("Charts", "Line Style"));
		jLabel1.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		panel1.add(jLabel1);
		panel1.add(Box.createHorizontalGlue());
		return panel1;
	}

}

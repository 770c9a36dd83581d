/*
 * Builds a text-style properties dialog. It has rows for line colour, weight and style, text
 * colour and font size, a plain/bold radio pair, and position settings below. buildContentPanel
 * creates a TextStyleListener and attaches it to both buttons. That listener reads the buttons
 * back through the package-private fields to decide the Font Bold value. dispose detaches the
 * listener before the base class disposes.
 */
package CVS.chart.settings;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioGroup;
import CVS.i18n.Messages;
import CVS.charts.primitives.PositionSettings;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class TextStylePanel extends PrimitivePropertiesDialog {

	private TextStyleListener listener;
	
	/**
	 * Package-private so TextStyleListener can compare an event source against these buttons.
	 */
	JRadioButton plainButton;
	JRadioButton boldButton;

	public TextStylePanel(String title, PropertyContainer propertiesCopy) {
		super(title, propertiesCopy);
	}

	@Override
	protected ComponentPanel buildContentPanel(PropertyContainer properties) {
		
		ComponentPanel contentPanel = new ComponentPanel();
		contentPanel.setLayout(new BorderLayout());

		final Font font = FontFactory
				.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

		// Created before the buttons, so both get the same instance, which dispose later removes.
		listener = new TextStyleListener(this);
		
		final JPanel linesTab = new JPanel();
		linesTab.setLayout(new BoxLayout(linesTab, BoxLayout.Y_AXIS));

		linesTab.add(Box.createVerticalStrut(5));
		final Property pc = properties.getProperty("Line Color");

		final ComponentPanel lineColor = createPropertyRow(Messages.getMessage(
				"Properties", "Line Color"), pc);
		linesTab.add(lineColor);

		linesTab.add(Box.createVerticalStrut(3));
		final Property pw = properties.getProperty("Line Weight");
		final ComponentPanel lineWeight = createPropertyRow(Messages
				.getMessage("Properties", "id_line_weight"), pw);
		linesTab.add(lineWeight);

		linesTab.add(Box.createVerticalStrut(3));
		final Property ps = properties.getProperty("Line Style");

		final ComponentPanel lineStyle = createPropertyRow(Messages.getMessage(
				"Charts", "Line Style"), ps);

		linesTab.add(lineStyle);

		linesTab.add(Box.createVerticalStrut(3));
		final Property pt = properties.getProperty("Text Color");
		final ComponentPanel textColor = createPropertyRow(Messages
				.getMessage("Properties", "id_text_color"), pt);
		linesTab.add(textColor);

		linesTab.add(Box.createVerticalStrut(3));
		final Property pfs = properties.getProperty("Font Size");
		final ComponentPanel fontSize = createPropertyRow(Messages
				.getMessage("Properties", "id_font_size"), pfs);
		linesTab.add(fontSize);

		linesTab.add(Box.createHorizontalStrut(3));
		// Font Bold is cast and unboxed, so it must hold a non-null Boolean; the value picks which
		// button starts selected.
		final boolean isBold = (Boolean) properties
				.getProperty("Font Bold").getValue();

		plainButton = new JRadioButton(Messages.getMessage("Properties",
				"id_plain"));
		plainButton.setFont(font);

		boldButton = new JRadioButton(Messages
				.getMessage("Properties", "Bold"));
		boldButton.setFont(font);

		// Grouping makes plain and bold mutually exclusive, so the group always records exactly
		// one of the two after the initial selection below.
		final RadioGroup bg = new RadioGroup();
		bg.add(plainButton);
		bg.add(boldButton);

		if (isBold)
			boldButton.setSelected(true);
		else
			plainButton.setSelected(true);

		plainButton.addActionListener(listener);
		boldButton.addActionListener(listener);

		final JLabel fss = new JLabel(Messages.getMessage("Properties",
				"id_font_style"));
		fss.setFont(font);

		final ComponentPanel p2 = new ComponentPanel();
		
		p2.setLayout(new BoxLayout(p2, BoxLayout.X_AXIS));
		p2.add(fss);
		p2.add(Box.createHorizontalStrut(10));
		p2.add(Box.createHorizontalGlue());
		p2.add(plainButton);
		p2.add(Box.createHorizontalStrut(5));
		p2.add(boldButton);

		p2.add(Box.createHorizontalStrut(3));

		linesTab.add(p2);

		final JComponent positionPanel = PositionSettings.buildComponent(properties);

		contentPanel.add(linesTab, BorderLayout.CENTER); 
		contentPanel.add(positionPanel, BorderLayout.SOUTH);
		return contentPanel;
	}

	/**
	 * Removes the listener from both buttons and then disposes the base class; the buttons are
	 * dereferenced unchecked, so buildContentPanel must have run first.
	 */
	@Override
	public void dispose() {
		if (canClose())
			return;
		
		plainButton.removeActionListener(listener);
		boldButton.removeActionListener(listener);
		listener = null;
		super.dispose();
	};

}

/*
 * Provides a reusable style section for property dialogs. createStylePanel stacks labelled rows,
 * bound to properties of the given container, for text colour, text background, line colour, style
 * and weight, and font size. Below these come a plain/bold radio pair, a fill-background checkbox,
 * a fill colour row and a transparency slider. The radio buttons are registered with whatever the
 * protected listener field holds when createStylePanel runs. The checkbox reports to a
 * FillEnableListener, which calls setControlsEnabled to enable or disable the fill colour and the
 * slider together. The slider value stays in the widget until onCommand receives "Ok", and dispose
 * detaches the listeners.
 */
package CVS.chart.settings;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.TransparencySlider;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public abstract class BaseStylePanel extends PrimitivePropertiesDialog {

	/**
	 * Shared by both font-style radio buttons: it is added in createStylePanel and removed in
	 * dispose, so the same instance must be held at both times.
	 */
	protected FontStyleListener listener;
	/**
	 * Holds the pending background transparency; it is read on "Ok" and enabled or disabled by
	 * setControlsEnabled.
	 */
	protected TransparencySlider transparencySpinner;
	protected JComponent fillColorComponent;
	protected CVSCheckBox fillBackgroundOption;
	protected FillEnableListener fillListener;
	/**
	 * FontStyleListener compares an event source against these two buttons by reference to decide
	 * which one fired.
	 */
	protected JRadioButton plainButton;
	protected JRadioButton boldButton;

	public BaseStylePanel(String title, PropertyContainer propertiesCopy) {
		super(title, propertiesCopy);
	}

	/**
	 * After the base class disposes, detaches the check listener and the action listener and
	 * clears the references; fillBackgroundOption and both buttons are dereferenced without null
	 * checks, so createStylePanel must have run first.
	 */
	@Override
	public void dispose() {
		if (canClose())
			return;
		super.dispose();
		fillBackgroundOption.removeCheckListener(fillListener);
		plainButton.removeActionListener(listener);
		boldButton.removeActionListener(listener);
		fillListener = null;
		listener = null;
		transparencySpinner = null;
		fillColorComponent = null;
	}

	/**
	 * Each row is built by createPropertyRow and followed by a 5-pixel vertical strut. This method
	 * also assigns plainButton, boldButton, fillBackgroundOption, fillColorComponent and
	 * transparencySpinner, so it must run before onCommand or dispose uses them.
	 */
	protected JPanel createStylePanel(PropertyContainer properties) {

		ComponentPanel contentPanel = new ComponentPanel() ;
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		contentPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5,
				5)));

		final String textColorStr = Messages.getMessage("Properties",
				"id_text_color");

		final ComponentPanel textColor = createPropertyRow(textColorStr,
				properties.getProperty("Text Color"));

		contentPanel.add(textColor);
		contentPanel.add(Box.createVerticalStrut(5));
		final String textBackgroundStr = Messages.getMessage("Properties",
				"id_text_background");

		final ComponentPanel textColor2 = createPropertyRow(
				textBackgroundStr, properties.getProperty("Text Background Color"));

		contentPanel.add(textColor2);
		contentPanel.add(Box.createVerticalStrut(5));

		final String lineColorStr = Messages.getMessage("Charts", "Line Color");

		final ComponentPanel lineColor = createPropertyRow(lineColorStr,
				properties.getProperty("Line Color"));

		contentPanel.add(lineColor);
		contentPanel.add(Box.createVerticalStrut(5));

		final String lineStyleStr = Messages.getMessage("Charts", "Line Style");

		final ComponentPanel lineStyle = createPropertyRow(lineStyleStr,
				properties.getProperty("Line Style"));

		contentPanel.add(lineStyle);
		contentPanel.add(Box.createVerticalStrut(5));

		final String lineWeightStr = Messages
				.getMessage("Charts", "Line Weight");

		final ComponentPanel lineWeight = createPropertyRow(lineWeightStr,
				properties.getProperty("Line Weight"));

		contentPanel.add(lineWeight);
		contentPanel.add(Box.createVerticalStrut(5));

		final String fontSizeStr = Messages.getMessage("Properties",
				"id_font_size");

		final ComponentPanel fontSize = createPropertyRow(fontSizeStr,
				properties.getProperty("Font Size"));

		contentPanel.add(fontSize);
		contentPanel.add(Box.createVerticalStrut(5));

		// Font Bold is cast and unboxed directly, so it must hold a non-null Boolean; the value
		// picks which radio button starts selected.
		final boolean isBold = ((Boolean) properties.getProperty("Font Bold")
				.getValue()).booleanValue();
		final Font font = FontFactory
				.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		plainButton = new JRadioButton(Messages.getMessage("Properties",
				"id_plain"));
		plainButton.setFont(font);

		boldButton = new JRadioButton(Messages
				.getMessage("Properties", "Bold"));
		boldButton.setFont(font);

		// Grouping makes the two buttons mutually exclusive, so selecting one deselects the other.
		final RadioGroup g = new RadioGroup();
		g.add(plainButton);
		g.add(boldButton);

		if (isBold)
			boldButton.setSelected(true);
		else
			plainButton.setSelected(true);

		plainButton.addActionListener(listener);
		boldButton.addActionListener(listener);

		final JLabel fss = new JLabel(Messages.getMessage("Properties",
				"id_font_style"));
		fss.setFont(font);

		ComponentPanel p2 = new ComponentPanel();
		p2.setLayout(new BoxLayout(p2, BoxLayout.X_AXIS));
		p2.add(fss);
		p2.add(Box.createHorizontalStrut(10));
		p2.add(Box.createHorizontalGlue());
		p2.add(plainButton);
		p2.add(Box.createHorizontalStrut(5));
		p2.add(boldButton);
		p2.add(Box.createHorizontalStrut(3));
		
		contentPanel.add(p2);

		final Property pf = properties.getProperty("Fill Background");
		// The cast requires the Fill Background property's component to be a CVSCheckBox; fetching
		// it here lets the listener be attached before the row is built.
		fillBackgroundOption = (CVSCheckBox) pf
				.getOrCreateComponent();
		fillListener = new FillEnableListener(this);
		fillBackgroundOption.addCheckListener(fillListener);
		final ComponentPanel fillBackground = createPropertyRow(Messages
				.getMessage("Charts", "Fill Background"), pf);

		contentPanel.add(fillBackground);
		contentPanel.add(Box.createVerticalStrut(5));

		final Property fillProperty = properties
				.getProperty("Fill Color");
		// Kept so setControlsEnabled can toggle it and so its preferred width can be handed to the
		// slider below.
		fillColorComponent = fillProperty
				.getOrCreateComponent();
		final ComponentPanel fillColor = createPropertyRow(Messages
				.getMessage("Properties", "id_background_color"), fillProperty);

		contentPanel.add(fillColor);
		contentPanel.add(Box.createVerticalStrut(5));
		// add transparency slider
		int transparency = ((Integer) properties.getProperty(
				"Background Transparency").getValue()).intValue();
		// The slider starts from Background Transparency, which must be a non-null Integer; the
		// slider is not bound to the property, so user changes stay in the widget until "Ok".
		transparencySpinner = new TransparencySlider("Background Transparency",
				transparency);
		// The fill colour component's preferred width is passed to setWidth2 on the slider.
		final int width = fillColorComponent.getPreferredSize().width;

		transparencySpinner.setWidth2(
				width);
		final JPanel fillPanel_Transparency = new JPanel();

		fillPanel_Transparency.setLayout(new BoxLayout(
				fillPanel_Transparency, BoxLayout.X_AXIS));
		final JLabel transpLabel = new JLabel(Messages.getMessage("Charts",
				"Background Transparency"));
		transpLabel.setFont(font);
		fillPanel_Transparency.add(transpLabel);
		// The 50-pixel strut keeps a minimum gap after the label, and the glue then pushes the
		// slider to the right edge.
		fillPanel_Transparency.add(Box.createHorizontalStrut(50));
		fillPanel_Transparency.add(Box.createHorizontalGlue());
		fillPanel_Transparency.add(
				transparencySpinner);

		contentPanel.add(fillPanel_Transparency);
		contentPanel.add(Box.createVerticalStrut(5));
		// Trailing glue absorbs any extra height, so the rows stay packed at the top.
		contentPanel.add(Box.createVerticalGlue());
		
		return contentPanel;
	}

	/**
	 * On "Ok" the slider value is written into the model before the base class handles the
	 * command, so that handling already sees the new transparency.
	 */
	@Override
	protected void onCommand(String command) {
		if (command.equals("Ok")) {

			PropertyContainer p = getModel();

			int t = transparencySpinner.getTransparency();
			p.getProperty("Background Transparency").setValue(
					Integer.valueOf(t));
		}
		super.onCommand(command);
	}

	/**
	 * The null checks let this run before createStylePanel has created the controls or after
	 * dispose has cleared them.
	 */
	protected void setControlsEnabled(boolean b) {
		if (this.fillColorComponent != null)
			this.fillColorComponent.setEnabled(b);
		if (this.transparencySpinner != null)
			this.transparencySpinner.setEnabled(b);
	}
}

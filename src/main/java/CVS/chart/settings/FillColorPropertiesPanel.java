/*
 * Builds the same fill editor as the dialog variant: line color, style and weight rows, a
 * fill-background checkbox, the fill color, a separate transparency slider and the position
 * settings. Its state is kept in protected fields so subclasses can reach it. A
 * FillBackgroundPanelListener created with this panel is attached to the checkbox, and
 * setFillEnabled enables or disables the fill color editor and the slider together, starting from
 * the checkbox's initial state. The slider's value is copied into Background Transparency only on
 * Ok; other commands leave the model's transparency alone. Unlike the dialog variant, vertical
 * glue pushes the rows to the top and the position settings sit centered in their own flow panel.
 */
package CVS.chart.settings;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparencySlider;
import CVS.charts.primitives.PositionSettings;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FillColorPropertiesPanel extends PrimitivePropertiesDialog
{
	/**
	 * Protected so subclasses can read or adjust the slider. It is written to the model only in
	 * onCommand on Ok.
	 */
	protected TransparencySlider transparencySlider;
	protected JComponent fillColorComponent;

	/**
	 * Kept so dispose can remove the listener added in buildContentPanel.
	 */
	protected CVSCheckBox fillBackgroundCheckBox;
	protected FillBackgroundPanelListener fillBackgroundListener;

	public FillColorPropertiesPanel(String widgetTitle, PropertyContainer model)
	{
		super(widgetTitle, model);
	}

	@Override
	public void dispose()
	{
		if(canClose())
			return;
		super.dispose();//calls canClose()!
		// Runs after the base cleanup: the listener is detached from the checkbox and both
		// references cleared, so the checkbox stops referring back to this panel.
		fillBackgroundCheckBox.removeCheckListener(fillBackgroundListener);
 		fillBackgroundCheckBox = null;
 		fillBackgroundListener = null;
	}

	@Override
	protected ComponentPanel buildContentPanel(PropertyContainer model)
	{
		ComponentPanel mainPanel = new ComponentPanel();

		mainPanel.setLayout(new BorderLayout());
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

		ComponentPanel colorPanel = new ComponentPanel();
		colorPanel.setLayout(new BoxLayout(colorPanel, BoxLayout.Y_AXIS));
		colorPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		mainPanel.add(colorPanel, BorderLayout.CENTER);

		String myString = Messages.getMessage("Charts", "Line Color");
		colorPanel.add(createPropertyRow(myString, model.getProperty("Line Color")));
		colorPanel.add(Box.createVerticalStrut(5));

		myString = Messages.getMessage("Charts", "Line Style");
		colorPanel.add(createPropertyRow(myString, model.getProperty("Line Style")));
		colorPanel.add(Box.createVerticalStrut(5));

		myString = Messages.getMessage("Charts", "Line Weight");
		colorPanel.add(createPropertyRow(myString, model.getProperty("Line Weight")));
		colorPanel.add(Box.createVerticalStrut(5));

		final Property fillBackgroundProperty = model.getProperty("Fill Background");
		// The Fill Background editor has to be a CVSCheckBox for this cast to succeed.
		fillBackgroundCheckBox = (CVSCheckBox)fillBackgroundProperty.getOrCreateComponent();
		fillBackgroundListener = new FillBackgroundPanelListener(this);
		fillBackgroundCheckBox.addCheckListener(fillBackgroundListener);

		myString = Messages.getMessage("Charts", "Fill Background");
		colorPanel.add(createPropertyRow(myString, fillBackgroundProperty));

		colorPanel.add(Box.createVerticalStrut(5));

		Property bgcProperty = model.getProperty("Fill Color");
		fillColorComponent = bgcProperty.getOrCreateComponent();

		// The background color label comes from the Properties message set rather than Charts.
		myString = Messages.getMessage("Properties", "id_background_color");
		colorPanel.add(createPropertyRow(myString, bgcProperty));
		colorPanel.add(Box.createVerticalStrut(5));

		Property transparencyProperty = model.getProperty("Background Transparency");
		// Requires an Integer value in the property; null or another type throws.
		int transparencyValue = ((Integer)transparencyProperty.getValue()).intValue();
		transparencySlider = new TransparencySlider("Background Transparency", transparencyValue);
		// Taken after the color row has been sized, so the slider can match the color editor's
		// width when the property returns the same component.
		int sliderWidth = fillColorComponent.getPreferredSize().width;
		transparencySlider.setWidth2(sliderWidth);

		JPanel transparencyPanel = new JPanel();
		transparencyPanel.setLayout(new BoxLayout(transparencyPanel, BoxLayout.X_AXIS));

		final JLabel nameLabel = new JLabel(Messages.getMessage("Charts", "Background Transparency"));
		nameLabel.setFont(font);

		transparencyPanel.add(nameLabel);
		transparencyPanel.add(Box.createHorizontalStrut(50));
		transparencyPanel.add(Box.createHorizontalGlue());
		transparencyPanel.add(transparencySlider);

		colorPanel.add(transparencyPanel);
		colorPanel.add(Box.createVerticalStrut(5));
		// The glue takes any spare height, keeping the rows packed at the top of the panel.
		colorPanel.add(Box.createVerticalGlue());

		final JComponent positionProperty = PositionSettings.buildComponent(model);

		JPanel positionPanel = new JPanel();
		// The flow panel centers the position settings at their preferred size instead of letting
		// BorderLayout stretch them across the bottom.
		positionPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		positionPanel.add(positionProperty);
		mainPanel.add(positionPanel, BorderLayout.SOUTH);

		// Both fill controls must exist before this call; it sets their starting enabled state
		// from the checkbox.
		setFillEnabled(fillBackgroundCheckBox.isSelected());

		return mainPanel;
	}

	@Override
	protected void onCommand(String command)
	{
		if (command.equals("Ok"))
		{
			// Copies the slider value into the model before super.onCommand marks Ok and closes,
			// so callers that check isOkPressed find the new transparency already stored.
			PropertyContainer model = getModel();
			int value = transparencySlider.getTransparency();
			Property transparencyProperty = model.getProperty("Background Transparency");
			transparencyProperty.setValue(Integer.valueOf(value));
		}

		super.onCommand(command);
	}

	/**
	 * Package-private toggle for the fill color editor and slider. It needs buildContentPanel to
	 * have assigned both fields first.
	 */
	void setFillEnabled(boolean value)
	{
		fillColorComponent.setEnabled(value);
		transparencySlider.setEnabled(value);
	}
}

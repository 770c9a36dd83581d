/*
 * Builds a properties dialog for a line drawing with an optional fill: line color, style and
 * weight rows, a fill-background checkbox, the fill color, a separate transparency slider and the
 * position settings. The checkbox component gets a listener created with this dialog, and
 * setFillEnabled switches the fill color editor and the slider together. buildContentPanel calls
 * setFillEnabled once with the checkbox's starting state. The slider is not the property's own
 * editor, so its value reaches the Background Transparency property only when Ok is handled in
 * onCommand; Cancel leaves the property unchanged.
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
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FillColorPropertiesDialog extends PrimitivePropertiesDialog
{
	/**
	 * A slider of its own, independent of the model's transparency editor; its value is read back
	 * only on Ok.
	 */
	private TransparencySlider transparencySlider;
	private JComponent fillColorComponent;

	/**
	 * Kept so dispose can detach the listener that buildContentPanel adds.
	 */
	private CVSCheckBox fillBackgroundCheckBox;
	private FillBackgroundListener fillBackgroundListener;

	public FillColorPropertiesDialog(String widgetTitle, PropertyContainer model)
	{
		super(widgetTitle, model);
	}

	@Override
	public void dispose()
	{
		if(canClose())
			return;
		super.dispose();//calls canClose()!
		// After the base cleanup, the listener is taken off the checkbox and both references are
		// dropped, so the checkbox no longer reaches this dialog through the listener.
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

		JPanel colorPanel = new JPanel();
		colorPanel.setLayout(new BoxLayout(colorPanel, BoxLayout.Y_AXIS));
		colorPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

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
		// The Fill Background editor must be a CVSCheckBox, or this cast throws
		// ClassCastException.
		fillBackgroundCheckBox = (CVSCheckBox)fillBackgroundProperty.getOrCreateComponent();
		fillBackgroundListener = new FillBackgroundListener(this);
		fillBackgroundCheckBox.addCheckListener(fillBackgroundListener);

		myString = Messages.getMessage("Charts", "Fill Background");
		colorPanel.add(createPropertyRow(myString, fillBackgroundProperty));

		colorPanel.add(Box.createVerticalStrut(5));

		Property bgcProperty = model.getProperty("Fill Color");
		// Kept so setFillEnabled can disable it while the fill is off.
		fillColorComponent = bgcProperty.getOrCreateComponent();

		myString = Messages.getMessage("Charts", "Background Color");
		colorPanel.add(createPropertyRow(myString, bgcProperty));
		colorPanel.add(Box.createVerticalStrut(5));

		Property transparencyProperty = model.getProperty("Background Transparency");
		// The property value must be an Integer; a null value throws here.
		int transparencyValue = ((Integer)transparencyProperty.getValue()).intValue();
		transparencySlider = new TransparencySlider("Background Transparency", transparencyValue);
		// Read after the color row has been built and sized by createPropertyRow. When
		// getOrCreateComponent hands back that same component, the slider gets the same width as
		// the color editor.
		int sliderWidth = fillColorComponent.getPreferredSize().width;
		transparencySlider.setWidth2(sliderWidth);

		JPanel transparencyPanel = new JPanel();
		transparencyPanel.setLayout(new BoxLayout(transparencyPanel, BoxLayout.X_AXIS));

		final JLabel nameLabel = new JLabel(Messages.getMessage("Charts", "Background Transparency"));
		nameLabel.setFont(font);

		transparencyPanel.add(nameLabel);
		// A 50 px minimum gap plus glue pushes the slider to the right edge, matching the editors
		// in the rows above.
		transparencyPanel.add(Box.createHorizontalStrut(50));
		transparencyPanel.add(Box.createHorizontalGlue());
		transparencyPanel.add(transparencySlider);

		colorPanel.add(transparencyPanel);
		colorPanel.add(Box.createVerticalStrut(5));

		final JComponent positionProperty = PositionSettings.buildComponent(model);

		mainPanel.add(colorPanel, BorderLayout.CENTER);
		mainPanel.add(positionProperty, BorderLayout.SOUTH);

		// Must run after fillColorComponent and transparencySlider are assigned. It applies the
		// checkbox's starting state, so a dialog opened with fill off starts with both fill
		// controls disabled.
		setFillEnabled(fillBackgroundCheckBox.isSelected());

		return mainPanel;
	}

	@Override
	protected void onCommand(String command)
	{
		// The slider value is written before super.onCommand sets okPressed and requests the
		// close, so the model already holds it when a caller sees Ok.
		if (command.equals("Ok"))
		{
			PropertyContainer model = getModel();
			int value = transparencySlider.getTransparency();
			Property transparencyProperty = model.getProperty("Background Transparency");
			transparencyProperty.setValue(Integer.valueOf(value));
		}

		super.onCommand(command);
	}

	/**
	 * Package-private so other classes in this package can toggle the fill controls. Both fields
	 * are null until buildContentPanel has run.
	 */
	void setFillEnabled(boolean value)
	{
		fillColorComponent.setEnabled(value);
		transparencySlider.setEnabled(value);
	}
}

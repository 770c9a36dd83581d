/*
 * Builds the dialog body for a circle primitive: rows for line color, style and weight, a
 * fill-background check box, the fill color editor and a transparency slider, with the shared
 * position panel below. buildContentPanel assigns every field that release, onCommand and
 * setCircleControlsEnabled read, so it must run before them. The slider is separate from the
 * model, and its value is written to "Background Transparency" only on the Ok command.
 */
package CVS.chart.settings;

import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TransparencySlider;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.charts.primitives.PositionSettings;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Class <code>CircleSettingsPanel</code> provides the properties panel for modifying properties
 * of Circle Primitives.
 *
 */
public class CircleSettingsPanel extends PrimitivePropertiesDialog
{

	/**
	 * Keeps the transparency being edited until onCommand copies it into the model on Ok.
	 */
	private TransparencySlider transparencySlider;
	/**
	 * Enabled and disabled together with the slider according to the fill check box.
	 */
	private JComponent fillColorComponent;
	private CVSCheckBox fillBackgroundCheckBox;
	/**
	 * Stored so release removes exactly the instance that was added.
	 */
	private CircleEnabledListener fillBackgroundListener;

	public CircleSettingsPanel(String title, PropertyContainer model)
	{
		super(title, model);
	}

	@Override
	public void release()
	{
		// If canClose() reports true this returns without cleanup, so the listener stays
		// registered; the steps below run only when it reports false.
		if (canClose())
		{
			return;
		}

		super.release();
		// Needs the check box assigned by buildContentPanel, or this throws NullPointerException.
		fillBackgroundCheckBox.removeCheckListener(fillBackgroundListener);

		fillBackgroundCheckBox = null;
		fillBackgroundListener = null;
	}

	@Override
	protected ComponentPanel buildContentPanel(PropertyContainer model)
	{
		ComponentPanel content = new ComponentPanel();
		content.setLayout(new BorderLayout());
		Font propFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

		JPanel borderPanel = new JPanel();
		borderPanel.setLayout(new BoxLayout(borderPanel, BoxLayout.Y_AXIS));
		borderPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		String circColorText = Messages.getMessage("Charts", "Circle Line Color");
		Property circColorProp = model.getProperty("Circle Line Color");
		JComponent row1 = createPropertyRow(circColorText, circColorProp);
		borderPanel.add(row1);
		borderPanel.add(Box.createVerticalStrut(5));

		String circleStyleText = Messages.getMessage("Charts", "Circle Line Style");
		// The model key and the message key are separate strings, and each lookup uses its key
		// exactly as written; a key the model lacks gives whatever getProperty returns for it to
		// createPropertyRow.
		Property cirlceStyleProp = model.getProperty("Cirlce Line Style");
		JComponent row2 = createPropertyRow(circleStyleText, cirlceStyleProp);
		borderPanel.add(row2);
		borderPanel.add(Box.createVerticalStrut(5));

		String circleThicknessText = Messages.getMessage("Charts", "Circle Line Weight");
		Property cirlceThicknessProp = model.getProperty("Circle Line Wieght");
		JComponent row3 = createPropertyRow(circleThicknessText, cirlceThicknessProp);
		borderPanel.add(row3);
		borderPanel.add(Box.createVerticalStrut(5));

		Property checkBoxProp = model.getProperty("Fill Backgound");
		// The editor must be a CVSCheckBox for this cast to succeed.
		fillBackgroundCheckBox = (CVSCheckBox) checkBoxProp.getOrCreateComponent();
		fillBackgroundListener = new CircleEnabledListener(this);
		fillBackgroundCheckBox.addCheckListener(fillBackgroundListener);
		JComponent row5 = createPropertyRow(Messages.getMessage("Charts", "Fill Background"),
			checkBoxProp);
		borderPanel.add(row5);
		borderPanel.add(Box.createVerticalStrut(5));


		Property colorProp = model.getProperty("Circle Fill Color");
		fillColorComponent = colorProp.getOrCreateComponent();
		String fillColorText = Messages.getMessage("Charts", "Circle Fill Color");
		JComponent row6 = createPropertyRow(fillColorText, colorProp);
		borderPanel.add(row6);
		borderPanel.add(Box.createVerticalStrut(5));

		Property transProp = model.getProperty("Background Transparency");

		// Requires a non-null Integer value, or building the dialog fails here.
		int startTrans = ((Integer) transProp.getValue()).intValue();
		transparencySlider = new TransparencySlider("Background Transparency", startTrans);
		// Uses the fill color editor obtained above, so this must stay after it.
		int fillHeight = fillColorComponent.getPreferredSize().width;
		transparencySlider.setWidth2(fillHeight);

		JPanel transparencyPanel = new JPanel();
		transparencyPanel.setLayout(new BoxLayout(transparencyPanel, BoxLayout.X_AXIS));
		JLabel transparencyLabel = new JLabel(Messages.getMessage("Charts", "Background Transparency"));
		transparencyLabel.setFont(propFont);

		transparencyPanel.add(transparencyLabel);
		// The 50-pixel strut sets a minimum gap, and the glue pushes the slider to the right edge.
		transparencyPanel.add(Box.createHorizontalStrut(50));
		transparencyPanel.add(Box.createHorizontalGlue());
		transparencyPanel.add(this.transparencySlider);
		borderPanel.add(transparencyPanel);
		borderPanel.add(Box.createVerticalStrut(5));


		JComponent positionPanel = PositionSettings.buildComponent(model);

		content.add(borderPanel, BorderLayout.CENTER);
		content.add(positionPanel, BorderLayout.SOUTH);

		// This syncs the fill controls with the stored check state once at build time, so a circle
		// without fill opens with them disabled. It must follow the slider's creation.
		setCircleControlsEnabled(fillBackgroundCheckBox.isSelected());

		return content;
	}

	@Override
	protected void onCommand(String command)
	{
		// The model gets the slider value before the base class processes Ok; other commands leave
		// the stored transparency as it was.
		if (command.equals("Ok"))
		{
			PropertyContainer model = getModel();
			int fillTrans = transparencySlider.getTransparency();

			Property fillTransProp = model.getProperty("Background Transparency");
			fillTransProp.setValue(Integer.valueOf(fillTrans));
		}
		super.onCommand(command);
	}

	/**
	 * Both fields are set in buildContentPanel, so calling this earlier throws
	 * NullPointerException.
	 */
	void setCircleControlsEnabled(boolean isEnabled)
	{
		fillColorComponent.setEnabled(isEnabled);
		transparencySlider.setEnabled(isEnabled);
	}
}

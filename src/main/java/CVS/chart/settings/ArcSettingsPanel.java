/*
 * Builds the dialog body for an arc primitive: a vertical stack of rows for line color, style and
 * weight, a fill-background check box, the fill color editor and a transparency slider, with the
 * shared position panel below. buildContentPanel must run first, because it assigns every field
 * that release, onCommand and setArcControlsEnabled read. The slider is not tied to the model; its
 * value reaches the "Background Transparency" property only when the Ok command arrives.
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

public class ArcSettingsPanel extends PrimitivePropertiesDialog
{
	/**
	 * Holds the fill transparency outside the property model until onCommand copies it back on Ok.
	 */
	private TransparencySlider transparencySlider;
	/**
	 * Kept so its enabled state can follow the fill check box.
	 */
	private JComponent fillColorComponent;
	private CVSCheckBox fillBackgroundCheckBox;
	/**
	 * Kept so release can remove the same listener instance that buildContentPanel added.
	 */
	private ArcEnabledListener fillBackgroundListener;


	public ArcSettingsPanel(String title, PropertyContainer model)
	{
		super(title, model);

	}

	@Override
	public void release()
	{
		// When canClose() reports true this returns at once, so the listener stays registered and
		// the fields keep their values; the cleanup below runs only when it reports false.
		if (canClose())
		{
			return;
		}

		super.release();
		// The check box must already be assigned by buildContentPanel, or this throws
		// NullPointerException.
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

		String arcColorText = Messages.getMessage("Charts", "Arc Line Color");
		Property arcColorProp = model.getProperty("Arc Line Color");
		JComponent row1 = createPropertyRow(arcColorText, arcColorProp);
		borderPanel.add(row1);
		borderPanel.add(Box.createVerticalStrut(5));

		String arcLineStyleText = Messages.getMessage("Charts", "Arc Line Style");
		Property arcLineStyleProp = model.getProperty("Arc Line Style");
		JComponent row2 = createPropertyRow(arcLineStyleText, arcLineStyleProp);
		borderPanel.add(row2);
		borderPanel.add(Box.createVerticalStrut(5));

		String arcLineThicknessText = Messages.getMessage("Charts", "Arc Line Weight");
		Property arcLineThicknessProp = model.getProperty("Arc Line Weight");
		JComponent row3 = createPropertyRow(arcLineThicknessText, arcLineThicknessProp);
		borderPanel.add(row3);
		borderPanel.add(Box.createVerticalStrut(5));


		Property checkBoxProp = model.getProperty("Fill Background");
		// The cast requires the Fill Background editor to be a CVSCheckBox.
		fillBackgroundCheckBox = (CVSCheckBox) checkBoxProp.getOrCreateComponent();
		fillBackgroundListener = new ArcEnabledListener(this);
		fillBackgroundCheckBox.addCheckListener(fillBackgroundListener);
		JComponent row5 = createPropertyRow(Messages.getMessage("Charts", "Fill Background"), checkBoxProp);
		borderPanel.add(row5);
		borderPanel.add(Box.createVerticalStrut(5));


		Property colorProp = model.getProperty("Arc Fill Color");
		fillColorComponent = colorProp.getOrCreateComponent();
		String fillColorText = Messages.getMessage("Charts", "Arc Fill Color");
		JComponent row6 = createPropertyRow(fillColorText, colorProp);
		borderPanel.add(row6);
		borderPanel.add(Box.createVerticalStrut(5));

		Property transProp = model.getProperty("Background Transparency");

		// The stored value must be a non-null Integer, or the cast or intValue fails while the
		// dialog is being built.
		int startTrans = ((Integer) transProp.getValue()).intValue();
		transparencySlider = new TransparencySlider("Background Transparency", startTrans);
		// Reads the fill color editor assigned above, so this must stay after that assignment.
		int fillHeight = fillColorComponent.getPreferredSize().width;
		transparencySlider.setWidth2(fillHeight);

		JPanel transparencyPanel = new JPanel();
		transparencyPanel.setLayout(new BoxLayout(transparencyPanel, BoxLayout.X_AXIS));
		JLabel transparencyLabel = new JLabel(Messages.getMessage("Charts", "Background Transparency"));
		transparencyLabel.setFont(propFont);

		transparencyPanel.add(transparencyLabel);
		// The fixed 50-pixel gap keeps label and slider apart, and the glue pushes the slider to
		// the right edge.
		transparencyPanel.add(Box.createHorizontalStrut(50));
		transparencyPanel.add(Box.createHorizontalGlue());
		transparencyPanel.add(this.transparencySlider);
		borderPanel.add(transparencyPanel);
		borderPanel.add(Box.createVerticalStrut(5));


		JComponent positionPanel = PositionSettings.buildComponent(model);

		content.add(borderPanel,BorderLayout.CENTER);
		content.add(positionPanel,BorderLayout.SOUTH);

		// Applies the current check box state once, so a dialog opened with Fill Background off
		// starts with the fill controls disabled; it must follow the slider's creation, since both
		// fill controls are touched.
		setArcControlsEnabled(fillBackgroundCheckBox.isSelected());


		return content;
	}
	
	@Override
	protected void onCommand(String command)
	{
		// The slider value is written before the base class handles Ok; other commands leave the
		// stored transparency unchanged.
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
	 * Both components are assigned in buildContentPanel, so calling this any earlier throws
	 * NullPointerException.
	 */
	void setArcControlsEnabled(boolean isEnabled)
	{
		fillColorComponent.setEnabled(isEnabled);
		transparencySlider.setEnabled(isEnabled);
	}

}

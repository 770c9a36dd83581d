/*
 * Builds a properties dialog for a filled shape. It has line colour, style and weight rows, a
 * fill-background checkbox, a fill colour row and a transparency slider, with position settings
 * below. buildContentPanel binds each row to a property of the container and registers a
 * FillListener on the checkbox. setControlsEnabled enables or disables the fill colour and the
 * slider, and it is applied once from the checkbox's state when the panel is built. The slider
 * value reaches the model only when onCommand receives "Ok", and dispose removes the check
 * listener.
 */
package CVS.chart.settings;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparencySlider;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.i18n.Messages;
import CVS.charts.primitives.PositionSettings;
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

public class FillColorPanel extends PrimitivePropertiesDialog {

	private TransparencySlider transparencySpinner;
	private JComponent fillColorComponent;
	private FillListener fillListener;
	private CVSCheckBox fillBackgroundOption;

	public FillColorPanel(String title, PropertyContainer propertiesCopy) {
		super(title, propertiesCopy);
	}

	/**
	 * After the base class disposes, removes the check listener and drops both references;
	 * fillBackgroundOption is dereferenced unchecked, so buildContentPanel must have run.
	 */
	@Override
	public void dispose() {
		if (canClose())
			return;
		super.dispose();
		fillBackgroundOption.removeCheckListener(fillListener);
		fillBackgroundOption = null;
		fillListener = null;
	}

	/**
	 * The line and fill rows go in the CENTER of a BorderLayout and the position panel in SOUTH,
	 * so extra height goes to the rows.
	 */
	@Override
	protected ComponentPanel buildContentPanel(PropertyContainer properties) {
		
		ComponentPanel contentPanel = new ComponentPanel();
		contentPanel.setLayout(new BorderLayout());
		
		final Font font = FontFactory
				.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

		final JPanel linesTab = new JPanel();
		
		linesTab.setLayout(new BoxLayout(linesTab, BoxLayout.Y_AXIS));
		linesTab.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		final ComponentPanel lineColor = createPropertyRow(Messages
				.getMessage("Charts", "Line Color"), properties
				.getProperty("Line Color"));
		linesTab.add(lineColor);

		linesTab.add(Box.createVerticalStrut(5));
		final ComponentPanel lineStyle = createPropertyRow(Messages
				.getMessage("Charts", "Line Style"), properties
				.getProperty("Line Style"));
		linesTab.add(lineStyle);

		linesTab.add(Box.createVerticalStrut(5));
		final ComponentPanel lineWeight = createPropertyRow(Messages
				.getMessage("Charts", "Line Weight"), properties
				.getProperty("Line Weight"));
		linesTab.add(lineWeight);

		linesTab.add(Box.createVerticalStrut(5));

		final Property pf = properties.getProperty("Fill Background");

		// The cast requires the Fill Background property's component to be a CVSCheckBox, which is
		// kept so the listener can be removed in dispose.
		this.fillBackgroundOption = (CVSCheckBox) pf
				.getOrCreateComponent();

		fillListener = new FillListener(this);

		this.fillBackgroundOption.addCheckListener(fillListener);

		final ComponentPanel fillBackground = createPropertyRow(Messages
				.getMessage("Charts", "Fill Background"), pf);

		linesTab.add(fillBackground);
		linesTab.add(Box.createVerticalStrut(5));

		// add fill color component
		final Property fc = properties.getProperty("Fill Color");
		// Kept for setControlsEnabled and for sizing the slider to its preferred width.
		this.fillColorComponent = fc.getOrCreateComponent();
		final ComponentPanel c2 = createPropertyRow(Messages.getMessage(
				"Charts", "Fill Color"), fc);
		linesTab.add(c2);
		linesTab.add(Box.createVerticalStrut(5));
		// add transparency slider
		int transparency = ((Integer) properties.getProperty(
				"Background Transparency").getValue()).intValue();
		// The slider starts from Background Transparency, which must be a non-null Integer; later
		// changes stay in the slider until "Ok".
		this.transparencySpinner = new TransparencySlider(
				"Background Transparency", transparency);
		final int width = fillColorComponent.getPreferredSize().width;

		this.transparencySpinner.setWidth2(width);
		final JPanel fillPanel_Transparency = new JPanel();
		fillPanel_Transparency.setLayout(new BoxLayout(
				fillPanel_Transparency, BoxLayout.X_AXIS));
		final JLabel transpLabel = new JLabel(Messages.getMessage("Charts",
				"Background Transparency"));
		transpLabel.setFont(font);
		fillPanel_Transparency.add(transpLabel);
		fillPanel_Transparency.add(Box.createHorizontalStrut(50));
		fillPanel_Transparency.add(Box.createHorizontalGlue());
		fillPanel_Transparency.add(this.transparencySpinner);
		linesTab.add(fillPanel_Transparency);
		linesTab.add(Box.createVerticalStrut(5));
 
		final JComponent positionPanel = PositionSettings.buildComponent(properties);

		contentPanel.add(linesTab, BorderLayout.CENTER);
		contentPanel.add(positionPanel, BorderLayout.SOUTH);
		// Matches the enabled state to the checkbox's initial value, for example both controls
		// start disabled when fill is off. This must come after fillColorComponent and
		// transparencySpinner exist, because setControlsEnabled does not check for null.
		setControlsEnabled(fillBackgroundOption.isSelected());
		return contentPanel;
	}

	@Override
	protected void onCommand(String command) {

		// Copies the slider value into the model before the base class handles "Ok"; other
		// commands pass straight through.
		if (command.equals("Ok")) {
			PropertyContainer p = getModel();
			int t = transparencySpinner.getTransparency();
			p.getProperty("Background Transparency").setValue(
					Integer.valueOf(t));
		}
		super.onCommand(command);
	}

	/**
	 * Package-private and without null checks, so it must only be called after buildContentPanel
	 * has created both controls.
	 */
	void setControlsEnabled(boolean b) {
		fillColorComponent.setEnabled(b);
		transparencySpinner.setEnabled(b);
	}
}

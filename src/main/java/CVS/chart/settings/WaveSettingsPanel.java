/*
 * Builds the settings dialog content for a wave drawing and keeps some controls tied to model
 * state. buildContentPanel lays out rows for showing lines, line style, weight and color, then a
 * degree combo box filled with every wave degree's localized name, and the position panel at the
 * bottom. A ShowLinesListener goes on the show-lines check box and a DegreeListener writes the
 * chosen degree back to the Degree property; release detaches both. onCommand copies the line
 * color into Text Color when Ok is pressed.
 */
package CVS.chart.settings;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.charts.primitives.PositionSettings;
import CVS.chart.gann.WaveDegree;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class is used to change the wave properties
 */
public class WaveSettingsPanel extends PrimitivePropertiesDialog {
	/**
	 * Set in buildContentPanel and kept so release can detach the listener; both are nulled by
	 * release.
	 */
	private CVSCheckBox showLinesCheck;
	private ShowLinesListener showLinesListener;
	/**
	 * Editors whose enabled state follows the show-lines check box through setLineControlsEnabled.
	 */
	private JComponent lineStyleControl;
	private JComponent lineWeightControl;
	/**
	 * Degree combo box and its listener, detached and nulled by release like the check box pair.
	 */
	private TextComboBox degreeSelector;
	private DegreeListener degreeListener;

	public WaveSettingsPanel(String dialogCaption, PropertyContainer model) {
		super(dialogCaption, model);
	}

	/**
	 * Override the default method to prepare the class for garbage collection.
	 */
	@Override
	public void release() {
		// When canClose reports true, release returns at once, skipping both base cleanup and
		// listener removal.
		if (canClose()) {
			return;
		}

		super.release();

		//Remove the listeners.
		if (showLinesCheck != null && showLinesListener != null) {
			showLinesCheck.removeCheckListener(showLinesListener);
		}

		showLinesCheck = null;
		showLinesListener = null;

		if (degreeSelector != null && degreeListener != null) {
			degreeSelector.removeComboListener(degreeListener);
		}
		degreeSelector = null;
		degreeListener = null;
	}

	/**
	 * Builds the dialog's content panel.
	 *
	 * @param model the drawable's property container
	 * @return the new content panel
	 */
	@Override
	protected ComponentPanel buildContentPanel(PropertyContainer model) {
		ComponentPanel componentpanel = new ComponentPanel();
		componentpanel.setLayout(new BorderLayout());
		Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		// Metrics of the plain default font, used to size the degree combo box.
		FontMetrics metrics = FallbackFont.getMetrics(defaultFont);

		ComponentPanel content = new ComponentPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		componentpanel.add(content, BorderLayout.CENTER);

		Property showLinesProperty = model.getProperty("Show Lines");
		// The cast requires the Show Lines editor to be a CVSCheckBox.
		showLinesCheck = (CVSCheckBox) showLinesProperty.getOrCreateComponent();
		showLinesListener = new ShowLinesListener(this);
		showLinesCheck.addCheckListener(showLinesListener);
		content.add(createPropertyRow(Messages.getMessage("Charts", "id_wave"), showLinesProperty));

		content.add(Box.createVerticalStrut(5));

		Property lineStyleProperty = model.getProperty("Line Style");
		// Kept so the style editor can be enabled or disabled with the show-lines state.
		lineStyleControl = lineStyleProperty.getOrCreateComponent();
		content.add(createPropertyRow(Messages.getMessage("Charts", "id_wave_style"), lineStyleProperty));

		content.add(Box.createVerticalStrut(5));

		Property lineWeightProperty = model.getProperty("Line Weight");
		lineWeightControl = lineWeightProperty.getOrCreateComponent();
		content.add(createPropertyRow(Messages.getMessage("Charts", "id_wave_thickness"), lineWeightProperty));

		content.add(Box.createVerticalStrut(5));

		Property lineColorProperty = model.getProperty("Line Color");
		content.add(createPropertyRow(Messages.getMessage("Charts", "id_wave_color"), lineColorProperty));

		content.add(Box.createVerticalStrut(5));

		// Degree selector, sized to fit the widest degree name
		Property levelsProperty = model.getProperty("Degree");
		// Width is the widest localized degree name plus 40 pixels, height one text line plus 6; a
		// widest name of 80 pixels and a 15-pixel line give 120 x 21.
		int cWidth = 0;

		for (WaveDegree waveDegree : WaveDegree.values()) {
			int width = metrics.stringWidth(waveDegree.getLocalizedName());
			if (width > cWidth) {
				cWidth = width;
			}
		}

		cWidth = cWidth + 40;
		int cHeight = metrics.getHeight() + 6;

		degreeSelector = new TextComboBox("DegreeSelector");
		degreeSelector.applySize(cWidth, cHeight);

		for (WaveDegree waveDegree : WaveDegree.values()) {
			degreeSelector.addItem(waveDegree.getLocalizedName());
		}

		// Converts the stored enum name to its localized text to preselect it; this runs before
		// the listener is added, so the preselection does not write back to the model.
		degreeSelector.setSelectedItem(WaveDegree.fromName((String) levelsProperty.getValue()).getLocalizedName());
		JLabel label = new JLabel(Messages.getMessage("Charts", "id_degree"));
		label.setFont(defaultFont);

		degreeListener = new DegreeListener(this);
		degreeSelector.addComboListener(degreeListener);

		ComponentPanel degreePanel = new ComponentPanel();
		degreePanel.setLayout(new BorderLayout());
		// The label takes the center and stretches, while the combo box keeps its width on the
		// east edge.
		degreePanel.add(label);
		degreePanel.add(degreeSelector, BorderLayout.EAST);
		content.add(degreePanel);

		content.add(Box.createVerticalStrut(5));

		//Glue
		content.add(Box.createVerticalGlue());

		// Position panel sits in the south area, centered by the FlowLayout.
		JComponent positionPanel = PositionSettings.buildComponent(model);
		JPanel posPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		posPanel.add(positionPanel);
		componentpanel.add(posPanel, BorderLayout.SOUTH);
		// Sets the initial enabled state of the style and weight editors from the check box.
		setLineControlsEnabled(showLinesCheck.isSelected());
		return componentpanel;
	}

	/**
	 * Needs buildContentPanel to have run, since it assigns both controls.
	 */
	void setLineControlsEnabled(boolean enabled) {
		lineStyleControl.setEnabled(enabled);
		lineWeightControl.setEnabled(enabled);
	}

	@Override
	protected void onCommand(String command) {
		//The textColor property is not shown but it's copied from lineColor once the OK button is pressed
		if (command.equals("Ok")) {
			PropertyContainer model = getModel();
			Object lineColor = model.getProperty("Line Color").getValue();
			model.getProperty("Text Color").setValue(lineColor);
		}

		// The copy happens first; then every command, Ok or not, goes to the base handler.
		super.onCommand(command);
	}
}

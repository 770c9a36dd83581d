/*
 * Builds a trend-line properties dialog with two tabs and a position panel centred below. The
 * first tab holds line colour, style and weight. The second holds background fill settings and ten
 * numbered level rows, each binding visibility, colour, style, weight and percentage properties
 * whose keys come from TrendFibTime.withIndex. A TrendFillListener is attached to the fill
 * checkbox, and setControlsEnabled toggles only the transparency slider. The slider value is
 * written to Background Transparency only when onCommand receives "Ok", and dispose removes the
 * check listener.
 */
package CVS.chart.settings;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparencySlider;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.i18n.Messages;
import CVS.chart.gann.TrendFibTime;
import CVS.charts.primitives.PositionSettings;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class TrendLinePanel extends PrimitivePropertiesDialog {

	/**
	 * The only control that setControlsEnabled toggles; its value is held here until "Ok" copies
	 * it into the model.
	 */
	private TransparencySlider transparencySpinner;
	private CVSCheckBox fillBackgroundOption;
	private TrendFillListener fillListener;

	public TrendLinePanel(String title, PropertyContainer propertiesCopy) {
		super(title, propertiesCopy);
	}

	/**
	 * After the base class disposes, removes the check listener and clears both references;
	 * buildContentPanel must have set fillBackgroundOption first.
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

	@Override
	protected ComponentPanel buildContentPanel(PropertyContainer properties) {
		
		ComponentPanel contentPanel = new ComponentPanel();
		contentPanel.setLayout(new BorderLayout());
		
		final Font font = FontFactory
				.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

		final JPanel linesTab = new JPanel();
		
		// With 13 rows and one column, each cell gets one thirteenth of the tab height; the three
		// line rows added below occupy the top three cells.
		linesTab.setLayout(new GridLayout(13, 1));
		linesTab.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5,
				5)));
		ComponentPanel lineColor = createPropertyRow(Messages
				.getMessage("Charts", "Line Color"), properties
				.getProperty("Line Color"));
		linesTab.add(lineColor);

		ComponentPanel lineStyle = createPropertyRow(Messages.getMessage(
				"Charts", "Line Style"), properties.getProperty("Line Style"));
		linesTab.add(lineStyle);

		ComponentPanel lineWeight = createPropertyRow(Messages.getMessage(
				"Charts", "Line Weight"), properties
				.getProperty("Line Weight"));
		linesTab.add(lineWeight);

		final JPanel levelsTab = new JPanel();
		levelsTab.setLayout(new BoxLayout(levelsTab, BoxLayout.Y_AXIS));
		levelsTab.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5,
				5)));

		final JPanel fillPanel = new JPanel();
		
		// Zero rows lets the grid add one equal-height row per component, which here gives two:
		// the checkbox row and the transparency row.
		fillPanel.setLayout(new GridLayout(0, 1));
		fillPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), Messages.getMessage("Charts",
				"id_background")));

		((TitledBorder) fillPanel.getBorder()).setTitleFont(font);

		final Property pf = properties.getProperty("Fill Background");

		// The cast requires the Fill Background component to be a CVSCheckBox; it is kept for the
		// listener and for the width used below.
		this.fillBackgroundOption = (CVSCheckBox) pf
				.getOrCreateComponent();

		fillListener = new TrendFillListener(this);

		this.fillBackgroundOption.addCheckListener(fillListener);

		final ComponentPanel fillBackground = createPropertyRow(Messages
				.getMessage("Charts", "Fill Background"), pf);

		fillPanel.add(fillBackground);
		fillPanel.setFont(font);
		// add transparency slider
		int transparency = ((Integer) properties.getProperty(
				"Background Transparency").getValue()).intValue();
		this.transparencySpinner = new TransparencySlider(
				"Background Transparency", transparency);
		// The checkbox's preferred width is passed to setWidth2 on the slider.
		final int width = fillBackgroundOption.getPreferredSize().width;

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
		fillPanel.add(fillPanel_Transparency);
		levelsTab.add(fillPanel);

		final JPanel panelLevels = new JPanel();
		panelLevels.setLayout(new BoxLayout(panelLevels, BoxLayout.Y_AXIS));
		panelLevels.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), Messages
				.getMessage("Charts", "Levels")));

		((TitledBorder) panelLevels.getBorder()).setTitleFont(font);
		// header row with the column titles
		final JPanel panelProp = new JPanel();
		panelProp.setLayout(new BoxLayout(panelProp, BoxLayout.X_AXIS));
		// The fixed struts of 43, 35, 25 and 18 pixels offset the column titles horizontally,
		// while the glue spreads any remaining width evenly between them.
		panelProp.add(Box.createHorizontalStrut(43));
		final JLabel jlabelLevelText = new JLabel(Messages.getMessage("Charts",
				"id_levels"));
		jlabelLevelText.setFont(font);
		panelProp.add(jlabelLevelText);
		panelProp.add(Box.createHorizontalGlue());
		final JLabel jlabelColor = new JLabel(Messages.getMessage("Charts",
				"Color"));
		jlabelColor.setFont(font);
		panelProp.add(jlabelColor);
		panelProp.add(Box.createHorizontalGlue());
		panelProp.add(Box.createHorizontalStrut(35));
		final JLabel jlabelStyle = new JLabel(Messages.getMessage("Charts",
				"Style"));
		jlabelStyle.setFont(font);

		panelProp.add(jlabelStyle);
		panelProp.add(Box.createHorizontalGlue());
		panelProp.add(Box.createHorizontalStrut(25));
		final JLabel jlabelWeight = new JLabel(Messages.getMessage("Charts",
				"Weight"));
		jlabelWeight.setFont(font);

		panelProp.add(jlabelWeight);
		panelProp.add(Box.createHorizontalGlue());
		final JLabel jlabelPerc = new JLabel(Messages.getMessage("Charts",
				"Percentage"));
		jlabelPerc.setFont(font);
		panelProp.add(jlabelPerc);
		panelProp.add(Box.createHorizontalStrut(18));

		panelLevels.add(panelProp);
		panelLevels.add(Box.createVerticalStrut(5));
		// next properties for each level
		Property p = null;
		// Builds level rows 1 to 10 in order: the visibility row, the numbered label, then colour,
		// style, weight and percentage rows with empty captions, and a "%" sign. For example, with
		// i = 3 all five lookups use TrendFibTime.withIndex(name, 3).
		for (int i = 1; i <= 10; i++) {
			final JLabel aLabel = new JLabel(Messages.getMessage("Charts",
					"id_level") + " " + i);
			aLabel.setFont(font);
			final JPanel aPanel = new JPanel();
			aPanel.setLayout(new BoxLayout(aPanel, BoxLayout.X_AXIS));
			// The variable p is reused for every lookup; getLevelProperty cannot return null here,
			// because each name is a non-null literal and i is at least 1.
			p = getLevelProperty(properties, "Level Visibility", i);
			final ComponentPanel c = createPropertyRow("", p);
			aPanel.add(c);

			aPanel.add(aLabel);

			p = getLevelProperty(properties, "Level Color", i);
			aPanel.add(createPropertyRow("", p));
			p = getLevelProperty(properties, "Level Line Style", i);
			aPanel.add(createPropertyRow("", p));
			p = getLevelProperty(properties, "Level Line Weight", i);
			aPanel.add(createPropertyRow("", p));
			p = getLevelProperty(properties, "Level Percentage", i);
			aPanel.add(createPropertyRow("", p));
			final JLabel percSign = new JLabel("%");
			percSign.setFont(font);
			aPanel.add(percSign);
			panelLevels.add(aPanel);
			panelLevels.add(Box.createVerticalStrut(5));
		}

		levelsTab.add(panelLevels);

		// The scroll tab layout keeps the tabs in a single row that scrolls rather than wrapping
		// onto several rows.
		final JTabbedPane tabs = new JTabbedPane(SwingConstants.TOP,
				JTabbedPane.SCROLL_TAB_LAYOUT);

		tabs.setFont(font);

		tabs.add(Messages.getMessage("Properties", "Trend Line"), linesTab);

		tabs.add(Messages.getMessage("Charts", "id_levels"), levelsTab);

		final JComponent positionPanel = PositionSettings.buildComponent(properties);

		// A centred FlowLayout keeps the position panel at its preferred size instead of letting
		// BorderLayout stretch it across the whole SOUTH edge.
		final JPanel flowPanel = new JPanel();

		flowPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

		flowPanel.add(positionPanel);

		contentPanel.add(tabs, BorderLayout.CENTER);
		contentPanel.add(flowPanel, BorderLayout.SOUTH);
		// Matches the slider's enabled state to the checkbox's initial value; the slider must
		// already exist, because setControlsEnabled does not check for null.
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
	 * Only the slider is toggled; there is no null check, so callers must run after
	 * buildContentPanel.
	 */
	void setControlsEnabled(boolean b) {
		transparencySpinner.setEnabled(b);
	}

	/**
	 * Returns null for a null name or a negative index; otherwise it looks up the key built by
	 * TrendFibTime.withIndex. Index 0 passes the check, as does any positive index.
	 */
	private Property getLevelProperty(PropertyContainer p, String name, int num) {
		if (name != null && num >= 0)
			return p.getProperty(TrendFibTime.withIndex(name,
					num));
		return null;
	}
}

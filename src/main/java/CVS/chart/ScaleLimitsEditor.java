/*
 * Builds a popup dialog that edits a clone of a chart's value-scale settings. Five properties are
 * created from the clone: the Autoresize flag, absolute min and max, and relative min and max. One
 * ScaleListener is shared by all five and routes each change back to onPropertyChanged. That
 * method writes the new values into the clone and switches which group of controls is enabled. The
 * constructor order matters: the font, metrics and properties must exist before components are
 * built and laid out, and the final Autoresize call needs the labels and borders already created.
 * Ok or Cancel sets the accepted flag and requests close, and callers then read isAccepted and
 * getLimits.
 */
package CVS.chart;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;
import CVS.properties.DoubleSpinnerProperty;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

class ScaleLimitsEditor extends PopupContent {

	/**
	 * Container taken from the group built in createProperties. Every lookup in this class goes by
	 * the five exact names used there, so renaming one means changing each lookup string too.
	 */
	private PropertyContainer properties;
	private ControlPane buttons;
	/**
	 * Set to true only by the Ok command. Cancel sets it back to false.
	 */
	private boolean accepted;
	/**
	 * The object returned by settings.clone(). Every property change is written here rather than
	 * into the settings object passed to the constructor.
	 */
	private ScalingSettings limits;
	private TitledBorder limitsBorder, absoluteBorder;
	private JLabel relativeMaxLabel, plusLabel, relativeMinLabel, minusLabel, absoluteMaxLabel, absoluteMinLabel;
	private Font font;
	private FontMetrics fontMetrics;
	/**
	 * One listener instance is registered on all five properties. destroy removes it from each and
	 * then nulls it.
	 */
	ScaleListener listener;

	
	/**
	 * Constructor - edits a copy of the given settings
	 * 
	 */
	public ScaleLimitsEditor(char type_char, double multiplier, ScalingSettings settings) {
		// Delegates with the flag false. The flag only reaches createButtonPanel.
		this(type_char, multiplier,settings, false);
	}

	public ScaleLimitsEditor(char type_char, double multiplier, ScalingSettings settings,
			boolean boolenedIt) {

		// add title
		setTitle(Messages.getMessage("Properties", "Values Scale"));

		// get font and fontmetrics, we'll need them
		font = FontFactory
				.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		// The metrics size the Autoresize checkbox height and the spinner boxes in createLimitRow.
		fontMetrics = FallbackFont.getMetrics(font);

		// first, clone limits
		limits = (ScalingSettings) settings.clone();

		// create properties
		properties = createProperties(type_char, multiplier).getModel();

		// register listener
		listener = new ScaleListener(this);
		// Must follow the assignment of properties, because addListenerToAll walks that container.
		addListenerToAll(listener);

		// create button panel
		buttons = createButtonPanel(boolenedIt);
		buttons.addListener(getActionListener());

		// create and layout components
		createComponents();
		// layoutComponents places the labels and borders made by createComponents and the buttons
		// pane made above, so these calls must stay in this order. The Autoresize call below then
		// applies the initial enabled state once everything exists.
		layoutComponents();
		accepted = false;
		
		// all is set up, update limits
		onPropertyChanged(properties.getProperty("Autoresize"));
	}

	@Override
	public void destroy() {

		// break prevented? ignore call..
		if (canClose()) {
			return;
		}

		// Teardown order: the action listener is detached before the pane is destroyed, and the
		// property listeners are removed so no change can reach the editor during or after
		// super.destroy().
		buttons.removeListener(getActionListener());
		buttons.destroy();

		removeListenerFromAll(listener);
		listener = null;
		limits.release();

		// destroy dialog
		super.destroy();
	}

	/**
	 * Each property is handed to the group's change-listener visitor. Initial values come from the
	 * clone, and the four price properties are built with the given type_char and multiplier.
	 */
	protected PropertyGroup createProperties(char type_char, double multiplier) {

		// create group and fill it with the limit properties
		PropertyGroup properties = new PropertyGroup();
		PropertyVisitor visitor = properties.getChangeListener();

		PropertyFactory factory = PropertyFactory.getInstance();
		visitor.visit(factory.boolProperty("Autoresize",
				limits.isAutoResize()));
		visitor.visit(factory.priceProperty("Absolute Min Limit", type_char,
				multiplier, limits.getAbsoluteMin()));
		visitor.visit(factory.priceProperty("Absolute Max Limit", type_char,
				multiplier, limits.getAbsoluteMax()));
		visitor.visit(factory.priceProperty("Relative Min Limit", type_char,
				multiplier, limits.getRelativeMin()));
		visitor.visit(factory.priceProperty("Relative Max Limit", type_char,
				multiplier, limits.getRelativeMax()));

		return properties;
	}

	private void addListenerToAll(PropertyListener listener) {
		// Walks every name in the container, so a property added to createProperties is picked up
		// without changing this loop. removeListenerFromAll mirrors it.
		for (Enumeration keys = properties.propertyNames(); keys
				.hasMoreElements();) {
			String key = (String) keys.nextElement();
			properties.getProperty(key).addChangeListener(listener);
		}

	}

	private void removeListenerFromAll(PropertyListener listener) {
		for (Enumeration keys = properties.propertyNames(); keys
				.hasMoreElements();) {
			String key = (String) keys.nextElement();
			properties.getProperty(key).removeChangeListener(listener);
		}

	}

	/**
	 * Returns the live container, not a copy.
	 */
	protected PropertyContainer getProperties() {
		return properties;
	}

	/**
	 * Max and Min get separate JLabel instances for the relative and absolute groups because a
	 * Swing component can have only one parent.
	 */
	private void createComponents() {

		// main frames
		limitsBorder = BorderFactory.createTitledBorder(Messages.getMessage(
				"Options", "Limits Adjustments"));
		limitsBorder.setTitleFont(font);

		absoluteBorder = BorderFactory.createTitledBorder(Messages.getMessage(
				"Options", "Absolute Limits"));
		absoluteBorder.setTitleFont(font);

		// labels
		relativeMaxLabel = new JLabel(Messages.getMessage("Options", "Max"));
		plusLabel = new JLabel("+");
		relativeMinLabel = new JLabel(Messages.getMessage("Options", "Min"));
		minusLabel = new JLabel("-");

		absoluteMaxLabel = new JLabel(Messages.getMessage("Options", "Max"));
		absoluteMinLabel = new JLabel(Messages.getMessage("Options", "Min"));

		// Only the sign labels get the font here. The other labels receive it in createLimitRow.
		plusLabel.setFont(font);
		minusLabel.setFont(font);

	}

	/**
	 * North holds the Autoresize checkbox, centre holds the relative and absolute titled panels
	 * side by side, and south holds the buttons pane.
	 */
	private void layoutComponents() {

		// autoresize panel
		ComponentPanel autoresizePanel = createAutoresizePanel();

		// properties panel
		ComponentPanel propertiesPanel = new ComponentPanel();
		ComponentPanel absolutesPanel = new ComponentPanel();
		ComponentPanel absolutesLimitsPanel = new ComponentPanel();
		absolutesLimitsPanel.setLayout(new GridLayout(2, 1, 10, 10));
		absolutesLimitsPanel.add(createLimitRow(absoluteMaxLabel, properties,
				"Absolute Max Limit"));
		absolutesLimitsPanel.add(createLimitRow(absoluteMinLabel, properties,
				"Absolute Min Limit"));
		absolutesPanel.setLayout(new BorderLayout(5, 5));
		absolutesPanel.add(absolutesLimitsPanel, BorderLayout.CENTER);
		absolutesPanel.setBorder(absoluteBorder);

		// relatives panel
		ComponentPanel relativesPanel = new ComponentPanel();
		ComponentPanel relativesLimitsPanel = new ComponentPanel();
		relativesLimitsPanel.setLayout(new GridLayout(2, 1, 10, 10));
		relativesLimitsPanel
				.add(createLimitRow(relativeMaxLabel, plusLabel, properties,
						"Relative Max Limit"));
		relativesLimitsPanel.add(createLimitRow(relativeMinLabel, minusLabel,
				properties, "Relative Min Limit"));
		relativesPanel.setLayout(new BorderLayout(5, 5));
		relativesPanel.add(relativesLimitsPanel, BorderLayout.CENTER);
		relativesPanel.setBorder(limitsBorder);

		propertiesPanel.setLayout(new GridBagLayout());
		GridBagConstraints gb = new GridBagConstraints();

		// Both panels get weightx 0.5, so extra width is split evenly. The same constraints object
		// is reused, with only gridx changing for the second panel.
		gb.weightx = 0.5;
		gb.gridx = 0;
		gb.gridy = 0;
		propertiesPanel.add(relativesPanel, gb);

		gb.gridx = 1;
		gb.gridy = 0;
		propertiesPanel.add(absolutesPanel, gb);

		setLayout(new BorderLayout(10, 10));
		add(autoresizePanel, BorderLayout.NORTH);
		add(propertiesPanel, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);

		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

	}

	protected ComponentPanel createAutoresizePanel() {

		// create panel
		ComponentPanel result = new ComponentPanel();
		result.setLayout(new BorderLayout(10, 10));

		// create checkbox
		CVSCheckBox autoresizeBox = (CVSCheckBox) properties
				.getProperty("Autoresize").getOrCreateComponent();
		// The cast expects the bool property's component to be a CVSCheckBox. Its height is fixed
		// to the text height plus 2, so a 15-pixel font height gives 17.
		autoresizeBox.setText(Messages.getMessage("General", "Autoresize"));
		autoresizeBox.setFont(font);
		autoresizeBox.setFixedHeight(fontMetrics.getHeight() + 2);
		// add to panel
		result.add(autoresizeBox);

		return result;

	}

	protected ControlPane createButtonPanel(boolean U) {

		// Returns an Ok/Cancel pane laid out along X with a gap of 10. It is protected, so
		// subclasses can supply another pane.
		return new OkCancelPane(BoxLayout.X_AXIS, 10);
	}

	private ComponentPanel createLimitRow(JLabel label,
			PropertyContainer properties, String propertyName) {
		// A row without a sign label, as used for the absolute limits.
		return createLimitRow(label, null, properties, propertyName);
	}

	/**
	 * Row order is label, a 10-pixel strut, glue that pushes the rest to the right, the optional
	 * sign, then the property's editor. If the name is not found, the row holds only the labels.
	 */
	private ComponentPanel createLimitRow(JLabel label, JLabel opt_label,
			PropertyContainer properties, String propertyName) {

		// create result panel
		ComponentPanel result = new ComponentPanel();
		result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));

		// set label font
		label.setFont(font);

		// add label
		result.add(label);
		result.add(Box.createHorizontalStrut(10));
		result.add(Box.createHorizontalGlue());

		if (opt_label != null) {
			result.add(opt_label);
		}

		// add property
		Property property = properties.getProperty(propertyName);
		if (property != null) {

			JComponent propertyComponent = property.getOrCreateComponent();

			if (property instanceof DoubleSpinnerProperty) {
				// set size
				int L = Math.max((fontMetrics.stringWidth("W") * 6) + 20, 100);
				int W = Math.max((fontMetrics.getHeight() + 5), 20);
				Dimension D = new Dimension(L, W);
				// set dimensions
				propertyComponent.setFont(font);
				propertyComponent.setMinimumSize(D);
				propertyComponent.setPreferredSize(D);
				propertyComponent.setMaximumSize(D);
			}

			result.add(propertyComponent);
		}

		return result;
	}

	/**
	 * An Autoresize change of true enables the relative group and disables the absolute one, and
	 * false does the reverse. A change to either limit of a pair re-reads both values, so the
	 * setter always gets a full min/max pair.
	 */
	protected void onPropertyChanged(Property property) {

		// update limits values
		if (property.getName().equals("Autoresize")) {
			// The value is expected to be a non-null Boolean. The cast and unboxing depend on it.
			Boolean autoresize = (Boolean) property.getValue();

			// set settings value
			limits.setAutoResize(autoresize.booleanValue());

			// enable controls
			limitsBorder.setTitleColor((autoresize.booleanValue() ? Color.BLACK
					: Color.GRAY));
			absoluteBorder
					.setTitleColor((autoresize.booleanValue() ? Color.GRAY
							: Color.BLACK));

			// absolutes
			absoluteMaxLabel.setEnabled(!autoresize.booleanValue());
			absoluteMinLabel.setEnabled(!autoresize.booleanValue());
			properties.getProperty("Absolute Max Limit").setDisabled(
					autoresize.booleanValue());
			properties.getProperty("Absolute Min Limit").setDisabled(
					autoresize.booleanValue());

			// relatives
			relativeMaxLabel.setEnabled(autoresize.booleanValue());
			plusLabel.setEnabled(autoresize.booleanValue());
			relativeMinLabel.setEnabled(autoresize.booleanValue());
			minusLabel.setEnabled(autoresize.booleanValue());
			properties.getProperty("Relative Max Limit").setDisabled(
					!autoresize.booleanValue());
			properties.getProperty("Relative Min Limit").setDisabled(
					!autoresize.booleanValue());

			// Border title colours are not components and do not repaint themselves, so the panel
			// is repainted to show the new colours.
			repaint();

		} else if (property.getName().equals("Absolute Min Limit")
				|| property.getName().equals("Absolute Max Limit")) {

			// get absolute values
			Double clipMin = (Double) properties.getProperty(
					"Absolute Min Limit").getValue();
			// Both values are read even when only one changed, because setAbsoluteLimits takes the
			// pair.
			Double clipMax = (Double) properties.getProperty(
					"Absolute Max Limit").getValue();

			// update limits
			limits.setAbsoluteLimits(clipMin.doubleValue(), clipMax
					.doubleValue());

		} else if (property.getName().equals("Relative Min Limit")
				|| property.getName().equals("Relative Max Limit")) {

			// get relative values
			Double clipMin = (Double) properties.getProperty(
					"Relative Min Limit").getValue();
			Double clipMax = (Double) properties.getProperty(
					"Relative Max Limit").getValue();

			// update limits
			limits.setRelativeLimits(clipMin.doubleValue(), clipMax
					.doubleValue());
		}
	}

	@Override
	protected void onCommand(String command) {

		// "Ok" and "Cancel" are the pane's command strings. Any other command goes to the
		// superclass.
		if (command.equals("Ok")) {
			accepted = true;
			requestClose();
		} else if (command.equals("Cancel")) {
			accepted = false;
			requestClose();
		} else {
			super.onCommand(command);
		}
	}

	/**
	 * Meaningful once the dialog has closed, since it starts false and changes only on Ok or
	 * Cancel.
	 */
	public boolean isAccepted() {
		return accepted;
	}

	public ScalingSettings getLimits() {
		return limits;
	}

	// true disables all controls, false restores them from the autoresize state
	protected void setAutoresizeEnabled(boolean aEnabled) {

		// In the true branch, both titles turn grey and every control is disabled, including the
		// Autoresize checkbox itself.
		if (aEnabled)
		{
			limitsBorder.setTitleColor(Color.GRAY);
			absoluteBorder.setTitleColor(Color.GRAY);
			relativeMaxLabel.setEnabled(!aEnabled);
			plusLabel.setEnabled(!aEnabled);
			relativeMinLabel.setEnabled(!aEnabled);
			minusLabel.setEnabled(!aEnabled);
			absoluteMaxLabel.setEnabled(!aEnabled);
			absoluteMinLabel.setEnabled(!aEnabled);
			properties.getProperty("Autoresize").setDisabled(aEnabled);
			properties.getProperty("Absolute Max Limit")
					.setDisabled(aEnabled);
			properties.getProperty("Absolute Min Limit")
					.setDisabled(aEnabled);
			properties.getProperty("Relative Max Limit")
					.setDisabled(aEnabled);
			properties.getProperty("Relative Min Limit")
					.setDisabled(aEnabled);
		} else {
			// The false branch re-enables the checkbox, then reapplies the same enabling rules as
			// the Autoresize branch of onPropertyChanged, without writing anything to limits.
			properties.getProperty("Autoresize").setDisabled(
					aEnabled); // here autoresize
			// not disabled
			Boolean autoresize = (Boolean) properties.getProperty("Autoresize")
					.getValue();
			limitsBorder.setTitleColor((autoresize.booleanValue() ? Color.BLACK
					: Color.GRAY));
			absoluteBorder.setTitleColor((autoresize.booleanValue() ? Color.GRAY
					: Color.BLACK));

			absoluteMaxLabel.setEnabled(!autoresize.booleanValue());
			absoluteMinLabel.setEnabled(!autoresize.booleanValue());
			relativeMaxLabel.setEnabled(autoresize.booleanValue());
			plusLabel.setEnabled(autoresize.booleanValue());
			relativeMinLabel.setEnabled(autoresize.booleanValue());
			minusLabel.setEnabled(autoresize.booleanValue());
			properties.getProperty("Absolute Max Limit").setDisabled(
					autoresize.booleanValue());
			properties.getProperty("Absolute Min Limit").setDisabled(
					autoresize.booleanValue());
			properties.getProperty("Relative Max Limit").setDisabled(
					!autoresize.booleanValue());
			properties.getProperty("Relative Min Limit").setDisabled(
					!autoresize.booleanValue());
		}

		repaint();
	}
}

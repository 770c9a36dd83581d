/*
 * Builds a settings panel titled "Print" with two rows, each pairing a checkbox with an integer
 * spinner: one row for automatic font sizing and the font size, one for wrapping and the wrap
 * length. The editor components come from the PrintSettings passed to the constructor, which looks
 * them up by property name; this pane only sizes and arranges them. The constructor lays out the
 * rows first and then adds this pane as change listener to every property of that settings object.
 * When a checkbox value changes, propertyChanged sets the disabled flag on the matching spinner's
 * property, and dispose removes the listener again and drops the settings reference.
 */
package CVS.news.look;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyListener;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Print Preferences Pane.<br>
 */
@SuppressWarnings("serial")
class PreferencesPrintPane extends ComponentPanel implements PropertyListener {

	/**
	 * Set in the constructor and cleared by dispose; every layout method and propertyChanged read
	 * it, so they depend on it being non-null.
	 */
	private PrintSettings printSettings;

	@Override
	public void dispose() {
		// Returns early when the pane already reports itself disposed, so the listener removal
		// below is not run again on a disposed pane.
		if (isDisposed()) {
			return;
		}

		// Listeners must be removed while printSettings is still set, since the container is
		// reached through it; otherwise each property would keep a reference to this pane.
		unregisterPropertiesListener(printSettings.getPropsContainer().getModel(), this);
		printSettings = null;

		super.dispose();
	}

	/**
	 * Fill the layout.
	 */
	private void initLayout() {

		JPanel main = createContentPanel();

		// build the panel
		this.setLayout(new GridBagLayout());
		// A single column anchored top-left: weightx with horizontal fill lets the content span
		// the width, and weighty lets it take spare height so it is not centered vertically.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = 0;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weighty = 1.0;
		this.add(main, gbc);
	}

	/**
	 * @return {@link JPanel} the layout for the properties table
	 */
	private JPanel createContentPanel() {

		JPanel gPrintPanel = createAutoAdjustPanel();

		JPanel wrapPanel = createWrapPanel();

		// Both rows go into column 0 with the default relative gridy, so the wrap row is placed
		// under the auto-adjust row, and each gets an equal share of spare height.
		JPanel propsContainer = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.weighty = 1.0;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		propsContainer.add(gPrintPanel, gbc);
		propsContainer.add(wrapPanel, gbc);

		// Wrapping the column in a left-aligned FlowLayout with zero gaps keeps it at its
		// preferred size instead of stretching it to the pane's width.
		JPanel mainPanelBox = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		mainPanelBox.add(propsContainer);

		TitledBorder border = BorderFactory.createTitledBorder("Print");
		mainPanelBox.setBorder(border);
		// The title font comes from getFont, the same font createPropertyPanel gives the row
		// labels and spinners.
		border.setTitleFont(getFont());

		return mainPanelBox;
	}

	/**
	 * @return {@link JPanel}
	 */
	private JPanel createWrapPanel() {

		try {
            // The cast relies on the editor for the boolean property "wrap_enabed" being a
            // CVSCheckBox; a mismatch or a missing editor lands in the catch below.
            CVSCheckBox wrapPrint = (CVSCheckBox) printSettings.getEditor("wrap_enabed");
            wrapPrint.setText(CVS.i18n.Messages.getMessage("Properties", "Wrap Print"));

            IntegerEditor wrapLengthSpinner =
                (IntegerEditor) printSettings.getEditor("wrap_length");
            // The spinner starts enabled only while wrapping is on; later toggles are handled in
            // propertyChanged through the property's disabled flag.
            wrapLengthSpinner.setEnabled(wrapPrint.isSelected());

            return createPropertyPanel(wrapPrint, wrapLengthSpinner);
        } catch (Throwable t) {
            // Any failure is reported, and the method returns null instead of a row.
            ErrorReporter.report(t, getClass(),
                    "PreferencesPrintPane.createWrapPanel() - ");
        }

        return null;

	}

	/**
	 * @return {@link JPanel}
	 */
	private JPanel createAutoAdjustPanel() {

		try {
            CVSCheckBox autoAdjust = (CVSCheckBox) printSettings.getEditor("font_size_auto_adjust");
            autoAdjust.setText(CVS.i18n.Messages.getMessage("Properties", "Auto Adjust Font Size"));

            IntegerEditor fontSizeSpinner = 
            (IntegerEditor) printSettings.getEditor("font_size");
            // The inverse of the wrap row: the font size spinner is editable only while automatic
            // adjustment is off.
            fontSizeSpinner.setEnabled(autoAdjust.isSelected() ? false : true);
            
            return createPropertyPanel(autoAdjust, fontSizeSpinner);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(),
                    "PreferencesPrintPane.createAutoAjustPanel() - ");
        }

        return null;
	}

	/**
	 * @param check
	 *            {@link CVSCheckBox}
	 * @param spinner
	 *            {@link IntegerEditor}
	 * 
	 * @return {@link JPanel}
	 */
	private JPanel createPropertyPanel(CVSCheckBox check, IntegerEditor spinner) {
        try {
            Font curFont = getFont();

            FontMetrics fMetrics = FallbackFont.getMetrics(curFont); 

            // The spinner is sized from the current font: height is the line height plus 6, and
            // width is six 'W' widths plus 30 for the spin buttons. For a line height of 15 and a
            // 'W' width of 11 this gives 96 by 21 pixels.
            int spinnerHeight = fMetrics.getHeight() + 6;
            int charWidth  = fMetrics.charWidth('W');
            int spinnerWidth = charWidth * 6;  // 6 chars

            spinnerWidth += 30; // add margins for some left and right arrow (spin buttons)

            final Dimension spinnerSize = new Dimension(spinnerWidth, spinnerHeight);

            // Giving the minimum, preferred and maximum the same size stops BoxLayout from
            // stretching or shrinking the spinner.
            spinner.setMinimumSize(spinnerSize);
            spinner.setPreferredSize(spinnerSize);
            spinner.setMaximumSize(spinnerSize);

            // The checkbox keeps its own preferred width but takes the spinner's height, so both
            // line up on one row.
            final Dimension checkSize = new Dimension(check.getPreferredSize().width, spinnerSize.height); 

            check.setMinimumSize(checkSize);
            check.setPreferredSize(checkSize);
            check.setMaximumSize(checkSize);

            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

            panel.add(check);
            // The glue takes all spare width, which pushes the spinner to the right edge of the
            // row.
            panel.add(Box.createHorizontalGlue());
            panel.add(spinner);

            spinner.setFont(curFont);
            check.setFont(curFont);

            int mergin = 2;

            // Leaves a 2-pixel empty margin on every side of the row.
            panel.setBorder(BorderFactory.createEmptyBorder(mergin,mergin,mergin,mergin));

            return panel;
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(),
                    "PreferencesPrintPane.createPropertyPanel() - ");
        }

        return null;
	}

	@Override
	public Font getFont() {
		// Uses the default plain font from FontFactory, and falls back to the component's
		// inherited font when the factory returns none.
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

		if (font == null) {
			return super.getFont();
		}

		return font;
	}

	/**
	 * @see CVS.properties.PropertyListener#propertyChanged(CVS.properties.Property)
	 */
	@Override
	public void propertyChanged(Property p) {
		// Only the two checkbox properties are handled; changes to font_size or wrap_length
		// themselves have no effect here.
		String name = p.getName();

		if (name.equals("font_size_auto_adjust")) {
			Boolean automatic = (Boolean) p.getValue();
			// With automatic sizing on, the font size property is disabled; with it off, the
			// property is enabled.
			printSettings.getProperty("font_size").setDisabled(automatic);

		} else if (name.equals("wrap_enabed")) {
			Boolean disabled = (Boolean) p.getValue();
			// The value here is whether wrapping is on, so it is negated: wrap_length is disabled
			// while wrapping is off.
			printSettings.getProperty("wrap_length").setDisabled(!disabled);
		}
	}

	private void registerPropertiesListener(PropertyContainer props,
			PropertyListener l) {
		// A null container registers nothing.
		if (props == null) { // paranoia check
			return;
		}

		// Adds the listener to each non-null property; a failure partway through is reported, and
		// the properties handled before it stay registered.
		try {
			for (Object propertyObj : props.getModel()) {
				Property property = (Property) propertyObj;
				if (property != null) {
					property.addChangeListener(l);
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
					"PreferencesPrintPane.registerPropertiesListener() - ");
		}
	}

	private void unregisterPropertiesListener(PropertyContainer props,
			PropertyListener l) {

		if (props == null) { // paranoia check
			return;
		}
		// Mirrors registerPropertiesListener and removes the listener from each non-null property.
		try {
			for (Object propertyObj : props.getModel()) {
				Property property = (Property) propertyObj;
				if (property != null) {
					property.removeChangeListener(l);
				}
			}
		} catch (Throwable t) {
			ErrorReporter
					.report(t, getClass(),
							"PreferencesPrintPane.unregisterPropertiesListener() - ");
		}
	}

    /**
     * @param printSettings the print settings to edit
	 */
	PreferencesPrintPane(PrintSettings printSettings) {
        // Any failure, including a null argument, is reported rather than thrown, so the pane may
        // be left without content or without its listeners.
        try {
        	this.printSettings = Objects.requireNonNull(printSettings);
            initLayout();
            registerPropertiesListener(printSettings.getPropsContainer().getModel(), this);
        } catch (Throwable t2) {
            ErrorReporter.report(t2, this.getClass(),
                "PreferencesPrintPane.PreferencesPrintPane() - ");
        }

    }
}

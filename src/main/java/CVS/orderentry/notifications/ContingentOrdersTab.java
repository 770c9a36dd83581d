/*
 * Builds the Contingent Orders settings tab: a titled vertical box holding a five-row grid of
 * property-backed controls, a separator, and a bold-labelled table of contingency restrictions.
 * The constructor stores the callback handler and then builds the layout, so the handler is
 * already set when the synchronize row registers it as a change listener. Fonts come from the
 * overridden getFont, which prefers the factory's default plain font. Any failure during
 * construction is passed to ErrorReporter instead of being thrown, which can leave the tab partly
 * built.
 */
package CVS.orderentry.notifications;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.contingency2.ContingentOrdersTable;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/**
 * Tab panel that provide properties (checkboxes) that are related to
 * contingent orders to be configured.
 */
class ContingentOrdersTab extends ComponentPanel {

	/**
	 * The callback handler
	 */
	private PreviewCallback presenter;

	/**
	 * Creates the tab panel using the specified properties
	 *
	 * @param properties  Containing contingent orders related properties
	 * @param presenter The callback handler
	 */
	public ContingentOrdersTab(PropertyContainer properties,
							   PreviewCallback presenter) {
		try {
			// The handler must be assigned before layoutComponents, because createSyncRow adds it
			// as a change listener on the synchronize property.
			this.presenter = Objects.requireNonNull(presenter);
			layoutComponents(properties);
		} catch (Throwable t) {
			// Catching Throwable keeps a failure here, such as a null handler or a missing
			// property, from stopping the caller's dialog.
			ErrorReporter.report(t, 
								 this.getClass(), 
								 "ContingentOrdersTab.ContingentOrdersTab() - "); //$NON-NLS-1$
		}
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	private void layoutComponents(PropertyContainer properties) {
		Font plainFont = getFont();
        FontMetrics metrics = FallbackFont.getMetrics(plainFont);
		
		// The row height is the font height plus 6, with a minimum of 25; a 15-pixel font gives
		// 21, so 25 is used, while a 22-pixel font gives 28.
		int rowOneControlHeight = Math.max(metrics.getHeight() + 6, 25);
		// The width adds the widest synchronize item, two 'W' widths and 20, with a minimum of
		// 160; an item width of 100 and a 'W' of 10 give 140, so 160 is used.
		int rowControlWidth = Math.max(WidgetFactory.maxItemWidth(properties.getProperty("contingent orders - synchronize")) //$NON-NLS-1$
				    + (metrics.charWidth('W') * 2) + 20, 160);
		
		// The cast requires this property's component to be a JCheckBox; a wrong type or an absent
		// property throws, and the constructor's catch reports it.
		JCheckBox checkBox = (JCheckBox)properties.getProperty("Enable contingent orders").getOrCreateComponent(); //$NON-NLS-1$		
		checkBox.setText(Messages.getMessage("OrderEntry", "Enable Client-Side Contingency Placement")); //$NON-NLS-1$ //$NON-NLS-2$
		checkBox.setFont(plainFont);
        JCheckBox checkbox2=(JCheckBox)properties.getProperty("Enable Hidden Quantity Order Placement").getOrCreateComponent();
        checkbox2.setText(Messages.getMessage("OrderEntry", "Enable Server-Side Contingency Placement")); //$NON-NLS-1$ //$NON-NLS-2$
        checkbox2.setFont(plainFont);
        JCheckBox checkbox3=(JCheckBox)properties.getProperty("Enable contingent orders templates").getOrCreateComponent();
        checkbox3.setText(Messages.getMessage("OrderEntry", "Enable contingent orders templates")); //$NON-NLS-1$ //$NON-NLS-2$
        checkbox3.setFont(plainFont);
		ComponentPanel rowOne = createSyncRow(
								   Messages.getMessage("OrderEntry", "Synchronize (if the quantity doesn't match)"), //$NON-NLS-1$ //$NON-NLS-2$
								   properties,
								   "contingent orders - synchronize", //$NON-NLS-1$
								   rowControlWidth,
								   rowOneControlHeight);
		
		JCheckBox checkbox4 = (JCheckBox)properties.getProperty("Show warning contingency SOB-OFF").getOrCreateComponent(); //$NON-NLS-1$
		checkbox4.setText(Messages.getMessage("OrderEntry", "Show warning when placing a contingency while Shared Order Book is OFF")); //$NON-NLS-1$ //$NON-NLS-2$
		checkbox4.setFont(plainFont);
		
		ComponentPanel checkPanel=new ComponentPanel();
		// The grid has five rows and one column to match the five components added below, so each
		// row gets the same height.
		checkPanel.setLayout(new GridLayout(5,1));
		checkPanel.add(checkBox);
		checkPanel.add(checkbox2);
		checkPanel.add(checkbox3);
		checkPanel.add(rowOne);
		checkPanel.add(checkbox4);
		checkPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		JPanel restrictions = createRestrictionsPanel();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(checkPanel);
		add(Box.createVerticalStrut(10));
		add(new ToolsBarSeparator());
		add(Box.createVerticalStrut(10));
		add(restrictions);
		TitledBorder border = BorderFactory.createTitledBorder(Messages.getMessage("OrderEntry", "Contingent Orders")); //$NON-NLS-1$ //$NON-NLS-2$
		border.setTitleFont(plainFont);
		setBorder(border);
	}
	
	private JPanel createRestrictionsPanel() {
		ContingentOrdersTable table = new ContingentOrdersTable();
		JScrollPane scroll = new JScrollPane(table);
		JPanel panel = new JPanel(new GridBagLayout());
		String message = Messages.getMessage("OrderEntry", "id_contingency_restrictions_message"); //$NON-NLS-1$ //$NON-NLS-2$
		JLabel label = new JLabel(message + ":"); //$NON-NLS-1$
		label.setFont(FontFactory.deriveFontByStyle(getFont(), FontStyle.STYLE_BOLD));
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.weightx = 1;
		// These constraints are reused for both components; gridx 0 with the default relative
		// gridy stacks the table under the label.
		constraints.insets = new Insets(0, 0, 5, 0);
		constraints.gridx = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		panel.add(label, constraints);
		// Only the scroll pane gets vertical weight, so extra height goes to the table and the
		// label keeps its natural height.
		constraints.weighty = 1;
		panel.add(scroll, constraints);
		return panel;
	}
	
	@Override
    public Font getFont(){
        Font f = null;
        // The factory is queried on every call, and the inherited font is used only when it
        // returns null.
        f = FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN );
        if( f == null ){
            return super.getFont();
        }
        return f;
    }

	private ComponentPanel createSyncRow(String label,
										 PropertyContainer properties,
										 String propertyName,
										 int width,
										 int height) {
		ComponentPanel row = new ComponentPanel();
		JLabel rowLabel = new JLabel(label);
		Font plainFont = getFont();
		rowLabel.setFont(plainFont);
		JComponent component = null;
		// When the container or the property is absent, the row holds only its label, and the
		// handler is not registered.
		if (properties != null) {
			Property property = properties.getProperty(propertyName);
			if (property != null) {
				property.addChangeListener(presenter);
				component = property.getOrCreateComponent();
			}
		}
		row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
		row.add(rowLabel);
		row.add(Box.createHorizontalGlue());
		row.add(Box.createHorizontalStrut(5));
		if (component != null) {
			component.setFont(plainFont);
			// Setting the minimum, preferred and maximum size to the same value fixes the
			// control's size, so the glue takes the spare width and pushes the control to the
			// right edge.
			Dimension dimension = new Dimension(width, height);
			component.setMinimumSize(dimension);
			component.setPreferredSize(dimension);
			component.setMaximumSize(dimension);
			row.add(component);
		}
		return row;
	}
	
}

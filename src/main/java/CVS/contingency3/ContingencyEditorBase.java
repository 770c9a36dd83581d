package CVS.contingency3;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * An abstract template-editing UI with easy-to-use layout utilities.
 * Derivative classes add controls for editing template fields and
 * implement getValue() and setValue() to interact with those controls.
 */
abstract class ContingencyEditorBase extends ComponentPanel
{
	/**
	 * Working-area of values to eventually be copied to the bound template.
	 * It is a copy, so the edited configuration is NOT modified directly.
	 */
	private ExitConfig values;

	/**
	 * Construct an Editor. initComponents() is called first, then every value
	 * of the configuration is passed to setValue().
	 * @param cfg Values to be edited; they are copied, the configuration itself is not modified here
	 */
	public ContingencyEditorBase(ExitConfig cfg)
	{
		// This runs from the base constructor, before subclass field initializers, so overrides of
		// initComponents and setValue must not rely on fields the subclass initializes.
		initComponents();
		// Edits go to this copy; cfg is untouched until a caller takes the result of getValues.
		values = new ExitConfig(cfg);
		for (OrderType child : (Iterable<OrderType>) cfg.getTypeOrder()) {
			for  (OrderParameter key : (Iterable<OrderParameter>) cfg.getFieldsFor(child)) {
				setValue(child, key, cfg.getValue(child, key));
			}
		}
	}

	/**
	 * Initialize the layout and any other editor-specific stuff
	 */
	protected void initComponents()
	{
	}

	/**
	 * Modify the Ui control bound to an orderparameter key
	 * @param child
	 * @param key Orderparameter key of the field to set
	 * @param obj New value of that field
	 */
	public abstract void setValue(OrderType child, OrderParameter key, Object obj);

	/**
	 * Retrieve a value from the UI control bound to an orderparameter key
	 * @param child
	 * @param key Orderparameter key of the field to retrieve
	 * @return Value of the field
	 */
	public abstract Object getValue(OrderType child, OrderParameter key);

	/**
	 * Copy the current values of the UI controls into the working-area and return it
	 */
	public ExitConfig getValues()
	{
		// Only the types and fields present in the copy are read back from the controls. Each call
		// refills and returns the same object, not a new copy.
		for (OrderType child : (Iterable<OrderType>) values.getTypeOrder()) {
			for (OrderParameter key : (Iterable<OrderParameter>) values.getFieldsFor(child)) {
				Object value = getValue(child, key);
				values.setValue(child, key, value);
			}//for		
		}//for
		return values;
	}// getValues

	/**
	 * Helper to create a labeled widget row.
	 * @param label Text describing the control
	 * @param component Control to add to the row
	 * @return Panel containing the row
	 */
	protected ComponentPanel createLabeledRow(String label, JComponent component)
	{
		return createRow(new JLabel(label), component);
	}	// createLabeledRow

	/**
	 * For example, a 'W' 10 px wide and a line height of 16 give a 90 x 22 control. Equal minimum,
	 * preferred and maximum sizes stop BoxLayout from stretching it, and the glue pushes it to the
	 * right edge.
	 */
	protected ComponentPanel createRow(JComponent label, JComponent component)
	{
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		FontMetrics fm = FallbackFont.getMetrics(font);
		int compWidth = fm.charWidth('W')*6 + 30;
		int height = fm.getHeight()+6;
		Dimension size = new Dimension(compWidth, height);
		label.setFont(font);
		component.setFont(font);
		component.setMinimumSize(size);
		component.setPreferredSize(size);
		component.setMaximumSize(size);

		ComponentPanel panel = new ComponentPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(Box.createHorizontalStrut(3));
		panel.add(label);
		panel.add(Box.createHorizontalStrut(3));
		panel.add(Box.createHorizontalGlue());
		panel.add(component);
		panel.add(Box.createHorizontalStrut(3));
		return panel;
	}	// createRow

}

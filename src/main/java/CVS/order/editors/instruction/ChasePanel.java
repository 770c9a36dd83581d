package CVS.order.editors.instruction;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.i18n.Messages;
import CVS.r.order.MultiLegOrder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

/**
 * A panel for editing the chase parameters.
 */
class ChasePanel extends ExecutionInstructionEditor {

	/**
	 * The activation step spinner.
	 */
	private IntegerEditor activationStepSpinner;

	/**
	 * The chase step spinner.
	 */
	private IntegerEditor stepSpinner;

	/**
	 * The activation step label.
	 */
	private AutoSizeLabel activationStepLabel;

	/**
	 * The chase step label.
	 */
	private AutoSizeLabel stepLabel;

	/**
	 * The activation step row.
	 */
	private ComponentPanel activationRow;

	/**
	 * The chase step row.
	 */
	private ComponentPanel stepRow;

	/**
	 * Constructor.
	 * 
	 * @param listener Listener which will be notified of changes to the actual execution instruction parameters.
	 */
	public ChasePanel(EditorUpdateListener listener) {
		// Set standard editor font.
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

		// Get font metrics.
		FontMetrics fm = FallbackFont.getMetrics(font);

		// Create activation step label and spinner.
		activationStepLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "id_chase_activation_step"));
		// The activation step may be 0, while the chase step below starts at 1 and cannot go below
		// 1.
		activationStepSpinner = new IntegerEditor("",0,0,Integer.MAX_VALUE);

		// Create activation box.
		activationRow = new ComponentPanel();
		activationRow.setLayout(new BoxLayout(activationRow, BoxLayout.X_AXIS));
		activationRow.add(Box.createHorizontalStrut(3));
		activationRow.add(activationStepLabel);
		activationRow.add(Box.createHorizontalStrut(3));
		activationRow.add(activationStepSpinner);
		activationRow.add(Box.createHorizontalGlue());
		// setEditorFont later sets both row heights to the font size plus 6, replacing this value.
		activationRow.setHeight2(fm.getHeight() + 6);

		// Create chase step label and spinner.
		stepLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "id_chase_step"));
		stepSpinner = new IntegerEditor("",1,1,Integer.MAX_VALUE);

		// Create chase step box.
		stepRow = new ComponentPanel();
		stepRow.setLayout(new BoxLayout(stepRow, BoxLayout.X_AXIS));
		stepRow.add(Box.createHorizontalStrut(3));
		stepRow.add(stepLabel);
		stepRow.add(Box.createHorizontalStrut(3));
		stepRow.add(stepSpinner);
		stepRow.add(Box.createHorizontalGlue());
		stepRow.setHeight2(fm.getHeight() + 6);

		// Apply font to editor.
		setEditorFont(font);

		// Create box holding both rows.
		ComponentPanel box = new ComponentPanel();
		// The two rows are stacked vertically with 5 pixels between them.
		box.setLayout(new BoxLayout(box, BoxLayout.Y_AXIS));
		box.add(activationRow);
		box.add(Box.createVerticalStrut(5));
		box.add(stepRow);

		// Add box to editor.
		JComponent panel = getPanel();
		panel.setLayout(new BorderLayout());
		panel.add(box, BorderLayout.NORTH);
	}

	/**
	 * Releases this editor.
	 */
	@Override
	public void release() {
		// A second release does nothing.
		if (isReleased2())
			return;

		activationStepSpinner.dispose();
		stepSpinner.dispose();

		super.release();
	}

	/**
	 * Updates the editor with contents from an order.
	 * 
	 * @param order Order to load the instruction from.
	 */
	@Override
	public void loadInstruction(MultiLegOrder order) {
		if (order == null)
			return;

		// The activation step is kept in the order's priority and the chase step in its
		// multiplier. saveInstruction writes to the same pair.
		activationStepSpinner.setValue(order.getPriority());
		stepSpinner.setValue(order.getMultiplier());
	}

	/**
	 * Saves the contents of the editor to an order.
	 *
	 * @param order Order to save the instruction to.
	 */
	@Override
	public void saveInstruction(MultiLegOrder order) {
		if (order == null)
			return;

		// Set activation step.
		order.setPriority(activationStepSpinner.getValue());

		// Set chase step.
		order.setMultiplier(stepSpinner.getValue());
	}

	/**
	 * Sets the font of the editor.
	 *
	 * @param font Font to use for the editor.
	 */
	@Override
	public void setEditorFont(Font font) {
		// Get font metrics.
		FontMetrics fm = FallbackFont.getMetrics(font);

		// Calculate fixed height and with for the labels.
		// Get activation label length.
		int labelLength = activationStepLabel.getText().length();
		// Subtract 3 from string length and calculate required width.
		int fixedWidth = fm.stringWidth("X") * (labelLength - 3);
		// Calculate label and edit height.
		int fixedHeight = font.getSize() + 6;

		// Apply calculated dimensions to activation label.
		activationStepLabel.setFixedSize(fixedWidth, fixedHeight);
		// Both labels share one width, based on the activation label's length minus 3. For
		// example, 20 characters with a 7-pixel X gives 119 pixels. The height is the font size
		// plus 6.
		activationStepLabel.setFont(font);

		// Apply calculated dimensions to chase step label.
		stepLabel.setFixedSize(fixedWidth, fixedHeight);
		stepLabel.setFont(font);

		// Apply font to components.

		// Apply font to chase step spinner.
		stepSpinner.setPadding(3);
		stepSpinner.setFont(font);
		// Spinners use the same height as the labels so that each row lines up.
		stepSpinner.setHeight2(fixedHeight);

		// Apply font to activation step spinner.
		activationStepSpinner.setPadding(3);
		activationStepSpinner.setFont(font);
		activationStepSpinner.setHeight2(fixedHeight);

		// Apply calculated height to both rows.
		activationRow.setHeight2(fixedHeight);
		// This replaces the constructor's row height of line height plus 6 with the font size plus
		// 6.
		stepRow.setHeight2(fixedHeight);
	}

	/**
	 * Retrieves the type of the execution instruction editor.
	 *
	 * @return The type of the execution instruction editor.
	 */
	@Override
	public int getEditorType() {
		// This returns the fixed code 2 for this editor in place of the superclass value.
		return 2;
	}

	/**
	 * Sets the opaque property of the editor.
	 * 
	 * @param isOpaque Indicates if the editor is opaque (<code>true</code>) or transparent (<code>false</code>).
	 */
	@Override
	public void setEditorOpaque(boolean isOpaque) {
		// Invoke superclass.
		super.setEditorOpaque(isOpaque);

		// Check if box is available.
		if (getPanel() != null) {
			// Go through all box's components.
			Component[] components = getPanel().getComponents();
			// Only direct children of the panel are changed. The two rows sit inside box, so they
			// are set separately below.
			for (Component component : components) {
				// Check if component is a JComponent.
				if (component instanceof JComponent) {
					// Cast component.
					JComponent box = (JComponent) component;

					// Set opaque property.
					box.setOpaque(isOpaque);
				}
			}
		}

		// Check if activation row is available.
		if (activationRow != null) {
			// Set opaque property.
			activationRow.setOpaque(isOpaque);
		}

		// Check if chase step row is available.
		if (stepRow != null) {
			// Set opaque property.
			stepRow.setOpaque(isOpaque);
		}
	}
}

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
 * An editor panel for editing a quantity execution instruction.
 */
class QtsPanel extends ExecutionInstructionEditor {

	/**
	 * The trigger quantity spinner.
	 */
	private IntegerEditor spinner;

	/**
	 * The trigger quantity label.
	 */
	private AutoSizeLabel label;

	/**
	 * Constructor.
	 * 
	 * @param listener Listener which will be notified of changes to the actual execution instruction parameters.
	 */
	public QtsPanel(EditorUpdateListener listener) {
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

		// Create label.
		label = new AutoSizeLabel(Messages.getMessage("OrderEntry", "id_trigger_quantity"));
		FontMetrics fm = FallbackFont.getMetrics(font);
		// The label is only raised to the font's line height, never lowered below its own
		// preferred height.
		if (fm.getHeight() > label.getPreferredSize().getHeight())
			label.setFixedHeight(fm.getHeight());

		// Create spinner.
		spinner = new IntegerEditor("", 1, 1, Integer.MAX_VALUE);
		spinner.setPadding(3);
		spinner.setFont(font);
		// The editor height is the font size plus 6, e.g. 18 for a 12-point font. setEditorFont
		// repeats this so the two stay in step.
		spinner.setHeight2(font.getSize() + 6);

		// Create box.
		ComponentPanel box = new ComponentPanel();
		box.setLayout(new BoxLayout(box, BoxLayout.X_AXIS));
		box.add(Box.createHorizontalStrut(3));
		box.add(label);
		box.add(Box.createHorizontalStrut(3));
		box.add(spinner);
		box.add(Box.createHorizontalGlue());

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

		// Release spinner.
		spinner.dispose();

		// Invoke superclass.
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

		// The fill count is shown unchanged as the trigger quantity. saveInstruction writes it
		// back to the same field.
		spinner.setValue(order.getFillCount());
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

		order.setFillCount(spinner.getValue());
	}

	/**
	 * Sets the font of the editor.
	 *
	 * @param font Font to use for the editor.
	 */
	@Override
	public void setEditorFont(Font font) {
		// Apply font to components.
		label.setFont(font);
		spinner.setPadding(3);
		spinner.setFont(font);
		spinner.setHeight2(font.getSize() + 6);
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
			// Only direct children of the panel are changed, which here is the single box. The
			// label and spinner inside it are set separately below.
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

		// Check if label is available.
		if (label != null) {
			// Set opaque property.
			label.setOpaque(isOpaque);
		}

		// Check if spinner is available.
		if (spinner != null) {
			// Set opaque property.
			spinner.setOpaque(isOpaque);
		}
	}
}

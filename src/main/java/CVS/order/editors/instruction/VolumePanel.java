package CVS.order.editors.instruction;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.NumberEditor;
import CVS.i18n.Messages;
import CVS.r.order.MultiLegOrder;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

/**
 * An editor panel for editing a volume execution instruction.
 */
class VolumePanel extends ExecutionInstructionEditor {

	/**
	 * The volume trigger input spinner.
	 */
	private NumberEditor volumeSpinner;

	/**
	 * The volume label.
	 */
	private AutoSizeLabel volumeLabel;

	/**
	 * Box containing the label and the spinner.
	 */
	private ComponentPanel box;

	/**
	 * Constructor.
	 * 
	 * @param listener Listener which will be notified of changes to the actual execution instruction parameters.
	 */
	public VolumePanel(EditorUpdateListener listener) {
		// Get default font and font metrics.
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		// These metrics give the initial spinner height, while setEditorFont later uses the font
		// size instead. The spinner takes a percent from 0.01 to 100, defaulting to 5.
		FontMetrics fm = FallbackFont.getMetrics(font);

		// Create spinner.
		volumeSpinner = new NumberEditor("",5.0,0.01,100.0);
		// Set spinner's font.
		volumeSpinner.setFont(font);
		// Calculate and set spinner's height.
		volumeSpinner.setHeight2(fm.getHeight() + 8);
		// Calculate and set spinner's width.
		volumeSpinner.setWidth2(font.getSize() * 4 + 40);

		// Create label.
		volumeLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "id_trigger_volume"));

		// Create box.
		box = new ComponentPanel();
		box.setLayout(new BoxLayout(box, BoxLayout.X_AXIS));
		box.add(Box.createHorizontalStrut(3));
		box.add(volumeLabel);
		box.add(Box.createHorizontalStrut(3));
		box.add(volumeSpinner);
		box.add(Box.createHorizontalGlue());
		// The box height follows the spinner's preferred height, so it must be set after the
		// spinner is sized. setEditorFont repeats this.
		box.setHeight2(volumeSpinner.getPreferredSize().height);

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
		volumeSpinner.dispose();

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
		// The order keeps the volume as a fraction in its tick size, and it is shown as a percent,
		// e.g. 0.05 appears as 5.0.
		if (order == null)
			return;

		// Get volume trigger value.
		double volume = order.getTickSize();

		// Update editors with volume to display in percent.
		volumeSpinner.setValue(volume * 100.0);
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

		// Convert the spinner's percent value to a fraction.
		double volume = volumeSpinner.getValue() / 100.0;
		// This converts the percent back to a fraction, e.g. 12.5 is stored as 0.125, the inverse
		// of loadInstruction.
		order.setTickSize(volume);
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

		// Calculate font size.
		int fontSize = font.getSize();

		// Apply font to components.

		// Apply font to volume spinner.
		volumeSpinner.setFont(font);
		// The height is the font size plus 8 and the width the font size times 4 plus 40, e.g. 20
		// and 88 for a 12-point font.
		volumeSpinner.setHeight2(fontSize + 8);
		volumeSpinner.setWidth2(fontSize * 4 + 40);

		// Apply font to volume trigger label.
		volumeLabel.setFont(font);
		volumeLabel.setFixedHeight(fontSize + 6);
		// The label width leaves room for its text plus two digits.
		volumeLabel.setFixedWidth(fm.stringWidth(volumeLabel.getText() + "10"));

		// Adjust box dimensions.
		box.setHeight2(volumeSpinner.getPreferredSize().height);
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
		if (box != null) {
			// Set opaque property.
			box.setOpaque(isOpaque);
		}
	}
}

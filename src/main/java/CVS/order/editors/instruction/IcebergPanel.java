package CVS.order.editors.instruction;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.r.order.MultiLegOrder;
import CVS.order.SelectionMode;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

/** 
 * A panel for editing iceberg parameters.
 *
 */
class IcebergPanel extends ExecutionInstructionEditor {
	
	/**
	 * Spinner for inputting the refresh quantity.
	 */
	private IntegerEditor spinner;
	/**
	 * The label for refresh quantity.
	 */
	private AutoSizeLabel label;
	/**
	 * Box containing the label and the spinner.
	 */
	private ComponentPanel box;
	
	/**
	 * Constructor - Creates this refresh panel.
	 * 
	 * @param listener	Listener which will be notified of changes to the actual execution instruction parameters.
	 */
	public IcebergPanel(EditorUpdateListener listener) {
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
	
		// The refresh quantity starts at 1 and cannot go below 1.
		spinner = new IntegerEditor("",1,1,Integer.MAX_VALUE);
		
		label = new AutoSizeLabel(Messages.getMessage("OrderEntry", "id_incremental_quantity"));
		label.setToolTipText(Messages.getMessage("OrderEntry", "id_max_shown_incremental_quantity"));
		
		box = new ComponentPanel();
		box.setLayout(new BoxLayout(box, BoxLayout.X_AXIS));
		box.add(label);
		box.add(Box.createHorizontalStrut(3));
		box.add(spinner);
		box.add(Box.createHorizontalGlue());
		
		JComponent panel = getPanel();
		panel.setLayout(new BorderLayout());
		panel.add(box, BorderLayout.NORTH);
		
		// The font is applied last because setEditorFont uses both spinner and label, so they must
		// already exist.
		setEditorFont(font);
	}

	/**
	 * Releases this refresh panel.
	 */
	@Override
	public void release() {
		// A second release does nothing.
		if (isReleased2())
			return;
		
		spinner.dispose();
		
		super.release();
	}	

	/**
	 * Loads the refresh quantity from an order.
	 * 
	 * @param order	Order to load the quantity from.
	 */
	@Override
	public void loadInstruction(MultiLegOrder order) {
		if (order == null)
			return;
		
		// Only fixed-mode orders carry the refresh quantity in their allocations. For other modes
		// the spinner keeps its current value.
		if (order.getExecutionStrategy() == SelectionMode.FIXED) {
			// The allocations value must be an Integer, or a ClassCastException is thrown.
			spinner.setValue(((Integer)order.getAllocations().first()).intValue());
		}
	}
	
	/**
	 * Saves the refresh quantity to an order.
	 * 
	 * @param order     Order to save the quantity to.
	 */
	@Override
	public void saveInstruction(MultiLegOrder order) {
		if (order == null)
			return;
		
		// Saving always switches the order to fixed mode, so a later load reads the quantity back
		// from the allocations.
		order.setExecutionStrategy(SelectionMode.FIXED);
		
		// Store the refresh quantity as the single allocation value.
		ObjectList allocations = new ObjectList();
		allocations.add(spinner.getValue());
		order.setAllocations(allocations.getView());
	}
	
	/**
	 * Sets the font to use for the editor.
	 *
	 * @param font	The new font to use. 
	 */
	@Override
	public void setEditorFont(Font font) {
		spinner.setPadding(3);
		spinner.setFont(font);
		
		label.setFont(font);
	}

	/**
	 * Sets the opaque property of the editor.
	 * 
	 * @param isOpaque Indicates if the editor is opaque (<code>true</code>) or translucent (<code>false</code>).
	 */
	@Override
	public void setEditorOpaque(boolean isOpaque) {
		super.setEditorOpaque(isOpaque);
		// This guards against a call that comes before the constructor has assigned box.
		if (box != null) {
			box.setOpaque(isOpaque);
		}
	}
}

/*
 * Builds copy-only drag data from the contract the gesture listener remembered, wrapping its
 * string form in a stream tied to the source component.
 */
package CVS.uds.ui;

import java.awt.datatransfer.Transferable;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

class DragTransferHandler extends TransferHandler {

	private DragSource2 source;
	private DragGestureListener gesture;
	
	final DragAndDropAdapter adapter;


	public DragTransferHandler(DragAndDropAdapter  adapter, DragSource2 source, DragGestureListener gestureListener) {
		super();
		Objects.requireNonNull(adapter);
		this.adapter = adapter;
		this.source =source;
		gesture = gestureListener;
	}
	

	public void clear () {
		source = null;
		gesture = null;
	}
	

	@Override
	protected Transferable createTransferable(JComponent c) {
		CVS.contract.Contract contract = gesture.getContract();
		// Without a remembered contract no transferable is created, so nothing is exported.
		if (contract == null)
			return null;
		
		// The contract's string form is passed for both text arguments of the stream.
		CVS.ComponentsV2.dnd.ComponentStream stream = new CVS.ComponentsV2.dnd.ComponentStream(
			source.getComponent(), contract.toString(), contract.toString()
		);
		CVS.ComponentsV2.dnd.ContractTransferable transferable = 
			new CVS.ComponentsV2.dnd.ContractTransferable(stream);
		return transferable;
	}
	
	
	@Override
	public int getSourceActions(JComponent c) {
		// Only the copy action is offered for drags from this component.
		return TransferHandler.COPY;
	}
}

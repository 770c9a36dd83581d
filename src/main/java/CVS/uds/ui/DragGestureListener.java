/*
 * Allows a drag to start only when the source finds a contract under the mouse, and remembers that
 * contract for DragTransferHandler to read.
 */
package CVS.uds.ui;

import java.awt.event.MouseEvent;
import java.util.Objects;

class DragGestureListener extends CVS.ComponentsV2.dnd.DragGestureHandler {

	private DragSource2 source;
	private CVS.contract.Contract contract;
	
	
    public DragGestureListener(DragAndDropAdapter  adapter, DragSource2 source) {
    	Objects.requireNonNull(adapter);
		this.source = source;
    }

    
    public void clear() {
    	source = null;
    }
   
   
    @Override
    protected boolean canStartDrag(MouseEvent evt) {
    	// Each check overwrites the remembered contract, with null when nothing was found.
    	contract = source.findContract(evt);
		return contract != null;
    }
    
    
    public CVS.contract.Contract getContract () {
    	return contract;
    }
}

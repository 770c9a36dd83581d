/*
 * Supplies the drag component and the contract under a mouse event.
 */
package CVS.uds.ui;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;

public interface DragSource2 {

	JComponent getComponent ();
	
	CVS.contract.Contract findContract (MouseEvent evt);
}

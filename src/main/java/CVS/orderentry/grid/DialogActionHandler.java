/*
 * Maps the button strings from the placement dialog's OK/Cancel pane onto the dialog's confirmed
 * flag, then asks the dialog to close.
 */
package CVS.orderentry.grid;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class DialogActionHandler implements StringActionListener {
	
	final OrderPlacementDialog dialog;
	
	DialogActionHandler(OrderPlacementDialog dialog) {
		this.dialog= Objects.requireNonNull(dialog);
	}
    @Override
    public void actionPerformed(String s)
    {
    	
    	// Case is ignored here. Any string other than Ok or Cancel changes nothing and leaves the
    	// dialog open.
    	if (s.equalsIgnoreCase("Ok")) {    		
    		dialog.confirmed= true;
    		dialog.requestClose();
    	}
    	if (s.equalsIgnoreCase("Cancel")) {
    		dialog.confirmed= false;
    		dialog.requestClose();
    	} 
    }
}

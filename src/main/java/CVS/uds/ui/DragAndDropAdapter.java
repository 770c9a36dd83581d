/*
 * Attaches drag support to a source component while the builder is active. install adds a gesture
 * listener for mouse and motion events and swaps in a DragTransferHandler, saving the component's
 * previous handler; uninstall puts that handler back, detaches the listener and clears both
 * helpers. An AdapterListener registered with the builder calls install and uninstall, and release
 * unregisters it.
 */
package CVS.uds.ui;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class DragAndDropAdapter extends CVS.LifecycleObject {

	private DragSource2 source;
	private AdapterListener listener;
	private DragGestureListener gestureListener;
	private DragTransferHandler transferHandler;
	private TransferHandler originalHandler;
	private UdsBuilder manager;

	
    public DragAndDropAdapter (UdsBuilder manager, DragSource2 source) {
	    this.manager = manager;
	    this.source = source;
	    listener = new AdapterListener (this);
	    manager.addListener (listener);
	    // Installs immediately when the builder is already active, after the listener has been
	    // registered.
	    if (manager.isActive ())
	    	install ();
    }


	@Override
	public void release () {
		if (isReleased2 ())
			return;
		if (manager.isActive ()) 
			uninstall ();
		
		manager.removeListener (listener);
		listener = null;
		source = null;
		manager = null;

		super.release ();
	}
	

	
	final void install () {
		try {
			
			// After release, source is null; this guard keeps a late install from using it.
			if (isReleased2 ())
				return;

			JComponent component = source.getComponent(); 
			
			/* Install Drag & Drop support */
			gestureListener = new DragGestureListener(this, source);
			component.addMouseListener(gestureListener);
			component.addMouseMotionListener(gestureListener);
	
			/* Save existing TransferHandler */
			originalHandler = component.getTransferHandler();
	
			/* Set our TransferHandler for drag-operation */
			transferHandler = new DragTransferHandler(this, source, gestureListener);
			component.setTransferHandler(transferHandler);
			
		} catch (Throwable e) {
			CVS.util.ErrorReporter.report(e, getClass(), "UDS - DnD adapter - build started");
		}
	}

	
	final void uninstall () {
		try {
			// The saved handler is restored before it is cleared, so the component gets back its
			// pre-install transfer behaviour.
			JComponent component = source.getComponent(); 
			/*
			 * Restore original TransferHandler and clean up TransferHandler
			 * and DragGestureListener
			 */
			component.setTransferHandler(originalHandler);
			transferHandler.clear();
			originalHandler = null;

			/* Remove event listeners */
			component.removeMouseListener(gestureListener);
			component.removeMouseMotionListener(gestureListener);
			gestureListener.clear();
		} catch (Throwable e) {
			CVS.util.ErrorReporter.report(e, getClass(), "UDS - DnD adapter - build stopped");
		}
	}
}

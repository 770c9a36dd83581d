package CVS.quotes.monitor;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

import CVS.WindowLifecycle;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

/**
 * Text field that hands submitted text to the TextListeners registered on it. It is released
 * through dispose, after which canClose reports true.
 */
public class FreeTextField extends JTextField implements
		WindowLifecycle {

	private ObjectList items;
	private boolean disposed;
	private FieldFocusListener focusListener;
	private FieldKeyListener keyListener;

	public FreeTextField() {
		super();
		items = new ObjectList();
		keyListener = new FieldKeyListener(this);
		addKeyListener(keyListener);
		focusListener = new FieldFocusListener(this);
		addFocusListener(focusListener);
		setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
	}

	/**
	 * Returns true once the field has been released.
	 */
	@Override
	public boolean canClose() {
		return disposed;
	}

	/**
	 * Release object
	 */
	@Override
	public void dispose() {
		// A second dispose call returns here, so the list is released and the key listener removed
		// only once.
		if (canClose()) 
			return;
		items.release();
	    removeKeyListener(keyListener);
	    keyListener = null;
	    removeFocusListener(focusListener);
	    focusListener = null;
		// This is set last, so if an earlier step throws, the field still counts as open.
		disposed = true;
	}

	/**
	 * Register submit listener
	 * @param listener
	 */
	public void addSubmitListener(TextListener listener) {
		items.add(listener);
	}

	/**
	 * Sends text to all registered listeners
	 * @param text - text to send
	 */
	final void submitText(String text) {
	    for (int i = 0; i < items.size(); i++) {
	    	// Each listener gets its own try block, so one that throws is reported and the rest
	    	// still receive the text.
	    	try {
	    		TextListener s = (TextListener)items.get(i);
	    		s.accept(text);
	    	} catch (Throwable t) {
	    		ErrorReporter.report(t, getClass(), 
	    				"CVSFreeTextField - submit text: " + text);
	    	}
	    }
	}

}

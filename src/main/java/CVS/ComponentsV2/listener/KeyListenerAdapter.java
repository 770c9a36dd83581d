/*
 * KeyListener base: keyTyped, keyPressed and keyReleased are final and call handleTyped,
 * handlePressed and handleReleased, reporting any Throwable so none escapes to the caller.
 */
package CVS.ComponentsV2.listener;

import CVS.util.ErrorReporter;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class KeyListenerAdapter implements KeyListener {
	@Override
	public final void keyTyped(KeyEvent event) {
		try {
			handleTyped(event);
		}
		catch (Throwable error) {
			ErrorReporter.report(error, getClass());
		}
	}

	@Override
	public final void keyPressed(KeyEvent event) {
		try {
			handlePressed(event);
		}
		catch (Throwable error) {
			ErrorReporter.report(error, getClass());
		}
	}

	@Override
	public final void keyReleased(KeyEvent event) {
		try {
			handleReleased(event);
		}
		catch (Throwable error) {
			ErrorReporter.report(error, getClass());
		}
	}

	/**
	 * Empty by default; subclasses override just the key handlers they need.
	 */
	public void handleTyped(KeyEvent event) {
		;
	}

	public void handlePressed(KeyEvent event) {
		;
	}

	public void handleReleased(KeyEvent event) {
		;
	}
}

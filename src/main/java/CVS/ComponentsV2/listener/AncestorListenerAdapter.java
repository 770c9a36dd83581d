/*
 * AncestorListener base: each final callback forwards to the matching handle method and reports
 * any Throwable it throws. Subclasses override only the handlers they need.
 */
package CVS.ComponentsV2.listener;

import CVS.util.ErrorReporter;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class AncestorListenerAdapter implements AncestorListener {
	@Override
	public final void ancestorAdded(AncestorEvent event) {
		try {
			handleAdded(event);
		}
		catch (Throwable error) {
			ErrorReporter.report(error, getClass());
		}
	}

	@Override
	public final void ancestorRemoved(AncestorEvent event) {
		try {
			handleRemoved(event);
		}
		catch (Throwable error) {
			ErrorReporter.report(error, getClass());
		}
	}

	@Override
	public final void ancestorMoved(AncestorEvent event) {
		try {
			handleMoved(event);
		}
		catch (Throwable error) {
			ErrorReporter.report(error, getClass());
		}
	}

	/**
	 * Empty by default; subclasses override this, because ancestorAdded itself is final.
	 */
	public void handleAdded(AncestorEvent event) {
		;
	}

	public void handleRemoved(AncestorEvent event) {
		;
	}

	public void handleMoved(AncestorEvent event) {
		;
	}
}

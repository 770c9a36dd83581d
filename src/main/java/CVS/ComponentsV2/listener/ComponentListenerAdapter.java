/*
 * ComponentListener base that routes resize, move, show and hide events through final methods to
 * empty, overridable handlers. Each call is wrapped, so a Throwable from a handler is reported
 * instead of being passed back to the caller.
 */
package CVS.ComponentsV2.listener;

import CVS.util.ErrorReporter;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

public class ComponentListenerAdapter implements ComponentListener {
	@Override
	public final void componentResized(ComponentEvent event) {
		try {
			handleResized(event);
		}
		catch (Throwable error) {
			ErrorReporter.report(error, getClass());
		}
	}

	@Override
	public final void componentMoved(ComponentEvent event) {
		try {
			handleMoved(event);
		}
		catch (Throwable error) {
			ErrorReporter.report(error, getClass());
		}
	}

	@Override
	public final void componentShown(ComponentEvent event) {
		try {
			handleShown(event);
		}
		catch (Throwable error) {
			ErrorReporter.report(error, getClass());
		}
	}

	@Override
	public final void componentHidden(ComponentEvent event) {
		try {
			handleHidden(event);
		}
		catch (Throwable error) {
			ErrorReporter.report(error, getClass());
		}
	}

	/**
	 * The default handlers do nothing, so a subclass overrides only the events it cares about.
	 */
	public void handleResized(ComponentEvent event) {
		;
	}

	public void handleMoved(ComponentEvent event) {
		;
	}

	public void handleShown(ComponentEvent event) {
		;
	}

	public void handleHidden(ComponentEvent event) {
		;
	}
}

/*
 * ChangeListener base whose final stateChanged calls the overridable handleStateChanged and
 * reports, rather than rethrows, any Throwable from it.
 */
package CVS.ComponentsV2.listener;

import CVS.util.ErrorReporter;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ChangeListenerAdapter implements ChangeListener {
	@Override
	public final void stateChanged(ChangeEvent event) {
		try {
			handleStateChanged(event);
		}
		catch (Throwable error) {
			ErrorReporter.report(error, getClass());
		}
	}

	public void handleStateChanged(ChangeEvent event) {
		;
	}
}

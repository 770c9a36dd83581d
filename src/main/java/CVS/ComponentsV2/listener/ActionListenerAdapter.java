/*
 * ActionListener base whose final actionPerformed forwards to the overridable handleAction and
 * reports any Throwable instead of letting it escape.
 */
package CVS.ComponentsV2.listener;

import CVS.util.ErrorReporter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ActionListenerAdapter implements ActionListener {
	@Override
	public final void actionPerformed(ActionEvent event) {
		try {
			handleAction(event);
		}
		catch (Throwable error) {
			ErrorReporter.report(error, getClass());
		}
	}

	public void handleAction(ActionEvent event) {
		;
	}
}

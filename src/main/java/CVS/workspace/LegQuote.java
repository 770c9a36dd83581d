/*
 * Asks the user to confirm publishing the pane's subject, but first stops with a warning when the
 * pane sits in a minimized internal frame. Both popups are anchored to the active window and fill
 * their text from params.
 */
package CVS.workspace;

import CVS.CVSApplication;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.ConfirmWindow;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.awt.Component;
import java.util.HashMap;
import java.util.Objects;

class LegQuote extends RunnableTask {
	final HashMap params;
	final AbstractContentPane pane;

	LegQuote(AbstractContentPane pane, HashMap params) {
		this.params = params;
		// Only pane is null-checked; params goes straight into the message lookups.
		this.pane = Objects.requireNonNull(pane);
	}

	@Override
	protected void execute() {
		final Component component = CVSApplication.getInstance().getActiveWindow2();
		// A failure while checking the frame state is reported and then ignored, so the
		// confirmation dialog still appears.
		try {
			if ((pane.frame != null && pane.frame.getFrameType().equals(
					"internal") && ((ContentFrame) pane.frame).isIcon())) {
				MessageWindow mw = new MessageWindow(Messages.getMessage("General", "id_publish_frame_minimized", params));
				mw.showPopup(component, Messages.getMessage("General", "Warning"), true, false);
				mw.dispose();
				return;
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Publish event");
		}
		final ConfirmWindow cw = new ConfirmWindow(Messages.getMessage("General", "id_publish_frame", params), true,
				MessageWindow.infoLevel, FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		cw.showPopupTitled(component, Messages.getMessage("MenuItems", "id_publish_new_frame"), true);
		final boolean confirmed = cw.isConfirmed();
		cw.dispose();
		// publishSubject runs only after the dialog has closed, and only on a positive answer.
		if (confirmed) {
			pane.publishSubject();
		}
	}
}

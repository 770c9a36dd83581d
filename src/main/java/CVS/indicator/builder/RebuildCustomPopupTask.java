/*
 * Runs the manager's rebuildAll, replaces the owner's message pane contents with the resulting
 * diagnostics, and advances each popup menu whose rebuild entry is selected, but only when no
 * diagnostic has ERROR severity.
 */
package CVS.indicator.builder;

import CVS.formula.validation.Diagnostic;
import CVS.formula.validation.Severity;
import CVS.collections.ObjectListView;
import CVS.util.RunnableTask;

class RebuildCustomPopupTask extends RunnableTask {

	final IndicatorBuilderPanel owner;

	RebuildCustomPopupTask(IndicatorBuilderPanel owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void execute() {
		ObjectListView diagnostic = IndicatorBuilderManager.getInstance()
				.rebuildAll(null);
		owner.messagePane.clearMessages();
		owner.messagePane.addView(diagnostic);
		// The indicator and function popups are checked separately, so both can advance in one
		// run; an empty diagnostic list counts as valid, and warnings do not block advancing.
		if (owner.indicatorPopupMenu
				.isPopupSelected("id_popup_rebuild_custom_indicator")) {
			boolean valid = true;
			for (int i = 0; i < diagnostic.size(); i++) {
				Diagnostic next = (Diagnostic) diagnostic
						.get(i);
				if (next.getSeverity() == Severity.ERROR) {
					valid = false;
					break;
				}
			}
			if (valid) {
				owner.indicatorPopupMenu.next();
			}
		}
		if (!owner.functionPopupMenu
				.isFunctionSelected("id_popup_rebuild_custom_function"))
			return;
		boolean valid = true;
		for (int i = 0; i < diagnostic.size(); i++) {
			Diagnostic next = (Diagnostic) diagnostic
					.get(i);
			if (next.getSeverity() != Severity.ERROR)
				continue;
			valid = false;
			break;
		}
		if (!valid)
			return;
		owner.functionPopupMenu.next();
	}
}

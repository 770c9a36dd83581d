package CVS.modules.orderentry.ui.papertrading;

import CVS.r.api.AdminSession;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Runs after the paper trading editor is hidden: gives back the admin session that
 * SourceContingency acquired when it was shown.
 */
class OrderHelper extends RunnableTask {
	final ComponentsContingency editor;

	OrderHelper(ComponentsContingency editor) {
		Objects.requireNonNull(editor);
		this.editor = editor;
	}

	@Override
	public void execute() {
		AdminSession.release();
	}
}

/*
 * Show-time task that acquires the admin session and then asks the editor's refresh task to
 * refresh.
 */
package CVS.modules.orderentry.ui.papertrading;

import CVS.r.api.AdminSession;
import CVS.util.RunnableTask;

import java.util.Objects;

class SourceContingency extends RunnableTask {
	final ComponentsContingency editor;

	SourceContingency(ComponentsContingency editor) {
		Objects.requireNonNull(editor);
		this.editor = editor;
	}

	@Override
	public void execute() {
		AdminSession.acquire();
		this.editor.refreshTask.refresh();
	}
}

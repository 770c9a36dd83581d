/*
 * Tab change listener that keeps keyboard focus on the editor's bottom buttons. When the tab
 * switches and none of the clone, clear or OK buttons holds focus, focus moves to OK. Any error is
 * reported rather than thrown.
 */
package CVS.modules.orderentry.ui.papertrading;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import CVS.util.ErrorReporter;

class SpreadLeggerPanel implements ChangeListener {
	final ComponentsContingency editor;

	SpreadLeggerPanel(ComponentsContingency editor) {
		Objects.requireNonNull(editor);
		this.editor = editor;
	}

	@Override
	public void stateChanged(ChangeEvent event) {
		try {
			if ((!this.editor.cloneButton.hasFocus()) && (!this.editor.clearPaperButton.hasFocus())
					&& (!this.editor.okButton.hasFocus())) {
				this.editor.okButton.requestFocus();
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}
	}
}

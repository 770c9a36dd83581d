/*
 * Queued task that shows or hides an OpenCloseEditor; its setVisible also clears or re-reads the
 * stored position effect.
 */
package CVS.order.session;

import CVS.util.RunnableTask;

import java.util.Objects;

class VisibilityUpdate extends RunnableTask {

	   final boolean visible;
	   final OpenCloseEditor editor;

	   VisibilityUpdate(OpenCloseEditor openCloseEditor, boolean visible) {
	      this.visible = visible;
	      this.editor = Objects.requireNonNull(openCloseEditor);
	   }

	   @Override
	   protected void execute() {
		   editor.setVisible(visible);
	   }
	}

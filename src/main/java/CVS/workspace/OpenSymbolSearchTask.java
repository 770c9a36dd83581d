/*
 * Task that opens a new symbol search window as a non-modal popup over the workspaces frame. Its
 * title comes from the message catalog, and the window is not disposed here.
 */
package CVS.workspace;

import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.util.Objects;

class OpenSymbolSearchTask extends RunnableTask {
   final WorkspacesFrame frame;

   OpenSymbolSearchTask(WorkspacesFrame frame) {
      super();
      Objects.requireNonNull(frame);
      this.frame = frame;
   }

   @Override
   public void execute() {
      SymbolSearchWindow searchWindow = new SymbolSearchWindow();
      searchWindow.showPopupTitled(this.frame, Messages.getMessage("General", "Symbol Search Window"), false);
   }
}

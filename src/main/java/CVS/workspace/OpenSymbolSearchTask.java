package CVS.workspace;

import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.util.Objects;

class OpenSymbolSearchTask extends RunnableTask {
   final WorkspacesFrame frame;

   /**
    * A null frame fails here, before super() runs.
    */
   OpenSymbolSearchTask(WorkspacesFrame frame) {
      Objects.requireNonNull(frame);
      this.frame = frame;
      super();
   }

   @Override
   public void execute() {
      SymbolSearchWindow searchWindow = new SymbolSearchWindow();
      // Shown non-modal and never disposed here; execute() returns while the window stays open.
      searchWindow.showPopupTitled(this.frame, Messages.getMessage("General", "Symbol Search Window"), false);
   }
}

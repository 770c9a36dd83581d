package CVS.q.p.command;

import CVS.instrument.view.ColorRole;
import CVS.util.RunnableTask;

/**
 * Applies the foreground/background presentation to the owner on the "INS-DOM" context.
 */
class ChangePresentationTask extends RunnableTask
{
   final ColorRole presentation;
   final BookTableModel owner;

   ChangePresentationTask(BookTableModel owner,ColorRole presentation){
      this.presentation=presentation;
      java.util.Objects.requireNonNull(owner);
      this.owner=owner;
   }

   @Override
   protected void execute(){
      owner.changePresentation(presentation);
   }
}

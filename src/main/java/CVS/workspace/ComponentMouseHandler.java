/*
 * Adds popup handling to ClickHandler. A right-button click shows the owner's popup and a
 * middle-button click calls onShowPopup, both at the click point in the source component. Leaving
 * the component calls onHidePopup.
 */
package CVS.workspace;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Objects;

import CVS.blotter.TabularTradeBlotterPanel;
import CVS.snapshot.SnapshotPane;
import CVS.util.ErrorReporter;

class ComponentMouseHandler extends ClickHandler
{
   public ComponentMouseHandler( AbstractContentPane owner)
   {
      super(owner);
      // This reference is kept apart from the superclass's owner, so release() there leaves it set
      // and the popup callbacks keep working.
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   public void handleClicked(MouseEvent context)
   {
      try
      {
         if(context.getButton()==MouseEvent.BUTTON3)
         {
            owner.showPopup((Component)context.getSource(),context.getX(),context.getY());
         }
         else
         if(context.getButton()==MouseEvent.BUTTON2)
         {
            owner.onShowPopup((Component)context.getSource(),context.getX(),context.getY());
         }
      }
      catch(Throwable reason)
      {
         ErrorReporter.report(reason,getClass());
      }
   }

   @Override
   public void handleExited(MouseEvent context)
   {
      owner.onHidePopup((Component)context.getSource(),context.getX(),context.getY());
   }

   @Override
   public void handlePressed(MouseEvent context)
   {
      super.handlePressed(context);

      // Only these two pane types take focus when pressed.
      if(owner instanceof SnapshotPane
      || owner instanceof TabularTradeBlotterPanel
      )
      {
         owner.requestFocus();
      }
   }

   final AbstractContentPane owner;
}

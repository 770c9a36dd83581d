/*
 * Records each mouse press together with whether the owner pane had frame changes at that moment,
 * and on release compares the release with that stored press. Press and release share their state
 * through one PressState. The other mouse callbacks do nothing here and are left for subclasses to
 * override. After release() clears the owner, no further press may arrive, because handlePressed
 * reads the owner.
 */
package CVS.workspace;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

public class ClickHandler extends MouseListenerAdapter
{
   public ClickHandler( AbstractContentPane pane)
   {
      super();
      this.owner = pane;
      pressState = new PressState(this);
   }

   @Override
   public void release()
   {
      owner = null;
   }

   @Override
   public void handleClicked(MouseEvent context)
   {
   }

   @Override
   public void handlePressed(MouseEvent context)
   {
      pressState.pressed = owner.hasFrameChanges();
      pressState.event   = context;
   }

   @Override
   public void handleEntered(MouseEvent context)
   {
   }

   @Override
   public void handleExited(MouseEvent context)
   {
   }

   @Override
   public void handleDragged(MouseEvent context)
   {
   }

   @Override
   public void handleMoved(MouseEvent context)
   {
   }

   @Override
   public void handleReleased(MouseEvent context)
   {
      // Only a press recorded while the owner had no frame changes is examined further; a release
      // that comes before any recorded press returns early.
      if(pressState.pressed != true)
      {
         MouseEvent evt = pressState.event;

         if(evt == null)
         {
            return;
         }

         // press and release on the same coordinates count as a click

         if(context.getX()==pressState.event.getX()
         && context.getY()==pressState.event.getY()
         && pressState.event.getButton() == MouseEvent.NOBUTTON
         )
         {
            int button = buttonFromModifiers(pressState.event.getModifiers());
            cloneWithButton(pressState.event,button);
         }
      }
   }

   private MouseEvent cloneWithButton(MouseEvent context, int button)
   {
      return new MouseEvent
      (
         context.getComponent(),
         context.getID(),
         context.getWhen(),
         context.getModifiers(),
         context.getX(),
         context.getY(),
         context.getClickCount(),
         context.isPopupTrigger(),
         button
      );
   }

   /**
    * Returns the first button whose mask bit is already set in modifiers, checking buttons 1, 2
    * and 3 in that order. For example, BUTTON1_MASK|BUTTON3_MASK gives BUTTON1, and modifiers with
    * none of these bits give NOBUTTON.
    */
   private int buttonFromModifiers(int modifiers)
   {
      if((modifiers|InputEvent.BUTTON1_MASK) == modifiers)
         return MouseEvent.BUTTON1;
      if((modifiers|InputEvent.BUTTON2_MASK) == modifiers)
         return MouseEvent.BUTTON2;
      if((modifiers|InputEvent.BUTTON3_MASK) == modifiers)
         return MouseEvent.BUTTON3;

      return MouseEvent.NOBUTTON;
   }

   private AbstractContentPane owner;
   private PressState pressState;
}

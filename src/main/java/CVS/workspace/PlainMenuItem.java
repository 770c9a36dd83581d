/*
 * A plain menu item driven by a Swing Action and drawn in the plain language font. A right-button
 * release looks up the item's help topic instead of acting as a menu click, and tooltips are
 * TitledToolTip instances.
 */
package CVS.workspace;

import CVS.AppVersion;
import CVS.VideoHelp;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.tooltip.TitledToolTip;
import CVS.util.ErrorReporter;

import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JToolTip;

class PlainMenuItem extends JMenuItem
{
   public PlainMenuItem( AbstractContentPane owner, Action action)
   {
      super(action);
      this.owner = Objects.requireNonNull(owner);

      FontStyle plainStyle = FontStyle.STYLE_PLAIN;
      setFont(FontFactory.getLanguageFont(AppVersion.getLanguage(),plainStyle));
   }

   /**
    * Blanks the values of a MenuAction, then detaches the action. If the action is missing or is
    * not a MenuAction, the thrown runtime exception is ignored, so setAction(null) always runs.
    */
   protected void clearAction()
   {
      try
      {
         ((MenuAction)getAction()).clearValues();
      }
      catch(RuntimeException ignore)
      {
      }

      setAction(null);
   }

   @Override
   protected void processMouseEvent(MouseEvent context)
   {
      try
      {
         switch(context.getButton())
         {
            // Every right-button event stops here without reaching super. Only a release with
            // contextMenuEnabled set opens the help topic named by getName() plus _MENU.
            case MouseEvent.BUTTON3:
            {
               if(context.getID() == MouseEvent.MOUSE_RELEASED)
               {
                  if(contextMenuEnabled == true)
                  {
                     PlainMenuItem tempPlainMenuItem = (PlainMenuItem)context.getSource();

                     VideoHelp.showTopic(owner.frameType,tempPlainMenuItem.getName(),"_MENU");
                  }
               }
               break;
            }
            default:
            {
               super.processMouseEvent(context);
            }
         }
      }
      catch(Throwable reason)
      {
         ErrorReporter.report(reason,getClass());
      }
   }

   @Override
   public JToolTip createToolTip()
   {
      TitledToolTip toolTip = new TitledToolTip();
      toolTip.setComponent(this);
      return toolTip;
   }

   final AbstractContentPane owner;
   public boolean contextMenuEnabled = true;
}

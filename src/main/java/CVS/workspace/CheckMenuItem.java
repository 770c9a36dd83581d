/*
 * A check-box menu item driven by a Swing Action and drawn in the plain language font. A
 * right-button release looks up a help topic instead of acting as a menu click, and tooltips are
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
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JToolTip;

class CheckMenuItem extends JCheckBoxMenuItem
{
   public CheckMenuItem( AbstractContentPane owner, Action action)
   {
      super(action);
      this.owner = Objects.requireNonNull(owner);
      FontStyle plainStyle = FontStyle.STYLE_PLAIN;
      setFont(FontFactory.getLanguageFont(AppVersion.getLanguage(),plainStyle));
   }

   /**
    * Blanks the MenuAction's values, then detaches the action. If the action is missing or is not
    * a MenuAction, the cast or call throws; that is ignored, so setAction(null) still runs.
    */
   public void clearAction()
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
   public void processMouseEvent(MouseEvent context)
   {
      try
      {
         switch(context.getButton())
         {
            // Right-button events never reach super, so they cannot toggle the check mark. Only a
            // release with contextMenuEnabled set opens a help topic, named by getName() plus the
            // _MENU suffix.
            case MouseEvent.BUTTON3:
            {
               if(context.getID() == MouseEvent.MOUSE_RELEASED)
               {
                  if(contextMenuEnabled == true)
                  {
                     CheckMenuItem tempCheckMenuItem = (CheckMenuItem)context.getSource();

                     VideoHelp.showTopic(owner.frameType,tempCheckMenuItem.getName(),"_MENU");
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

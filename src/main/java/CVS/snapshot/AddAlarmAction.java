/*
 * A Swing action that opens the owning snapshot panel's alarm dialog. updateAlarmMenu builds it
 * with "Add Alarm" as its action command id. Any error raised while the dialog runs goes to
 * ErrorReporter and does not reach the event thread.
 */
package CVS.snapshot;

import CVS.util.ErrorReporter;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

class AddAlarmAction extends AbstractAction
{
   public AddAlarmAction(SnapshotPanel2 owner, String name, ImageIcon icon, String
   tooltips, Integer mnemonic, String id,
   KeyStroke stroke)
   {
      super(name, icon);
      Objects.requireNonNull(owner);
      this.owner = owner;
      this.putValue(Action.ACTION_COMMAND_KEY, id);
      this.putValue(Action.SHORT_DESCRIPTION,  tooltips);
      this.putValue(Action.MNEMONIC_KEY,       mnemonic );
      this.putValue(Action.ACCELERATOR_KEY,    stroke );
   }

   @Override
   public void actionPerformed(ActionEvent evt2)
   {
      try
      {
         // Any other command does nothing.
         if(evt2.getActionCommand().equals("Add Alarm"))
         { owner.addAlarm();
         }
      }//end-try
      catch (Throwable ex1)
      { ErrorReporter.report(ex1, this.getClass());
      }//end-catch
      return;
   }

   private final SnapshotPanel2 owner;
}

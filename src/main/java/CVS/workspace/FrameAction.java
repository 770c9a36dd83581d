/*
 * Swing action holding a command string that it forwards to a WorkspacesPane when fired, with one
 * command diverted to a separate window when no embedded browser is available.
 */
package CVS.workspace;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

class FrameAction extends AbstractAction {
   public FrameAction(final WorkspacesPane frame, final String name,
                      final ImageIcon icon, final String description,
                      final String command) {
      super(name, icon);
      this.frame = Objects.requireNonNull(frame);
      putValue(Action.ACTION_COMMAND_KEY, command);
      putValue(SHORT_DESCRIPTION, description);
   }


   @Override
   public void actionPerformed(final ActionEvent e) {
      final String command = e.getActionCommand();
      // The weather command opens through TriggeringManager only when none of the three browser
      // backends is supported; otherwise it is handled like every other command.
      if (command.equals("QST Weather")){
            if(! CVS.util.BrowserHelper.isJdicSupported() && !CVS.util.BrowserHelper.isJxSupported()
                    && ! CVS.util.BrowserHelper.isJfxSupported())
                TriggeringManager.getInstance().openWindow(command);
            else
                frame.handleAction(command);
      }
      else
        frame.handleAction(command);
   }

   private final WorkspacesPane frame;
}

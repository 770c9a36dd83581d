package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Passes the commands of the panel's buttons to the dual list panel.
 */
class DualListButtonHandler implements StringActionListener {
   final DualListPanel owner;

   DualListButtonHandler(DualListPanel owner) {
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   public void actionPerformed(String command) {
      owner.handleAction(command);
   }
}

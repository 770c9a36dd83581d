/*
 * Turns any string action, whatever its command, into a refresh of the owning monitor, which must
 * not be null.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class RefreshActionListener extends Object implements StringActionListener {
   final SessionMonitor owner;

   @Override
   public void actionPerformed(String command) {
      this.owner.refresh();
      return;
   }

   RefreshActionListener(SessionMonitor owner) {
      super();
      Objects.requireNonNull(owner);
      this.owner = owner;
      return;
   }
}

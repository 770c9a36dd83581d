/*
 * Timer callback that hides the owning notification window when the one-shot hide timer fires
 * after its delay.
 */
package CVS.M.pages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class HideTimerListener implements ActionListener {
  final NotificationWindow owner;
  HideTimerListener( final NotificationWindow owner ) {
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
  }
  @Override
  public void actionPerformed( ActionEvent e ) { owner.hideWindow();
  }
}

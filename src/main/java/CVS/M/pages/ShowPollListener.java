/*
 * Shows the owning window once per pending request. It calls showWindow and then clears
 * showRequested, so later ticks do nothing until requestShow sets it again.
 */
package CVS.M.pages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class ShowPollListener implements ActionListener {

  final NotificationWindow owner;
  
  ShowPollListener( final NotificationWindow owner ) {
    
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
  }
  
  
  @Override
  public void actionPerformed( ActionEvent e ) {
    
    if ( owner.showRequested ) {
      owner.showWindow();
      owner.showRequested = false;
    }
  }
}

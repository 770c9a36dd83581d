package CVS.orderentry3;

import CVS.util.ThreadSupport;
import CVS.events.NoOpParkCareListener;
import CVS.order.ConnectionState;
import CVS.r.order.AccountDescriptor;
import CVS.r.order.AccountSettings;

import java.util.Objects;

/**
 * This is the listener for the account update messages
 * It is used to alert a <code>PasswordExpiredWindow</code> if the 
 * book for the account displayed for the PasswordExpiredWindow changes
 * to a disconnect state. It closes the PasswordExpiredWindow. 
 */
class PasswordExpiredListener extends NoOpParkCareListener 
{
  /**
   * The window whose message is compared against each account update.
   */
  final PasswordExpiredWindow owner;

  /**
   * Constructor
   * @param owner The PasswordExpiredWindow for this listener
   */
  PasswordExpiredListener(PasswordExpiredWindow owner) 
  {
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  /**
   * This listens for account updates
   * If the updated account is for this PasswordExpiredWindow 
   * it checks the booking state
   * @param as The account descriptor that was updated
   */
  @Override
  public void fireConnectionStatusUpdated(AccountDescriptor as) 
  {
    // check if this is an account we care about
    if (as != null && ConnectionState.DISCONNECTED == as.getKind() && owner.message != null) 
    {
      // get the settings
      AccountSettings as1 = owner.message.getLoginInfo();
      // Only a DISCONNECTED update whose settings equal the window's login info closes it; other
      // accounts and states are ignored. The close is posted to the UI thread because updates may
      // arrive on another thread.
      if (as1 != null && as1.equals(as.getSettings())) 
      {
        // close the window in the UI Thread
        ThreadSupport.invokeLater(new PasswordExpiredCloseTask(this));
      }
    }
  }
}

package CVS.login.connection;

import CVS.r.order.AccountSettings;

import javax.swing.JComponent;

/**
 * Simple interface to an optionally editable view of connection info
 */
public interface LoginInfoPanel
{
  /**
   * This panel will be added to the login info view
   */
  JComponent getComponent();


  /**
   * Called by the editor after this panel's component is removed, when the provider changes.
   */
  void cleanup();


  /**
   * If false is returned, the editor cannot be confirmed
   */
  boolean validateInput();


  /**
   * Returns the account information created for this account
   */
  AccountSettings getConnectionInfo();
}

/*
 * Asks the user for the password of one connection through a LoginPanel and writes the outcome
 * into the shared ConnectResult, which the caller reads after the task has run. If the owner is
 * already released, the result is left untouched.
 */
package CVS.orderentry2;

import CVS.CVSApplication;
import CVS.i18n.Messages;
import CVS.r.order.AccountSettings;
import CVS.util.RunnableTask;

import java.util.Objects;

class LoginTask extends RunnableTask {
  final AccountSettings connection;
  final ConnectResult result;
  final Account owner;
LoginTask(Account aOwner, AccountSettings aSettings, ConnectResult aResult) {
  super();
  connection = aSettings;
  result = aResult;
  Objects.requireNonNull(aOwner);
  owner = aOwner;
  }
@Override
    protected void execute() {
  if (owner.isReleased()) {
    return;
  }
  LoginPanel loginPanel = new LoginPanel(connection);
  // Parent choice: the active window first, then the workspaces frame, else no parent.
  if (CVSApplication.getInstance().getActiveWindow() != null) {
    loginPanel.show(CVSApplication.getInstance().getActiveWindow(), Messages.getMessage("OrderEntry", "no order entry password"), true);
  } else if (CVSApplication.getInstance().getWorkspacesFrame() != null) {
    loginPanel.show(CVSApplication.getInstance().getWorkspacesFrame(), Messages.getMessage("OrderEntry", "no order entry password"), true);
  } else {
    loginPanel.show(null, Messages.getMessage("OrderEntry", "no order entry password"), true);
  }
  // Both values are copied into the result before cleanUp, so the caller still has them after the
  // panel is cleaned up.
  result.connected = loginPanel.isOk();
  result.result = loginPanel.getPassword();
  loginPanel.cleanUp();
  }
}

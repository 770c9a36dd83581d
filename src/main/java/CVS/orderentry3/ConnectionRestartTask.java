/*
 * Restarts an account's connection after a password change: as a worker it logs the event, logs
 * the account out for a user action, then logs back in with the same settings, which by then hold
 * the new password.
 */
package CVS.orderentry3;

import CVS.orderentry2.Account;
import CVS.order.text.OeLogger;
import CVS.order.DisconnectReason;
import CVS.util.WorkerThread;

import java.util.Objects;

class ConnectionRestartTask extends WorkerThread {
   final Account service;
   final PasswordChangeTask task;

   @Override
   public void doWork() {
      OeLogger.logger.logLine("Change Password successful - restarting connection for " + this.task.dialog.settings, true);
      this.service.logout(this.task.dialog.settings, DisconnectReason.USER_ACTION);
      this.service.login(this.task.dialog.settings);
      return;
   }

   ConnectionRestartTask(PasswordChangeTask task, String name, Account service) {
      super(name);
      Objects.requireNonNull(task);
      this.task = task;
      this.service = service;
      return;
   }
}

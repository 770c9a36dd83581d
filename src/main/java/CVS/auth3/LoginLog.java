/*
 * Login event log that either emits entries at once or, while disabled, archives them with
 * DebugLogger and queues them. enable and disable both drain the queue through emit, so queued
 * entries still reach the alert sender and EventReporter.
 */
package CVS.auth3;

import CVS.collections.Queue2;
import CVS.quotes.ServiceLocator;
import CVS.util.DebugLogger;
import CVS.util.EventReporter;
import CVS.util.LogDestination;

class LoginLog {
   /**
    * Double-checked lazy singleton; volatile makes the published instance visible to other
    * threads.
    */
   private static volatile LoginLog instance = null;
   private volatile boolean enabled = false;
   private volatile Queue2 pending = null;

   public static LoginLog getInstance() {
      if (instance == null) {
         synchronized(LoginLog.class) {
            if (instance == null) {
               instance = new LoginLog();
            }
         }
      }

      return instance;
   }

   private LoginLog() {
   }

   public synchronized void enable() {
      this.enabled = true;
      if (this.pending != null) {
         String entry = null;

         // A null from pop ends the drain; the queue is then destroyed and dropped, so log creates
         // a new one when needed.
         while((entry = (String)this.pending.pop()) != null) {
            this.emit(entry);
         }

         this.pending.destroy();
         this.pending = null;
      }

   }

   public synchronized void disable() {
      this.enabled = false;
      if (this.pending != null) {
         String entry = null;

         while((entry = (String)this.pending.pop()) != null) {
            this.emit(entry);
         }

         this.pending.destroy();
         this.pending = null;
      }

   }

   /**
    * Synchronized with enable and disable, so no entry can enter the queue while it is being
    * drained.
    */
   public synchronized void log(String entry) {
      if (this.enabled) {
         this.emit(entry);
      } else {
         DebugLogger.archiveLog(entry);
         if (this.pending == null) {
            this.pending = new Queue2();
         }

         this.pending.push(entry);
      }

   }

   private void emit(String entry) {
      ServiceLocator.getInstance().getAlertSender().logEvent((byte)0, (byte)0, "Login Event", entry);
      EventReporter.report(entry, LoginFlowController.class, LogDestination.LOCAL);
   }

   public String authName(AuthMode mode) {
      // A null mode is shown as AUTO.
      return mode == null ? "AUTO" : mode.toString();
   }
}

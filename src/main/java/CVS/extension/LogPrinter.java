/*
 * Writes messages to the console logger with a fixed name as their prefix.
 */
package CVS.extension;

import CVS.LifecycleObject;
import CVS.util.ConsoleLogger;

class LogPrinter extends LifecycleObject {
  // Fields -----------------------------------------------------------

  private String name;

  // Init / release ----------------------------------------------------

  public LogPrinter(final String name) {
    this.name = name;
  }

  @Override
  public void release() {
    if (isReleased2()) return;

    super.release();
  }

  // Public ------------------------------------------------------------

  public void logMessage(final String message) {
    // E.g. name "ext" and message "done" print "ext - done".
    String id = name + " - " + message;
    ConsoleLogger.println(id);
  }
}

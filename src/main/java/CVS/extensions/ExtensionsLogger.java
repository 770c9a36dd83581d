/*
 * Adapts the bridge logger interface to WsLogger, tagging each message and exception with a [LIB]
 * prefix.
 */
package CVS.extensions;

import java.util.Objects;

import ws.bridge.IWSLogger;

class ExtensionsLogger implements IWSLogger
{
  ExtensionsLogger(ExtensionsServerHolder owner) {
    Objects.requireNonNull(owner);
  }

  public void println(String message) {
    WsLogger.log("[LIB] " + message);
  }
  public void printException(Throwable error) {
    WsLogger.logError(error, "[LIB]");
  }
}

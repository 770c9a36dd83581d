/*
 * Routes static print, println and flushLog calls to one lazily created logger, mapped onto
 * startEntry, endEntry and finishEntry of the base logger. write sends text to a rolling "OUT" log
 * writer in the log manager's current directory, or to System.out when that writer is null.
 * onStart releases and clears the shared instance, so the next call builds a fresh one.
 */
package CVS.util;

public class ConsoleLogger extends AbstractFileLogger {

  private static volatile ConsoleLogger instance = null;

  /**
   * Double-checked locking; the volatile field ensures other threads see a fully built instance.
   */
  private static ConsoleLogger getInstance() {
    if (instance == null) {
      synchronized(ConsoleLogger.class) {
        if (instance == null) {
          instance = new ConsoleLogger();
        }
      }
    }
    return instance;
  }

  private static synchronized void closeInstance() {
    if (instance != null) {
      synchronized(ConsoleLogger.class) {
        if (instance != null) {
          instance.release();
          instance = null;
        }
      }
    }
  }

  public static synchronized void print(Object str) {
    getInstance().startEntry(str);
  }

  public static synchronized void println(Object str) {
    getInstance().endEntry(str);
  }

  public static synchronized void flushLog() {
    getInstance().finishEntry();
  }


  private RollingLogWriter outputLog;

  private ConsoleLogger() {
    super("Console Logger", null, false);
    // Roll size is 1024 * 1024 * 10 = 10,485,760 bytes.
    outputLog = new RollingLogWriter(
        LogManager2.getInstance().getCurrentDirectory(),
        "OUT", (1024 * 1024) * 10);
  }

  protected void release() {
    if(isReleased2()) {
      return;
    }
    super.release();
    if (outputLog != null) {
      outputLog.release();
    }
  }

  protected void write(String str) {
    lastWriteTime   = System.currentTimeMillis();
    if (outputLog != null) {
      // The "\n" marker becomes writeNewLine, and the "flush" marker produces no output.
      if (str == "\n") {
        outputLog.writeNewLine();
      } else if (str != "flush") {
        outputLog.write(str);
      }
    } else {
      if (str == "\n") {
        System.out.println();
      } else if (str != "flush") {
        System.out.print(str);
      }
    }
  }

  protected void onStart() {
    ConsoleLogger.closeInstance();
  }
}

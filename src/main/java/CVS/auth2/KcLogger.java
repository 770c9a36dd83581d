/*
 * Writes authentication events, errors and exceptions to a timestamped file in a "KC" logs folder.
 * One reference-counted instance is shared: acquire and release count its users, and when the
 * count reaches zero the writer is closed and the instance dropped. Opening, writing and closing
 * the file are each enqueued as tasks on the "KCLog" context; the public log methods only enqueue.
 * The file is chosen once per process, so later instances append to the same file.
 */
package CVS.auth2;

import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.StringBuilderPool;
import CVS.util.Timestamps;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

class KcLogger {

  private static volatile KcLogger instance = null;
  private static volatile int refCount = 0;
  private static volatile File logFile = null;

  private FileWriter writer;

  public static KcLogger acquire() {
    KcLogger logger;

    synchronized (KcLogger.class) {
      if (instance == null) {
        instance = new KcLogger();
      }

      ++refCount;
      logger = instance;
    }

    return logger;
  }

  /**
   * A release is ignored if it passes a logger that is no longer the current instance, or if it
   * comes after the count has reached zero. The last matching release queues the close and clears
   * the instance, so the next acquire builds a new logger that queues its own open.
   */
  public static void release(KcLogger logger) {
    synchronized(KcLogger.class) {
      if(instance == logger && refCount > 0) {
        --refCount;
        if(refCount == 0) {
          instance.scheduleClose();
          instance = null;
        }
      }
    }
  }

  private static File getLogFile() {
    synchronized(KcLogger.class) {
      if(logFile == null) {
        String logsDir = LogManager2.getLogsDirectory() + "KC" + File.separator;
        File logDir = new File(logsDir);

        if(!logDir.exists()) {
          logDir.mkdirs();
        }

        // Remove log files older than seven days.
        try {
          // 604800000 ms is 7 × 24 × 3600 × 1000.
          long limit = System.currentTimeMillis() - 604800000;

          for(File file : logDir.listFiles()) {
            String fileName = file.getName();
            if(fileName.startsWith("KC_") && fileName.endsWith(".log")) {
              // Strips "KC_" and ".log" to parse the timestamp in the name. A name that fails to
              // parse, or a null listing, stops the sweep through the catch below, but the new
              // file name is still chosen.
              long thereshold = Timestamps.parseCompactTimestamp(fileName.substring(3, fileName.length() - 4));
              if(thereshold < limit) {
                file.delete();
              }
            }
          }
        } catch(Throwable e) {
          ErrorReporter.report(e, KcLogger.class, "KC - delete old logs");
        }

        String logFileName = "KC_" + Timestamps.currentTimestamp() + ".log";
        logFile = new File(logsDir + logFileName);
      }

      return logFile;
    }
  }

  private KcLogger() {
    // Opening is queued instead of done here; until that task has run, the writer is null and the
    // write methods drop their lines.
    ContextRegistry.getOrCreateInstance().getContext("KCLog").enqueue(new OpenStreamTask(this));
  }

  private void scheduleClose() {
    ContextRegistry.getOrCreateInstance().getContext("KCLog").enqueue(new CloseStreamTask(this));
  }

  public void logEvent(String message) {
    ContextRegistry.getOrCreateInstance().getContext("KCLog").enqueue(new EventLogTask(this, message));
  }

  public void logError(String message) {
    ContextRegistry.getOrCreateInstance().getContext("KCLog").enqueue(new ErrorLogTask(this, message));
  }

  public void logException(String message, Throwable cause, String details) {
    ContextRegistry.getOrCreateInstance().getContext("KCLog").enqueue(new ExceptionLogTask(this, message, cause, details));
  }

  final void openStream() {
    try {
      File logFile = getLogFile();

      if (logFile != null) {
        // Append mode keeps earlier entries when a released logger is recreated for the same file.
        this.writer = new FileWriter(logFile, true);
      }
    } catch (Throwable e) {
      ErrorReporter.report(e, this.getClass(), "Open stream for " + getLogFile());
    }
  }

  final void closeStream() {
    try {
      if (this.writer != null) {
        this.writer.close();
      }
    } catch (Throwable e) {
      ErrorReporter.report(e, this.getClass(), "Close stream for " + getLogFile());
    }

    // The writer is cleared even when close fails, so later writes drop their lines instead of
    // using a broken writer.
    this.writer = null;
  }

  final void writeEvent(String message) {
    StringBuilder b = StringBuilderPool.borrow();

    b.append('[');
    b.append(Timestamps.currentTimestamp());
    b.append("] - ");
    b.append(message);
    b.append('\n');

    // The line is built before the writer check and is dropped when the stream is not open;
    // flushing after each line sends the entry to the file at once.
    String line = b.toString();

    StringBuilderPool.recycle(b);

    try {
      FileWriter writer;

      if ((writer = this.writer) != null) {
        writer.append(line);
        writer.flush();
      }
    } catch (Throwable e) {
      ErrorReporter.report(e, this.getClass(), "KC - write event " + message);
    }
  }

  final void writeError(String message) {
    StringBuilder b = StringBuilderPool.borrow();

    b.append('[');
    b.append(Timestamps.currentTimestamp());
    b.append("] - error: ");
    b.append(message);
    b.append('\n');

    String line = b.toString();

    StringBuilderPool.recycle(b);

    try {
      FileWriter writer;

      if ((writer = this.writer) != null) {
        writer.append(line);
        writer.flush();
      }
    } catch (Throwable e) {
      ErrorReporter.report(e, this.getClass(), "KC - write error " + message);
    }
  }

  /**
   * Entry layout: "[time] - message - exception: text", a newline and the stack trace, or " -
   * unknown exception" when e is null. After that come a newline and an optional "Details: ..."
   * line.
   */
  final void writeException(String message, Throwable e, String details) {
    StringBuilder b = StringBuilderPool.borrow();

    b.append('[');
    b.append(Timestamps.currentTimestamp());
    b.append("] - ");
    b.append(message);

    if (e != null) {
      b.append(" - exception: ");
      b.append(e.getMessage());
      b.append('\n');
      b.append(this.stackTraceOf(e));
    } else {
      b.append(" - unknown exception");
    }

    b.append('\n');

    if (details != null) {
      b.append("Details: ");
      b.append(details);
      b.append('\n');
    }

    String str = b.toString();

    StringBuilderPool.recycle(b);

    try {
      FileWriter writer;

      if ((writer = this.writer) != null) {
        writer.append(str);
        writer.flush();
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, this.getClass(), "KC - write exception " + message);
    }
  }

  private String stackTraceOf(Throwable e) {
    String traceText = "";

    try {
      StringWriter w = new StringWriter();
      PrintWriter  p = new PrintWriter(w);

      // If printing the trace fails, the exception's toString is used instead, so the entry always
      // has some text.
      try {
        e.printStackTrace(p);
        traceText = w.toString();
      } catch (Throwable ex) {
        traceText = e.toString();
      }

      p.close();
      w.close();

    } catch (Throwable ex) {
      traceText = e.toString();
    }

    return traceText;
  }
}

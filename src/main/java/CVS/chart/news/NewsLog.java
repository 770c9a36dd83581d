/*
 * Appends timestamped diagnostic lines to chart_news.log in the log manager's current directory.
 * The public methods do no file work themselves: they wrap their arguments in task objects and
 * enqueue them on the "NewsLog" context. The package-private open, close and write methods do the
 * file work when those tasks execute. The constructor enqueues the open task and release enqueues
 * the close task, so in enqueue order each instance's tasks sit between an open and a close. I/O
 * failures are passed to ErrorReporter rather than thrown.
 */
package CVS.chart.news;

import CVS.LifecycleObject;
import CVS.util.LogManager2;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import CVS.util.StringBuilderPool;
import CVS.util.Timestamps;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

public class NewsLog extends LifecycleObject {

  private File logFile;
  private FileWriter writer;

  public NewsLog() {
    File dir = new File(LogManager2.getInstance().getCurrentDirectory());
    logFile = new File(dir, "chart_news.log");
    enqueue(new OpenLogTask(this));
  }

  public void release() {
    if (isReleased2()) return;
    // The released check stops a second release from enqueuing another close; the close task
    // queues behind any tasks already enqueued.
    enqueue(new CloseLogTask(this));
    super.release();
  }

  // LOG - method
  public void info(String event) {
    enqueue(new LogEventTask(this, event));
  }

  public void logError(String error) {
    enqueue(new LogErrorTask(this, error));
  }

  public void logException(String error, Throwable t, String locations) {
    enqueue(new LogExceptionTask(this, error, t, locations));
  }

  //
  // log - TASKS
  //
  final void openWriter() {
    try {
      // The true argument opens the file in append mode, so lines from earlier sessions are kept.
      writer = new FileWriter(logFile, true);
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "News Log - open stream for: " + logFile);
    }
  }

  final void closeWriter() {
    try {
      if (writer != null) {
        writer.close();
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "News Log - close stream for: " + logFile);
    }
    // Cleared even when close fails, so later writes see null and are skipped.
    writer = null;
  }

  final void writeEvent(String line) {
    StringBuilder b = StringBuilderPool.borrow();
    b.append('[');
    String ts = Timestamps.currentTimestamp();
    b.append(ts);
    b.append("] - ");
    b.append(line);
    b.append('\n');
    String s = b.toString();
    StringBuilderPool.recycle(b);
    try {
      // Reads the field once into a local; with no open writer the line is dropped silently, and
      // flushing after each line keeps the file current.
      FileWriter w = writer;
      if (w != null) {
        w.append(s);
        w.flush();
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "News Log - write event: " + line);
    }
  }

  final void writeError(String error) {
    StringBuilder b = StringBuilderPool.borrow();
    b.append('[');
    String ts = Timestamps.currentTimestamp();
    b.append(ts);
    b.append("] - error: ");
    b.append(error);
    b.append('\n');
    String s = b.toString();
    StringBuilderPool.recycle(b);
    try {
      FileWriter w = writer;
      if (w != null) {
        w.append(s);
        w.flush();
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "News Log - write error: " + error);
    }
  }

  final void writeException(String line, Throwable t, String locations) {
    StringBuilder b = StringBuilderPool.borrow();
    b.append('[');
    String ts = Timestamps.currentTimestamp();
    b.append(ts);
    b.append("] - ");
    b.append(line);
    // A null throwable gives " - unknown exception" instead of a message and stack trace.
    if (t != null) {
      b.append(" - exception: ");
      b.append(t.getMessage());
      b.append('\n');
      String stackTrace = stackTraceOf(t);
      b.append(stackTrace);
    } else {
      b.append(" - unknown exception");
    }
    b.append('\n');
    if (locations != null) {
      b.append("Details: ");
      b.append(locations);
      b.append('\n');
    }
    String s = b.toString();
    StringBuilderPool.recycle(b);
    try {
      FileWriter w = writer;
      if (w != null) {
        w.append(s);
        w.flush();
      }
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "News Log - write exception: " + line);
    }
  }

  /**
   * Renders the full stack trace; if printing fails, it falls back to the throwable's toString.
   */
  private String stackTraceOf(Throwable t) {
    String s = "";
    try {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      try {
        t.printStackTrace(pw);
        s = sw.toString();
      } catch (Throwable printError) {
        s = t.toString();
      }
      pw.close();
      sw.close();
    } catch (Throwable e) {
      s = t.toString();
    }
    return s;
  }

  private void enqueue(RunnableTask task) {
    // Tasks from every NewsLog instance go to the same named context.
    ContextRegistry.getOrCreateInstance().getContext("NewsLog").add(task);
  }
}

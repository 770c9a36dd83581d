package CVS.extension;

import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Objects;

/**
 * Worker that reads one stream to its end and hands each chunk to onText. ProcessRunner polls the
 * started and finished flags.
 */
abstract class StreamReaderThread extends WorkerThread  {
  // Fields --------------------------------------------------------------

  private InputStream   stream;
  private volatile boolean started;
  private volatile boolean finished;

  // Init / release -------------------------------------------------------

  public StreamReaderThread(final ProcessRunner runner, final InputStream stream) {
    super();
    Objects.requireNonNull(runner);
    this.stream = stream;
    started = false;
    finished = false;
  }

  @Override
  public void markFinished() {
    if (isFinished()) return;
    // With the stream nulled, doWork returns at once if it has not begun.
    stream = null;
    super.markFinished();
  }

  // WorkerThread overwritten methods -------------------------------

  @Override
  public void doWork() {
    try {
      final InputStream in = stream;
      if (in == null) return;

      started = true;

      int l = 0;
      // Chunks are up to 256 chars, decoded with the default charset. Boundaries are arbitrary and
      // are not lines.
      InputStreamReader reader = new InputStreamReader(in);
      char[] buffer = new char[256];
      while ((l = reader.read(buffer)) >= 0) {
        onText(new String(buffer, 0, l));
      }

      // Set when read returns -1 at end of stream, and also after an error ends the read.
      finished = true;

    } catch (Throwable t) {
      finished = true;
      ErrorReporter.report(t, this.getClass(), "Extension: read thread - execute");
    }
  }

  // Abstract -------------------------------------------------------------

  protected abstract void onText(String text);

  // Public methods ----------------------------------------------------

  public void awaitStart() {
    // Polls every millisecond until doWork has begun reading.
    while (!started) {
      try {
        Thread.sleep(1);
      } catch (Throwable t) {
        ErrorReporter.report(t, this.getClass(), "Extension: read thread - wait to start");
      }
    }
  }

  public void awaitFinish() {
    while (!finished) {
      try {
        Thread.sleep(1);
      } catch (Throwable t) {
        ErrorReporter.report(t, this.getClass(), "Extension: read thread - wait to stop");
      }
    }
  }
}

package CVS.extension;

import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

import java.io.InputStream;
import java.util.Objects;

/**
 * Worker that reads one stream to its end and hands each chunk to onText. ProcessRunner polls the
 * started and finished flags.
 */
abstract class StreamReaderThread extends WorkerThread  {
  // Fields --------------------------------------------------------------

  private InputStream   stream;
  private boolean       started;
  private boolean       finished;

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
      // Chunks are up to 256 bytes, decoded with the default charset. Boundaries are arbitrary and
      // are not lines.
      byte[] buffer = new byte[256];
      while ((l = in.read(buffer)) >= 0) {
        onText(new String(buffer, 0, l));
      }

      // Set only when read returns -1 at end of stream, not after an error.
      finished = true;

    } catch (Throwable t) {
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

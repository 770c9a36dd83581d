/*
 * Reader thread for the child's stderr that passes each decoded chunk to the listener's onStderr
 * until the reader is marked finished.
 */
package CVS.extension;

import java.util.Objects;

class StderrReader extends StreamReaderThread {
  // Fields --------------------------------------------------------------

  private ProcessOutputListener listener;

  // Init / release -------------------------------------------------------

  public StderrReader(final ProcessRunner runner, final Process process, final ProcessOutputListener listener) {
    super(Objects.requireNonNull(runner), process.getErrorStream());
    this.listener = listener;
  }

  @Override
  public void markFinished() {
    if (isFinished()) return;
    // The listener is cleared first, so chunks read after ProcessRunner.release are dropped by
    // onText.
    listener = null;
    super.markFinished();
  }

  // StreamReaderThread overwritten methods -------------------------------

  @Override
  protected void onText(final String text) {
    // The local copy keeps a clear running at the same time from causing a call on null.
    final ProcessOutputListener lst = listener;
    if (lst == null) return;
    lst.onStderr(text);
  }
}

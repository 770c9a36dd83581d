/*
 * Owns one child process and its two stream reader threads. run starts both readers, waits until
 * both are reading, waits for the process to exit, then waits for both streams to drain before
 * releasing. writeInput sends a line to the process's stdin and echoes it to the listener first.
 */
package CVS.extension;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

class ProcessRunner extends LifecycleObject {
  // Fields -------------------------------------------------------------

  private Process               process;
  private StdoutReader          stdoutReader;
  private StderrReader          stderrReader;
  private ProcessOutputListener listener;

  public ProcessRunner(final Process process, final ProcessOutputListener listener) {
    this.process = process;
    this.listener = listener;
    stdoutReader = new StdoutReader(this, process, listener);
    stderrReader = new StderrReader(this, process, listener);
  }

  @Override
  public void release() {
    if (isReleased2()) return;

    stdoutReader.markFinished();
    stderrReader.markFinished();
    listener = null;
    process = null;

    super.release();
  }

  // Public methods -----------------------------------------------------

  public int run() {
    int result = 0;

    final Process p = process;
    if (p != null) {
      try {
        stdoutReader.start();
        stderrReader.start();

        // Each reader must have started reading before this thread blocks on the process.
        stdoutReader.awaitStart();
        stderrReader.awaitStart();

        p.waitFor();
        result = p.exitValue();

        // Both streams are drained before release, because release clears the readers' listeners
        // and later output would be dropped.
        stdoutReader.awaitFinish();
        stderrReader.awaitFinish();

        release();

      } catch (Throwable t) {
        ErrorReporter.report(t, this.getClass(), "Extension - start the handler and wait for the process to finish");
      }
    }

    // Returns the exit code, or 0 when there is no process or an error was reported.
    return result;
  }

  public void writeInput(final String text) {
    final Process p = process;
    if (p == null || text == null || text.isEmpty()) return;

    try {
      // trim drops surrounding whitespace, a trailing newline included, and then one newline is
      // added; e.g. "  dir \n" becomes "dir\n". getBytes uses the platform default charset.
      String userInput = text.trim();
      if (!userInput.endsWith("\n")) {
        userInput += "\n";
      }
      if (listener != null) {
        listener.onStdin(userInput);
      }
      p.getOutputStream().write(userInput.getBytes());
      p.getOutputStream().flush();

    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "Extension - write text to process input stream");
    }
  }
}

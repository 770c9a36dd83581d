/*
 * Base class whose execute runs the onExecute hook. If the hook throws, running stays true and
 * done stays false, so every later execute call does nothing.
 */
package CVS.auth2;

public class GuardedTask {

  private boolean running = false;
  private boolean done = false;

  public GuardedTask() { }

  public void onExecute() { }

  public boolean isRunning()  { return running; }
  public boolean isDone()     { return done; }

  // Runs the hook at most once and never re-entrantly.
  public final void execute() {
    if (!this.done && !this.running) {
      this.running = true;
      this.onExecute();
      this.done = true;
      this.running = false;
    }
  }
}

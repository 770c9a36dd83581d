package CVS.deviations.table;

import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.Owner;

/**
 * Runs a background thread which, every 200 ms, takes all queued deviations
 * and hands them to a worker owner that refreshes each one.
 */
class DeviationsUpdater2 {
  /**
   * The field is volatile so the double-checked locking in getInstance publishes a fully
   * constructed instance.
   */
  private static volatile DeviationsUpdater2 instance = null;
  private ShutdownListener shutdownListener = new ShutdownListener (this);

  /**
   * @return the shared instance, created if needed
   */
  public static DeviationsUpdater2 getInstance () {
    if (instance == null) {
      synchronized (DeviationsUpdater2.class) {
        if (instance == null) {
          instance = new DeviationsUpdater2 ();
        }
      }
    }
    return instance;
  }

  /**
   * releases the shared instance, if any
   */
  static void shutdown () {
    // After release the field is cleared, so a later getInstance builds a new instance with a new
    // thread.
    if (instance != null) {
      synchronized (DeviationsUpdater2.class) {
        if (instance != null) {
          instance.release ();
        }
        instance = null;
      }
    }
  }

  private UpdateThread updateThread;
  private Owner deviationsTask;
  private ObjectList deviations;

  /**
   * Construction registers for shutdown and starts the update thread immediately.
   */
  private DeviationsUpdater2 () {
    CVSApplication.getInstance().addListener (shutdownListener);

    deviations = new ObjectList ();
    deviationsTask = new Owner ("OPM", new DeviationCallback (this));

    updateThread = new UpdateThread (this);
    updateThread.start ();
  }

  private void release () {
    updateThread.markFinished ();
    deviationsTask.release ();
    deviations.release ();
    CVSApplication.getInstance().removeListener (shutdownListener);
    shutdownListener = null;
  }

  /**
   * Queues a deviation for the next refresh pass unless it is already queued.
   *
   * @param deviation the deviation to refresh
   */
  public void addDeviation (DeviationsUpdater deviation) {
    // Duplicates are ignored, so each deviation is refreshed at most once per pass.
    if (deviations.indexOf (deviation) >= 0) {
      return;
    }

    deviations.add (deviation);
  }

  final void updateDeviations () {
    try {
      if (deviations.size () == 0) {
        return;
      }
      ObjectList deviationsList = new ObjectList (deviations.size ());
      // The queue is copied and cleared under its lock and then processed outside it. Items added
      // while processing wait for the next pass.
      synchronized (deviations) {
        deviationsList.addAll (deviations.getView ());
        deviations.clear ();
      }

      deviationsTask.processAll (deviationsList.getView ());
      deviationsList.release ();

    } catch (Throwable throwable) {
      // Errors are reported rather than thrown, so a failing pass does not end the update thread.
      ErrorReporter.report (throwable, getClass(), "OPM - update deviations");
    }
  }
}

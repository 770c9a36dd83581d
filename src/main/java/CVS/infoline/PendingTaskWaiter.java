package CVS.infoline;

import CVS.infoline.server.InfolineListener;
import CVS.infoline.server.InfolineServerApi;

import java.util.ArrayList;

/**
 * Waits a short time for a task list to drain, then drops its server listener reference.
 */
public class PendingTaskWaiter {
  private ArrayList tasks;

  private InfolineListener scheduler = InfolineServerApi
      .ensureInstance();

  public PendingTaskWaiter() {

    tasks = new ArrayList();

  }

  public void waitForTasks() {
    // This can not be infinite, must execute in 2 seconds max
    for ( int i = 0; i < 10; i++) {
      if ( tasks.size() <= 0)
        break;
      try {
        Thread.sleep(200);
      } catch (InterruptedException ignore) {
      }
    }
    scheduler = null;
  }

}

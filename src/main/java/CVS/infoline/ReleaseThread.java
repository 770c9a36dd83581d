/*
 * Worker thread that releases the Infoline server API when it runs; the window argument is only
 * checked for null.
 */
package CVS.infoline;

import CVS.infoline.server.InfolineServerApi;
import CVS.util.WorkerThread;

import java.util.Objects;

class ReleaseThread extends WorkerThread {

  ReleaseThread(InfolineWindow window, String name) {
    super(name);

    Objects.requireNonNull(window);
    
  }

  @Override
  public void doWork() {
    InfolineServerApi.release();
  }

}

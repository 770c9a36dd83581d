/*
 * Trigger returned by ThrottledReloader.createTrigger; with it, a steady stream of requests cannot
 * delay a reload past the interval counted from the first pending request.
 */
package CVS.opm.tradesummary;

import java.util.Objects;

public class ThrottledReloadRequest
    implements ReloadRequest
{
      final ThrottledReloader owner;

      public ThrottledReloadRequest(ThrottledReloader reloader)
      {
            super();
            Objects.requireNonNull(reloader);

            this.owner = reloader;
      }

      // a request already pending keeps its original time
      @Override
      public void trigger() {
            if (owner.pending) {
                return;
            }
            synchronized (owner) {
                owner.pending = true;
                owner.lastRequestTime = System.currentTimeMillis();
            }
      }
}
